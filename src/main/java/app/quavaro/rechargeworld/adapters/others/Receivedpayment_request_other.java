/*
 * Binds received payment requests to rows of receivedpayment_request_custom. Each row shows the
 * request's fields, a status icon chosen from the status text, and a send button that appears only
 * for Pending rows. Tapping send packs three fields into a Bundle and asks the hosting Dashboard
 * to load send_balance with it, so the adapter's Context has to be a Dashboard.
 */
package app.quavaro.rechargeworld.adapters.others;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.fragment.others.send_balance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows payment requests received from members. A pending request can be settled: its send button
 * opens send_balance with the sender's number, the request id and the requested amount.
 */
public class Receivedpayment_request_other extends RecyclerView.Adapter<Receivedpayment_request_other.MyViewHolder> {

    Context context;

    /**
     * Static and replaced by each constructor call, so every instance and every click listener
     * reads the list last passed in.
     */
    public static ArrayList<HashMap<String, String>> request;

    public Receivedpayment_request_other(Context c, ArrayList<HashMap<String, String>> m) {
        context = c;
        request = m;
    }

    /**
     * Converts Unix seconds in a digit string to device-local "dd-MM-yy HH:mm ".
     */
    public String getDate(CharSequence timeStamp) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.ENGLISH);
        // The input must be a String of digits, or parseLong throws; for example, "60" seconds
        // becomes 60000 milliseconds.
        calendar.setTimeInMillis(Long.parseLong((String) timeStamp) * 1000L);
        // Two-digit year, 24-hour clock and a trailing space: a moment at 14:05 local time ends in
        // "14:05 ".
        String date = DateFormat.format("dd-MM-yy HH:mm ", calendar).toString();
        return date;
    }

    @Override
    public int getItemCount() {
        return request.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.senderNameText.setText(request.get(position).get("senderName"));
        holder.mobileText.setText(request.get(position).get("mobileNumber"));
        holder.bankNameText.setText(request.get(position).get("bankName"));
        // addDate goes through getDate, so a non-numeric value fails while this row binds.
        holder.dateText.setText(getDate(request.get(position).get("addDate")));
        holder.refNoText.setText(request.get(position).get("paymentId"));
        holder.remarkText.setText(request.get(position).get("userRemark"));
        holder.adminRemarkText.setText(request.get(position).get("adminRemark"));
        holder.amountText.setText("₹ " + request.get(position).get("requestAmount"));

        // Three status texts map to icons; any other text sets none, so a reused row keeps the
        // icon from its last binding.
        if (request.get(position).get("status").contentEquals("Pending")) {
            holder.statusIcon.setImageResource(R.drawable.ic_status_pending);
        } else if (request.get(position).get("status").contentEquals("Success")) {
            holder.statusIcon.setImageResource(R.drawable.ic_status_active);
        } else if (request.get(position).get("status").contentEquals("Failure")) {
            holder.statusIcon.setImageResource(R.drawable.ic_status_cancel);
        }

        // Only a pending request can be settled.
        if (request.get(position).get("status").contentEquals("Pending")) {
            // Visibility is set both ways because holders are reused; setting only VISIBLE would
            // leave send showing on rows that later bind a settled request.
            holder.sendButton.setVisibility(View.VISIBLE);
        } else {
            holder.sendButton.setVisibility(View.GONE);
        }

        // The listener is set on every bind, replacing the last one. It captures position as it
        // was at bind time and reads the static list at click time.
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The keys mob_no, req_id and amt are what send_balance receives; requestId is
                // sent even though the row does not show it.
                bundle.putString("mob_no", request.get(position).get("mobileNumber"));
                bundle.putString("req_id", request.get(position).get("requestId"));
                bundle.putString("amt", request.get(position).get("requestAmount"));
                Fragment fragment = new send_balance();
                fragment.setArguments(bundle);
                ((Dashboard) context).load_fragment(fragment);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.receivedpayment_request_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);

        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView senderNameText;
        TextView mobileText;
        TextView bankNameText;
        TextView dateText;
        TextView amountText;
        TextView refNoText;
        TextView remarkText;
        TextView adminRemarkText;
        ImageView statusIcon;
        Button sendButton;

        public MyViewHolder(View view) {
            super(view);

            // View ids and field names differ: refNoText shows paymentId and adminRemarkText sits
            // at R.id.premark, so match by this list when editing the layout.
            senderNameText = (TextView) view.findViewById(R.id.name);
            mobileText = (TextView) view.findViewById(R.id.mobile);
            bankNameText = (TextView) view.findViewById(R.id.bname);
            dateText = (TextView) view.findViewById(R.id.date);
            refNoText = (TextView) view.findViewById(R.id.ref_no);
            remarkText = (TextView) view.findViewById(R.id.remark);
            adminRemarkText = (TextView) view.findViewById(R.id.premark);
            statusIcon = (ImageView) view.findViewById(R.id.status);
            amountText = (TextView) view.findViewById(R.id.amt);
            sendButton = (Button) view.findViewById(R.id.send);
        }
    }
}
