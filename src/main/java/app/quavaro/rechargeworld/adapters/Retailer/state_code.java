/*
 * Lists zones from a list of string maps as tappable names and, on a tap, hands the tapped zone's
 * code to the hosting Browse_Plans screen. The constructor stores the list in a static field that
 * getItemCount and onBindViewHolder read. onCreateViewHolder inflates a row that holds one text
 * view.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Browse_Plans;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.R;

import java.util.ArrayList;
import java.util.HashMap;

public class state_code extends RecyclerView.Adapter<state_code.MyViewHolder> {

    Context context;
    public static CustomLoader loader;

    /**
     * Static, so every instance reads the list passed to the most recent constructor call. Each
     * map needs "zone_name" and "zone_code".
     */
    public static ArrayList<HashMap<String, String>> zone;

    public state_code(Context c, ArrayList<HashMap<String, String>> m) {
        context = c;
        zone = m;

    }

    @Override
    public int getItemCount() {
        return zone.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.zoneNameText.setText(zone.get(position).get("zone_name"));
        holder.zoneNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new loader is made on each tap and kept in the static field, so
                // state_code.loader refers to the latest one.
                loader = new CustomLoader(context, android.R.style.Theme_Translucent_NoTitleBar);
                // The context must be a Browse_Plans activity for the cast below, or a
                // ClassCastException follows. A row without "zone_code" throws
                // NullPointerException here.
                String zcode = zone.get(position).get("zone_code").toString();
                ((Browse_Plans)context).get_request(zcode);
                // Shown only after get_request has returned.
                loader.show();
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.state_code_custom, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView zoneNameText;

        public MyViewHolder(View view) {
            super(view);
            zoneNameText = (TextView) view.findViewById(R.id.state_code);
        }
    }


}
