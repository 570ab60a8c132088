/*
 * Maps each entry of a caller-supplied list of string maps onto one inflated row. Nothing is
 * copied, so each row shows the list as it is when that row binds.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavaro.rechargeworld.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the remitter's beneficiaries, one row each with name, account, bank, IFSC and mobile.
 */
public class beneficiary_list_adapter extends RecyclerView.Adapter<beneficiary_list_adapter.MyViewHolder> {
    Context context;
    /**
     * Static and assigned in the constructor, so creating a second adapter replaces the list for
     * the first one too.
     */
    public static ArrayList<HashMap<String, String>> beneficiary;

    public beneficiary_list_adapter(Context context, ArrayList<HashMap<String, String>> beneficiary) {
        this.context = context;
        this.beneficiary = beneficiary;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, accountText, bankText, ifscText, mobileText;

        public MyViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.name);
            accountText = (TextView) itemView.findViewById(R.id.account);
            bankText = (TextView) itemView.findViewById(R.id.bank);
            ifscText = (TextView) itemView.findViewById(R.id.ifsc);
            mobileText = (TextView) itemView.findViewById(R.id.mobile);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size at the moment RecyclerView asks; the list must not be
        // null.
        return beneficiary.size();
    }

    @Override
    public void onBindViewHolder(beneficiary_list_adapter.MyViewHolder holder, final int position) {

        // A key missing from the map yields null, and TextView shows null as empty text.
        holder.nameText.setText(beneficiary.get(position).get("name"));
        holder.accountText.setText(beneficiary.get(position).get("account"));
        holder.bankText.setText(beneficiary.get(position).get("bank"));
        holder.ifscText.setText(beneficiary.get(position).get("ifsc"));
        holder.mobileText.setText(beneficiary.get(position).get("mobile"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the row layout's params apply and
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.beneficiary_list_custom, parent, false);

        return new beneficiary_list_adapter.MyViewHolder(itemView);
    }
}
