/*
 * Lists the retailer's recharge history, one row per string map, with number, operator, amount,
 * operator reference, status, and the add time split into a clock time and a date. Each row's
 * complain button opens a complain_retailer fragment in the hosting Dashboard and passes that
 * row's rechargeId as the "recharge_id" argument. The button is hidden when the static request_for
 * field of frag_recharge_history_retailer equals "utility", so that field must be set before rows
 * bind.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.fragment.Retailer.complain_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.frag_recharge_history_retailer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class recharge_history_retailer extends RecyclerView.Adapter<recharge_history_retailer.MyViewHolder>{
    Context context;
    /**
     * Static, so a later adapter replaces the list that earlier rows' click handlers read at tap
     * time.
     */
    public static ArrayList<HashMap<String, String>> history;

    public recharge_history_retailer(Context context, ArrayList<HashMap<String, String>> history)
    {
        this.context=context;
        this.history=history;
    }

    // Format Date
    public String getDate(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        // Day-month-year with a trailing space, shown next to the time from getTime.
        date = DateFormat.format("dd-MM-yyyy ", cal).toString();
        return date;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mobileNumberText,operatorNameText,rechargeAmountText,operatorNumberText,statusText,timeText,dateText;
        TextView complainButton;

        public MyViewHolder(View itemView) {
            super(itemView);

            mobileNumberText = (TextView) itemView.findViewById(R.id.number);
            operatorNameText = (TextView) itemView.findViewById(R.id.operator);
            operatorNumberText = (TextView) itemView.findViewById(R.id.oid);
            statusText=(TextView) itemView.findViewById(R.id.status);
            rechargeAmountText=(TextView) itemView.findViewById(R.id.amount);
            timeText=(TextView) itemView.findViewById(R.id.time);
            dateText=(TextView) itemView.findViewById(R.id.date);
            complainButton=(TextView) itemView.findViewById(R.id.Btn);

        }
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * Uses the same seconds-to-milliseconds step as getDate, but formats a 12-hour clock with an
     * AM/PM marker, so 13:05 shows as 01:05 with the afternoon marker.
     */
    public String getTime(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        date = DateFormat.format("hh:mm a", cal).toString();
        return date;
    }

    @Override
    public void onBindViewHolder(recharge_history_retailer.MyViewHolder holder, final int position) {

        holder.mobileNumberText.setText(history.get(position).get("mobileNumber"));
        holder.operatorNameText.setText(history.get(position).get("operatorName"));
        // Only the amount gets the rupee prefix; the other fields are shown as given.
        holder.rechargeAmountText.setText("₹"+history.get(position).get("rechargeAmount"));
        holder.operatorNumberText.setText(history.get(position).get("operatorNumber"));
        // Time and date both come from the same addDate, which must be a numeric string in every
        // row.
        holder.timeText.setText(getTime(history.get(position).get("addDate")));
        holder.dateText.setText(getDate(history.get(position).get("addDate")));
        holder.statusText.setText(history.get(position).get("status"));

        // Visibility is only ever set to GONE here, so a holder hidden for one binding stays
        // hidden on later bindings, whatever request_for holds.
        if(frag_recharge_history_retailer.request_for.contentEquals("utility"))
        {
           holder.complainButton.setVisibility(View.GONE);
        }

        holder.complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads history at tap time using the position captured when the row
                // was bound.
                String recharge_id=history.get(position).get("rechargeId");
                Bundle bundle=new Bundle();
                bundle.putString("recharge_id",recharge_id);

                // The bundle travels as the fragment's arguments. The context must be a Dashboard
                // for load_fragment to be reached.
                Fragment fragment = new complain_retailer();
                fragment.setArguments(bundle);
                ((Dashboard)context).load_fragment(fragment);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them to parent; the RecyclerView attaches them.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_history_customlist, parent, false);

        return new recharge_history_retailer.MyViewHolder(itemView);
    }

}
