/*
 * Lists offers, each a string map holding a description and an amount under "rs", as rows with a
 * text and an amount button. Tapping the button copies the amount into the static amount field of
 * the prepaid or dth screen, chosen by planType. It then moves the cursor to the end and finishes
 * the hosting Offers activity, so the context must be that activity.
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

import app.quavaro.rechargeworld.Activity.Offers;
import app.quavaro.rechargeworld.Classes.Constants;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.fragment.Retailer.dth;
import app.quavaro.rechargeworld.fragment.Retailer.prepaid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class offer_adapter extends RecyclerView.Adapter<offer_adapter.MyViewHolder>{

    Context context;
    /**
     * Static, so a later adapter replaces the list read by earlier rows' click handlers.
     */
    public static ArrayList<HashMap<String, String>> plans;
    String planType;

    public offer_adapter(Context context, ArrayList<HashMap<String, String>> plans, String planType) {
        this.context=context;
        this.plans=plans;
        this.planType=planType;
    }
    // Format Date
    public String getDate(CharSequence timestamp) {
        String date;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) timestamp) * 1000L);
        date = DateFormat.format("dd-MM-yyyy ", cal).toString();
        return date;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView detailsText;
        Button amountButton;

        public MyViewHolder(View itemView) {
            super(itemView);

            detailsText = (TextView) itemView.findViewById(R.id.details);
            amountButton=(Button) itemView.findViewById(R.id.amount);
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(offer_adapter.MyViewHolder holder, final int position) {
        holder.detailsText.setText(plans.get(position).get("desc"));
        // A missing "rs" key shows as "₹ null".
        holder.amountButton.setText("₹ "+plans.get(position).get("rs"));

        holder.amountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // planType is matched exactly against "prepaid" and "dth".
                if(planType.contentEquals("prepaid")) {
                    prepaid.amount.setText(plans.get(position).get("rs"));
                    // The selection index equals the length of the value just set, so the cursor
                    // lands at its end. A missing "rs" key throws when toString is called on null.
                    prepaid.amount.setSelection(plans.get(position).get("rs").toString().length());
                }
                else if(planType.contentEquals("dth")) {
                    dth.amount.setText(plans.get(position).get("rs"));
                    dth.amount.setSelection(plans.get(position).get("rs").toString().length());
                }
                else
                {
                    // For any other planType the tap changes nothing and the Offers activity stays
                    // open.
                    return;
                }

                ((Offers)context).finish();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_offer_custom, parent, false);
        // Called each time a row view is created, passing the parent's context, the name "SERIF"
        // and Constants.fontstyle to ReplaceFont.
        ReplaceFont.ReplaceDefaultFont(parent.getContext(), "SERIF", Constants.fontstyle);
        return new MyViewHolder(itemView);
    }

}
