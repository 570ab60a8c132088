/*
 * Binds recharge records to rows of member_recharge_report_custom. addDate is parsed twice, once
 * by getDate for the day and once by getTime for the clock, and each result goes into its own
 * view; the other fields are copied from the map by key.
 */
package app.quavaro.rechargeworld.adapters.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavaro.rechargeworld.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows a member's recharges: member, number, operator, amount, status, operator id and date.
 */
public class member_recharge_report_adapter extends RecyclerView.Adapter<member_recharge_report_adapter.MyViewHolder> {
    Context context;
    /**
     * Static and replaced by each constructor call, so all instances share the last list passed
     * in.
     */
    public static ArrayList<HashMap<String, String>> records;

    public member_recharge_report_adapter(Context context, ArrayList<HashMap<String, String>> records) {
        this.context = context;
        this.records = records;
    }

    // Format Date
    public String getDate(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // A digit string of seconds times 1000 gives milliseconds; other text makes parseLong
        // throw. The calendar uses the device's time zone.
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        // Four-digit year followed by a trailing space, with no time part.
        date = DateFormat.format("dd-MM-yyyy ", cal).toString();
        return date;
    }

    public String getTime(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        // 12-hour clock with an AM/PM marker: 13:05 local time shows as "01:05 PM" in an English
        // locale.
        date = DateFormat.format("hh:mm a", cal).toString();
        return date;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameText, mobileNumberText, operatorNameText, rechargeAmountText, operatorNumberText, statusText, timeText, dateText;

        public MyViewHolder(View itemView) {
            super(itemView);

            companyNameText = (TextView) itemView.findViewById(R.id.name);
            mobileNumberText = (TextView) itemView.findViewById(R.id.number);
            operatorNameText = (TextView) itemView.findViewById(R.id.operator);
            // Field names and ids differ: companyNameText is R.id.name and operatorNumberText is
            // R.id.oid.
            operatorNumberText = (TextView) itemView.findViewById(R.id.oid);
            statusText = (TextView) itemView.findViewById(R.id.status);
            rechargeAmountText = (TextView) itemView.findViewById(R.id.amount);
            timeText = (TextView) itemView.findViewById(R.id.time);
            dateText = (TextView) itemView.findViewById(R.id.date);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(member_recharge_report_adapter.MyViewHolder holder, final int position) {

        holder.companyNameText.setText(records.get(position).get("companyName"));
        holder.mobileNumberText.setText(records.get(position).get("mobileNumber"));
        holder.operatorNameText.setText(records.get(position).get("operatorName"));
        // No space after the rupee sign here, unlike the other two report adapters.
        holder.rechargeAmountText.setText("₹" + records.get(position).get("rechargeAmount"));
        holder.operatorNumberText.setText(records.get(position).get("operatorNumber"));
        // Both lines parse addDate, so one bad value fails the whole bind.
        holder.timeText.setText(getTime(records.get(position).get("addDate")));
        holder.dateText.setText(getDate(records.get(position).get("addDate")));
        holder.statusText.setText(records.get(position).get("status"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to parent here; RecyclerView adds the row when it lays it out.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_recharge_report_custom, parent, false);

        return new member_recharge_report_adapter.MyViewHolder(itemView);
    }
}
