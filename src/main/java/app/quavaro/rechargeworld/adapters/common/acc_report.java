/*
 * Shows account-ledger entries, one row per map, with payee, transfer type, payment id, date,
 * credit, debit, final amount and status. The constructor stores the list in a static field.
 * onBindViewHolder copies each keyed value into the holder's text views and converts "DATE_TIME"
 * through getDate. onCreateViewHolder inflates the row layout and builds its holder.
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

public class acc_report extends RecyclerView.Adapter<acc_report.MyViewHolder> {

    Context context;
    String text;

    /**
     * Static, so the list from the latest constructor call is the one every instance reads. Its
     * keys are the upper-case names read in onBindViewHolder.
     */
    public static ArrayList<HashMap<String, String>> report;

    public acc_report(Context c, ArrayList<HashMap<String, String>> m) {
        context = c;
        report = m;
        text =text;
    }

    /**
     * Treats the string as seconds since the epoch, multiplies by 1000 for Calendar, and formats
     * it as "dd-MM-yy HH:mm " in the device's default time zone. For example, "3600" becomes
     * 3600000 ms. A null or non-numeric value makes the cast or the parse throw.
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
        holder.paymentIdText.setText(report.get(position).get("PAYMENT_ID"));
        // A row whose "DATE_TIME" is missing or non-numeric stops binding here with an exception,
        // so the fields below are left unset.
        holder.dateText.setText(getDate(report.get(position).get("DATE_TIME")));
        // Credit and debit are shown as received, with no currency sign. Only the final amount
        // gets the "₹ " prefix.
        holder.creditText.setText(report.get(position).get("CREDIT"));
        holder.debitText.setText(report.get(position).get("DEBIT"));
        holder.finalAmountText.setText("₹ "+report.get(position).get("FINAL_AMOUNT"));
        holder.statusText.setText(report.get(position).get("STATUS"));

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_report_customlist, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    /**
     * Looks up the row's views once, when the row is inflated, so each bind only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView paymentToText;
        TextView dateText;
        TextView typeText;
        TextView creditText;
        TextView debitText;
        TextView finalAmountText;
        TextView paymentIdText;
        TextView amountHeadingText;
        TextView statusText;
        TextView debitHeadingText;
        TextView creditHeadingText;


        public MyViewHolder(View view) {
            super(view);

            paymentToText = (TextView) view.findViewById(R.id.payment_to);
            dateText = (TextView) view.findViewById(R.id.date);
            typeText = (TextView) view.findViewById(R.id.type);
            finalAmountText = (TextView) view.findViewById(R.id.amount);
            paymentIdText = (TextView) view.findViewById(R.id.paymentid);
            creditText = (TextView) view.findViewById(R.id.credit);
            creditHeadingText = (TextView) view.findViewById(R.id.credit_heading);
            debitHeadingText = (TextView) view.findViewById(R.id.debit_heading);
            amountHeadingText = (TextView) view.findViewById(R.id.amt_heading);
            debitText = (TextView) view.findViewById(R.id.debit);
            finalAmountText = (TextView) view.findViewById(R.id.final_amount);
            statusText = (TextView) view.findViewById(R.id.status);


        }
    }
}
