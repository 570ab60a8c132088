/*
 * Shows each operator's commission, one row per map, with the operator name and a rate.
 * onBindViewHolder reads the static list set by the constructor. It picks the rate's unit from
 * "amountType": "Percent" gets a percent sign and any other value gets a rupee sign.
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

public class commission_rate extends RecyclerView.Adapter<commission_rate.MyViewHolder> {

    Context context;

    /**
     * Static, so it is shared by all instances and replaced each time an adapter is constructed.
     */
    public static ArrayList<HashMap<String, String>> operatorCommission;

    public commission_rate(Context c, ArrayList<HashMap<String, String>> m) {
        context = c;
        operatorCommission = m;

    }

    @Override
    public int getItemCount() {
        return operatorCommission.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.operatorText.setText(operatorCommission.get(position).get("operatorName"));

        // The match is exact and case-sensitive, and "amountType" must be present or this throws.
        // With a "commissionPercentage" of "2.5" and a type of "Percent", the row shows "2.5%".
        if(operatorCommission.get(position).get("amountType").contentEquals("Percent")){
            holder.rateText.setText(operatorCommission.get(position).get("commissionPercentage")+"%");
        }

        else{
            // Any other type shows the same number with the rupee sign after it, so "2.5" becomes
            // "2.5₹".
            holder.rateText.setText(operatorCommission.get(position).get("commissionPercentage")+"₹");
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.commission_rate_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView operatorText;
        TextView rateText;

        public MyViewHolder(View view) {
            super(view);

            operatorText = (TextView) view.findViewById(R.id.operator);
            rateText = (TextView) view.findViewById(R.id.rate);

        }
    }
}
