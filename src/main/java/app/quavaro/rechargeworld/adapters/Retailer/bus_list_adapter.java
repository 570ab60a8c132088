/*
 * Lists bus rows from the buslist_custom layout without binding any data into them. Tapping any
 * row opens a new bus_details fragment through the hosting Dashboard's load_fragment, so the
 * constructor's context must be a Dashboard.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.fragment.Retailer.bus_details;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class bus_list_adapter extends RecyclerView.Adapter<bus_list_adapter.MyViewHolder>{
    Context context;
    public static ArrayList<HashMap<String, String>> report;

    public bus_list_adapter(Context context)
    {
        this.context=context;
    }

    // Format Date
    public String getDate(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        // Seconds are scaled to milliseconds, then formatted with a two-digit year plus 24-hour
        // hours and minutes, followed by a trailing space. For example "3600" gives one hour past
        // the epoch in the device's zone.
        date = DateFormat.format("dd-MM-yy HH:mm ", cal).toString();
        return date;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout listLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            listLayout = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at eight and does not depend on report.
        return 8;
    }

    @Override
    public void onBindViewHolder(bus_list_adapter.MyViewHolder holder, final int position) {

        // The listener does not use position, so every row behaves the same.
        holder.listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new fragment instance with no arguments.
                bus_details fragment = new bus_details();
                ((Dashboard)context).load_fragment(fragment);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buslist_custom, parent, false);

        return new bus_list_adapter.MyViewHolder(itemView);
    }


}
