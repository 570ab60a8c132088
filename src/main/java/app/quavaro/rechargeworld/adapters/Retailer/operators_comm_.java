/*
 * Shows operator commission rows from string maps: operator name, recharge amount, and commission
 * amount with a rupee sign. Holders cache the three TextViews, and binding copies the values for
 * each position with no click handling.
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

public class operators_comm_ extends RecyclerView.Adapter<operators_comm_.MyViewHolder>{
    Context context;
    /**
     * Static, so each new adapter replaces the list that all instances read.
     */
    public static ArrayList<HashMap<String, String>> report;

    public operators_comm_(Context context, ArrayList<HashMap<String, String>> report)
    {
        this.context=context;
        this.report=report;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorNameText,rechargeAmountText,commissionAmountText;

        public MyViewHolder(View itemView) {
            super(itemView);

            operatorNameText = (TextView) itemView.findViewById(R.id.oname);
            rechargeAmountText = (TextView) itemView.findViewById(R.id.ramount);
            commissionAmountText=(TextView) itemView.findViewById(R.id.camount);
        }
    }

    @Override
    public int getItemCount() {
        return report.size();
    }

    @Override
    public void onBindViewHolder(operators_comm_.MyViewHolder holder, final int position) {

        holder.operatorNameText.setText(report.get(position).get("operatorName"));
        // The recharge amount is shown as given with no currency prefix, unlike the commission
        // below it.
        holder.rechargeAmountText.setText(report.get(position).get("rechargeAmount"));
        holder.commissionAmountText.setText("₹"+report.get(position).get("commissionAmount"));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.operators_commission_custom, parent, false);

        return new operators_comm_.MyViewHolder(itemView);
    }

}
