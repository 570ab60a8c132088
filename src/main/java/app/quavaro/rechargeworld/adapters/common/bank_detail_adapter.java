/*
 * Lists bank accounts, one card per map, showing bank name, address, IFSC code and account number.
 * The constructor stores the list in a static field. onCreateViewHolder inflates a card whose
 * holder finds the four text views. onBindViewHolder copies the values of "bankName",
 * "bankAddress", "ifscCode" and "accountNumber" into those views unchanged.
 */
package app.quavaro.rechargeworld.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavaro.rechargeworld.R;

import java.util.ArrayList;
import java.util.HashMap;

public class bank_detail_adapter extends RecyclerView.Adapter<bank_detail_adapter.MyViewHolder> {

    Context context;

    /**
     * Static, so each new adapter replaces the list that all instances read for counting and
     * binding.
     */
    public static ArrayList<HashMap<String, String>> blist;

    public bank_detail_adapter(Context c, ArrayList<HashMap<String, String>> b) {
        context = c;
        blist = b;

    }

    @Override
    public int getItemCount() {
        return blist.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A missing key yields null from the map, and TextView shows null as empty text, so absent
        // fields leave blanks rather than failing.
        holder.bankNameText.setText(blist.get(position).get("bankName"));
        holder.bankAddressText.setText(blist.get(position).get("bankAddress"));
        holder.ifscCodeText.setText(blist.get(position).get("ifscCode"));
        holder.accountNumberText.setText(blist.get(position).get("accountNumber"));

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_details_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankNameText;
        TextView bankAddressText;
        TextView ifscCodeText;
        TextView accountNumberText;

        public MyViewHolder(View view) {
            super(view);

            bankNameText = (TextView) view.findViewById(R.id.bname);
            bankAddressText = (TextView) view.findViewById(R.id.baddress);
            ifscCodeText = (TextView) view.findViewById(R.id.bifsc);
            accountNumberText = (TextView) view.findViewById(R.id.bacc);

        }
    }
}
