/*
 * Shows payment requests, one card per map, with bank, date, reference, both remarks, amount and a
 * status icon. onBindViewHolder reads each field by key from the static list set in the
 * constructor. It turns "addDate" into a date through getDate and picks the icon from "status".
 * onCreateViewHolder inflates the card, and its holder finds the views.
 */
package app.quavaro.rechargeworld.adapters.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.quavaro.rechargeworld.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Sendpayment_request_ extends RecyclerView.Adapter<Sendpayment_request_.MyViewHolder> {

    Context context;

    /**
     * Static, so every adapter instance shares the list from the latest constructor call.
     */
    public static ArrayList<HashMap<String, String>> request;

    public Sendpayment_request_(Context c, ArrayList<HashMap<String, String>> m) {
        context = c;
        request = m;

    }

    /**
     * Reads the value as whole seconds since the epoch, scales it to milliseconds and formats it
     * in the default time zone as day, month, two-digit year, hour and minute, with a trailing
     * space. For example, "90" becomes 90000 ms. The argument must be a String of digits, or the
     * cast or Long.parseLong throws.
     */
    public String getDate(CharSequence timeStamp) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String) timeStamp) * 1000L);
        String date = DateFormat.format("dd-MM-yy HH:mm ", calendar).toString();
        return date;
    }


    @Override
    public int getItemCount() {
        return request.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.bankNameText.setText(request.get(position).get("bankName"));
        holder.dateText.setText(getDate(request.get(position).get("addDate")));
        holder.refNoText.setText(request.get(position).get("paymentId"));
        holder.remarkText.setText(request.get(position).get("userRemark"));
        holder.adminRemarkText.setText(request.get(position).get("adminRemark"));
        // The rupee sign is put before the raw text, so "500" shows as "₹ 500".
        holder.amountText.setText("₹ " + request.get(position).get("requestAmount"));

        // The match is exact and case-sensitive. "status" must be present, or contentEquals
        // throws. A value other than these three sets no icon here.
        if(request.get(position).get("status").contentEquals("Pending")){
            holder.statusIcon.setImageResource(R.drawable.ic_status_pending);
        }
        else if(request.get(position).get("status").contentEquals("Success")){
            holder.statusIcon.setImageResource(R.drawable.ic_status_active);
        }
        else if(request.get(position).get("status").contentEquals("Failure")){
            holder.statusIcon.setImageResource(R.drawable.ic_status_cancel);
        }


    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_request_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    /**
     * Looks up each view of the card once, when it is inflated, so each bind only sets text and
     * images.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView bankNameText;
        TextView dateText;
        TextView amountText;
        TextView refNoText;
        TextView remarkText;
        TextView adminRemarkText;
        ImageView statusIcon;

        public MyViewHolder(View view) {
            super(view);

            bankNameText = (TextView) view.findViewById(R.id.bname);
            dateText = (TextView) view.findViewById(R.id.date);
            refNoText = (TextView) view.findViewById(R.id.ref_no);
            remarkText = (TextView) view.findViewById(R.id.remark);
            adminRemarkText = (TextView) view.findViewById(R.id.premark);
            statusIcon = (ImageView) view.findViewById(R.id.status);
            amountText = (TextView) view.findViewById(R.id.amt);
        }
    }
}
