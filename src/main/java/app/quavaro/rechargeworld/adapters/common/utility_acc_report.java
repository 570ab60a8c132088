/*
 * Shows utility-payment ledger entries, one row per map, with payee, transfer type, mobile number,
 * date, status, debit and final amount. The constructor keeps the list in a static field.
 * onBindViewHolder copies the keyed values into the holder's views, formats "DATE_TIME" through
 * getDate and puts a rupee sign before both amounts. onCreateViewHolder inflates the row layout.
 */
package app.quavaro.rechargeworld.adapters.common;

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

public class utility_acc_report extends RecyclerView.Adapter<utility_acc_report.MyViewHolder> {

    Context context;
    String text;

    /**
     * Static, so the list from the most recent constructor call is the one every instance counts
     * and binds.
     */
    public static ArrayList<HashMap<String, String>> report;

    public utility_acc_report(Context c, ArrayList<HashMap<String, String>> m) {
        context = c;
        report = m;
        text =text;
    }

    /**
     * Parses the string as seconds since the epoch, converts it to milliseconds, and formats it as
     * "dd-MM-yy HH:mm " in the default time zone, with a trailing space. For example, "120"
     * becomes 120000 ms. A null or non-numeric value throws.
     */
    public String getDate(CharSequence timeStamp) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String) timeStamp) * 1000L);
        String date = DateFormat.format("dd-MM-yy HH:mm ", calendar).toString();
        return date;
    }
    @Override
    public int getItemCount() {
        return report.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.paymentToText.setText(report.get(position).get("PAYMENT_TO"));
        holder.typeText.setText(report.get(position).get("TRANSFERTYPE"));
        holder.mobileNumberText.setText(report.get(position).get("MOBILE_NUMBER"));
        // A missing or non-numeric "DATE_TIME" throws here, before status and amounts are set.
        holder.dateText.setText(getDate(report.get(position).get("DATE_TIME")));
        holder.statusText.setText(report.get(position).get("STATUS"));
        // Both amounts get the prefix, so a "DEBIT" of "100" shows as "₹ 100".
        holder.debitText.setText("₹ "+report.get(position).get("DEBIT"));
        holder.finalAmountText.setText("₹ "+report.get(position).get("FINAL_AMOUNT"));

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.utility_acc_report_customlist, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    /**
     * Finds the row's views once per inflation, so later binds only set text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView paymentToText;
        TextView dateText;
        TextView typeText;
        TextView finalAmountText;
        TextView mobileNumberText;
        TextView statusText;
        TextView debitText;


        public MyViewHolder(View view) {
            super(view);

            paymentToText = (TextView) view.findViewById(R.id.payment_to);
            dateText = (TextView) view.findViewById(R.id.date);
            typeText = (TextView) view.findViewById(R.id.type);
            finalAmountText = (TextView) view.findViewById(R.id.amount);
            mobileNumberText = (TextView) view.findViewById(R.id.mob_no);
            statusText = (TextView) view.findViewById(R.id.status);
            debitText = (TextView) view.findViewById(R.id.debit);
            finalAmountText = (TextView) view.findViewById(R.id.final_amount);
        }
    }
}
