/*
 * Shows the retailer's complaints, one row per string map, with the complaint text, status, admin
 * remark, added date, solved date and solver. Dates arrive as epoch-second strings and are
 * rendered through getDate. The solved date needs a check before formatting.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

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

public class complain_retailer_adapter extends RecyclerView.Adapter<complain_retailer_adapter.MyViewHolder>{
    Context context;
    /**
     * Static, so each new adapter replaces the list that all instances read.
     */
    public static ArrayList<HashMap<String, String>> complain;

    public complain_retailer_adapter(Context context, ArrayList<HashMap<String, String>> complain)
    {
        this.context=context;
        this.complain=complain;
    }

    // Format Date
    public String getDate(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Converts the parsed second count to milliseconds for Calendar, which is set in the
        // device's default time zone.
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        date = DateFormat.format("dd-MM-yyyy ", cal).toString();
        return date;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView complainText,statusText,remarkText,solvedDateText,solvedByText,addDateText;

        public MyViewHolder(View itemView) {
            super(itemView);

            complainText = (TextView) itemView.findViewById(R.id.complain);
            statusText = (TextView) itemView.findViewById(R.id.status);
            remarkText=(TextView) itemView.findViewById(R.id.response);
            solvedDateText=(TextView) itemView.findViewById(R.id.solved_date);
            solvedByText=(TextView) itemView.findViewById(R.id.solved_by);
            addDateText=(TextView) itemView.findViewById(R.id.date);
        }
    }

    @Override
    public int getItemCount() {
        return complain.size();
    }

    @Override
    public void onBindViewHolder(complain_retailer_adapter.MyViewHolder holder, final int position) {

        holder.complainText.setText(complain.get(position).get("complain"));
        holder.statusText.setText(complain.get(position).get("status"));
        holder.remarkText.setText(complain.get(position).get("adminRemark"));
        // addDate must be present and numeric in every row, since getDate parses it without a
        // check. For example "120" formats as the day that falls 120 seconds after the epoch.
        holder.addDateText.setText(getDate(complain.get(position).get("addDate")));
        // A solveDate of "0" marks an unsolved complaint, so the date is left empty rather than
        // formatting second zero. solveDate must be present in every row.
        if(!complain.get(position).get("solveDate").contentEquals("0"))
            holder.solvedDateText.setText(getDate(complain.get(position).get("solveDate")));
        else
            holder.solvedDateText.setText("");
        // solveBy is shown as given, for unsolved rows too.
        holder.solvedByText.setText(complain.get(position).get("solveBy"));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout name is used exactly as complaint_list_cstom; renaming the resource means
        // changing it here.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_list_cstom, parent, false);

        return new complain_retailer_adapter.MyViewHolder(itemView);
    }
}
