/*
 * Lists the retailer's payment requests, one row per string map, showing bank, request date,
 * payment id, user and admin remarks, and a status icon. The date comes from an epoch-second
 * string through getDate, and the icon is chosen by matching the status text exactly.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class payment_request_retailer extends RecyclerView.Adapter<payment_request_retailer.MyViewHolder>{
    Context context;
    /**
     * Static, so each new adapter replaces the list that all instances read.
     */
    public static ArrayList<HashMap<String, String>> request;

    public payment_request_retailer(Context context, ArrayList<HashMap<String, String>> request)
    {
        this.context=context;
        this.request=request;
    }

    /**
     * Parses a decimal count of epoch seconds, scales it to milliseconds, and formats it as
     * day-month-year with a trailing space in the device's default time zone. For example "86400"
     * yields "02-01-1970 " where that zone is UTC; non-numeric text throws NumberFormatException.
     */
    public String getDate(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        date = DateFormat.format("dd-MM-yyyy ", cal).toString();
        return date;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView bankNameText,dateText,paymentIdText,userRemarkText,adminRemarkText;
        ImageView statusIcon;

        public MyViewHolder(View itemView) {
            super(itemView);

            bankNameText = (TextView) itemView.findViewById(R.id.bname);
            dateText = (TextView) itemView.findViewById(R.id.date);
            paymentIdText=(TextView) itemView.findViewById(R.id.ref_no);
            userRemarkText=(TextView) itemView.findViewById(R.id.remark);
            adminRemarkText=(TextView) itemView.findViewById(R.id.premark);
            statusIcon=(ImageView) itemView.findViewById(R.id.status);

        }
    }

    @Override
    public int getItemCount() {
        return request.size();
    }

    @Override
    public void onBindViewHolder(payment_request_retailer.MyViewHolder holder, final int position) {

        holder.bankNameText.setText(request.get(position).get("bankName"));
        // addDate must be present and numeric in every row.
        holder.dateText.setText(getDate(request.get(position).get("addDate")));
        holder.paymentIdText.setText(request.get(position).get("paymentId"));
        holder.userRemarkText.setText(request.get(position).get("userRemark"));
        holder.adminRemarkText.setText(request.get(position).get("adminRemark"));
        // Status is compared case-sensitively with Pending, Success and Failure. Any other value
        // sets no image, so a recycled holder keeps the icon from its previous row. A missing
        // status throws, because contentEquals is called on null.
        if(request.get(position).get("status").contentEquals("Pending"))
        {
            holder.statusIcon.setImageResource(R.drawable.ic_status_pending);
        }
        else if(request.get(position).get("status").contentEquals("Success"))
        {
            holder.statusIcon.setImageResource(R.drawable.ic_status_active);
        }
        else if(request.get(position).get("status").contentEquals("Failure"))
        {
            holder.statusIcon.setImageResource(R.drawable.ic_status_cancel);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them to parent; the RecyclerView attaches them.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_request_custom, parent, false);

        return new payment_request_retailer.MyViewHolder(itemView);
    }

}
