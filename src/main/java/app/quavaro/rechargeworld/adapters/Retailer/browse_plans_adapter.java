/*
 * Shows recharge plans as rows, each read from a string map, with talktime, description, validity
 * and an amount button. Tapping the amount writes that plan's recharge_value into the amount field
 * of either the prepaid or the dth screen, chosen by planType. It then puts the cursor after the
 * text and finishes the hosting Browse_Plans activity. The context passed in must be that
 * activity, and the target screen's static amount field must already be set when the button is
 * tapped.
 */
package app.quavaro.rechargeworld.adapters.Retailer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Browse_Plans;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.fragment.Retailer.dth;
import app.quavaro.rechargeworld.fragment.Retailer.prepaid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class browse_plans_adapter extends RecyclerView.Adapter<browse_plans_adapter.MyViewHolder>{

    Context context;
    /**
     * Static, so constructing another adapter replaces the list read by every instance and by the
     * click handlers of rows already bound.
     */
    public static ArrayList<HashMap<String, String>> plans;
    /**
     * Only the exact value "prepaid" targets the prepaid screen; any other value, including an
     * empty one, sends the amount to dth.
     */
    String planType;

    public browse_plans_adapter(Context context, ArrayList<HashMap<String, String>> plans, String planType) {
        this.context=context;
        this.plans=plans;
        this.planType=planType;
    }
    // Format Date
    public String getDate(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The timestamp must be a String of whole seconds since the epoch; for example "60"
        // becomes 60000 ms. A non-numeric value throws NumberFormatException, and the result is in
        // the device's default time zone with a trailing space.
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        date = DateFormat.format("dd-MM-yyyy ", cal).toString();
        return date;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView talktimeText,detailsText,validityText;
        Button amountButton;

        public MyViewHolder(View itemView) {
            super(itemView);

            talktimeText = (TextView) itemView.findViewById(R.id.talktime);
            detailsText = (TextView) itemView.findViewById(R.id.details);
            validityText = (TextView) itemView.findViewById(R.id.validity);
            amountButton=(Button) itemView.findViewById(R.id.amount);
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(browse_plans_adapter.MyViewHolder holder, final int position) {
        // Labels are built by string concatenation, so a missing key shows the word null after the
        // prefix.
        holder.talktimeText.setText("Talktime: ₹ "+plans.get(position).get("recharge_talktime"));
        holder.detailsText.setText(plans.get(position).get("recharge_description"));
        holder.validityText.setText("Validity: "+plans.get(position).get("recharge_validity"));
        holder.amountButton.setText("₹ "+plans.get(position).get("recharge_value"));

        holder.amountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(planType.contentEquals("prepaid")) {
                    prepaid.amount.setText(plans.get(position).get("recharge_value"));
                    // The cursor goes to the end of the value just set, so the index is always
                    // within the text. A missing recharge_value throws here when toString is
                    // called on null.
                    prepaid.amount.setSelection(plans.get(position).get("recharge_value").toString().length());
                }
                else
                {
                    dth.amount.setText(plans.get(position).get("recharge_value"));
                    dth.amount.setSelection(plans.get(position).get("recharge_value").toString().length());
                }

                ((Browse_Plans)context).finish();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use frag_browse_plans_custom and are not attached to parent here; the RecyclerView
        // attaches them.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_browse_plans_custom, parent, false);

        return new MyViewHolder(itemView);
    }

}
