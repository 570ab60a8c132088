/*
 * Binds balance transfers to rows of transfer_report_custom, copying four fields by key and
 * turning addDate from seconds into display text through getDate.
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
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows balance transfers: the member's company name and mobile number, the amount and the date.
 */
public class transfer_report extends RecyclerView.Adapter<transfer_report.MyViewHolder> {

    Context context;

    /**
     * Static and set by each constructor call, so every instance reads the list last passed in.
     */
    public static ArrayList<HashMap<String, String>> transfer;

    public transfer_report(Context c, ArrayList<HashMap<String, String>> m) {
        context = c;
        transfer = m;
    }

    /**
     * Converts Unix seconds in a digit string to device-local "dd-MM-yy HH:mm ".
     */
    public String getDate(CharSequence timeStamp) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.ENGLISH);
        // The string must be whole seconds in digits: "60" becomes 60000 milliseconds, and
        // non-digits make parseLong throw.
        calendar.setTimeInMillis(Long.parseLong((String) timeStamp) * 1000L);
        // 24-hour time, with a trailing space after the minutes.
        String date = DateFormat.format("dd-MM-yy HH:mm ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return transfer.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.nameText.setText(transfer.get(position).get("companyName"));
        holder.mobileText.setText(transfer.get(position).get("mobileNumber"));
        // Rupee sign and a space, then the amount text as received, without reformatting.
        holder.amountText.setText("₹ " + transfer.get(position).get("transferAmount"));
        // A missing addDate gives null, which parseLong rejects, so that row fails to bind.
        holder.dateText.setText(getDate(transfer.get(position).get("addDate")));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with parent for its layout params but not attached; RecyclerView attaches the
        // row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transfer_report_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView mobileText;
        TextView amountText;
        TextView dateText;

        public MyViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.name);
            mobileText = (TextView) view.findViewById(R.id.mobile);
            amountText = (TextView) view.findViewById(R.id.amount);
            dateText = (TextView) view.findViewById(R.id.date);
        }
    }
}
