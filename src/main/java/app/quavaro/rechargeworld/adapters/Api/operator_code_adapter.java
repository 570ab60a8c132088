/*
 * Binds a list of string maps into RecyclerView rows that show an operator name, its recharge
 * operator code and a service name. onCreateViewHolder inflates the row layout, MyViewHolder holds
 * the row's three TextViews, and onBindViewHolder copies the map values for the row's position
 * into them.
 */
package app.quavaro.rechargeworld.adapters.Api;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quavaro.rechargeworld.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists operators with their recharge code and service name, one row per map in
 * operatorCodes.
 */
public class operator_code_adapter extends RecyclerView.Adapter<operator_code_adapter.MyViewHolder>{

    Context context;
    /**
     * Static, so each new adapter replaces the list seen by every instance and by any other class
     * reading this field; getItemCount and onBindViewHolder both read it.
     */
    public static ArrayList<HashMap<String, String>> operatorCodes;

    public operator_code_adapter(Context context, ArrayList<HashMap<String, String>> operatorCodes)
    {
        this.context=context;
        this.operatorCodes=operatorCodes;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView operatorNameText,operatorCodeText,serviceNameText;

        public MyViewHolder(View view) {
            super(view);

            operatorNameText = (TextView) view.findViewById(R.id.operator_name);
            operatorCodeText = (TextView) view.findViewById(R.id.code);
            serviceNameText=(TextView) view.findViewById(R.id.service);

        }
    }

    @Override
    public int getItemCount() {
        return operatorCodes.size();
    }

    @Override
    public void onBindViewHolder(operator_code_adapter.MyViewHolder holder, int position) {

        // A key missing from the map yields null, and TextView.setText shows null as empty text
        // rather than failing.
        holder.operatorNameText.setText(operatorCodes.get(position).get("operatorName"));
        holder.operatorCodeText.setText(operatorCodes.get(position).get("rechargeOperatorCode"));
        holder.serviceNameText.setText(operatorCodes.get(position).get("serviceName"));

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.operator_code_custom, parent, false);

        return new operator_code_adapter.MyViewHolder(itemView);
    }

}
