/*
 * Lists members in a RecyclerView. Each row shows company name, mobile number, join date, balance
 * and a status button, and the button flips the member between Active and Cancel on the server. A
 * tap stores the member's id and the target status in the adapter fields memberId and status.
 * UpdateMemberStatus then posts them, and its callback reads the same fields to restyle the button
 * and update the row. The revert and transfer areas of a row open revert_balance or send_balance
 * on the hosting Dashboard, passing the row's mobile number.
 */
package app.quavaro.rechargeworld.adapters.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.fragment.others.revert_balance;
import app.quavaro.rechargeworld.fragment.others.send_balance;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class user_list extends RecyclerView.Adapter<user_list.MyViewHolder> {

    /**
     * Static, so every instance of this adapter reads the list most recently passed to any
     * constructor; item count, binding, clicks and the status callback all use it.
     */
    public  static ArrayList<HashMap<String, String>> member;

    Context context;
    /**
     * memberId and status are written by the button's click listener just before
     * UpdateMemberStatus runs, and are read again when its response arrives.
     */
    String authKey, status, memberId, tokenNumber, userId ;

    /**
     * Holds the row's views, looked up once from user_list_custom so that binding does no further
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, statusText, phone, date, balance;
        public Button actionButton;
        public LinearLayout revertLayout, transferLayout;
        public RelativeLayout buttonLayout;
        public GifImageView loader;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            statusText = (TextView) view.findViewById(R.id.status);
            phone = (TextView) view.findViewById(R.id.phone);
            date = (TextView) view.findViewById(R.id.date);
            balance = (TextView) view.findViewById(R.id.blnc);
            actionButton = (Button) view.findViewById(R.id.bttn);
            loader = (GifImageView) view.findViewById(R.id.loaderSmall);
            buttonLayout = (RelativeLayout) view.findViewById(R.id.rl);
            revertLayout = (LinearLayout) view.findViewById(R.id.revert);
            transferLayout = (LinearLayout) view.findViewById(R.id.transfer);
        }
    }

    /**
     * Stores the list reference as given, so changes the caller makes to it show on the next bind;
     * userId, tokenNumber and authKey go into every status request.
     */
    public user_list(Context context, ArrayList<HashMap<String, String>> member, String userId, String tokenNumber, String authKey) {
        this.context = context;
        this.member = member;
        this.userId = userId;
        this.tokenNumber = tokenNumber;
        this.authKey = authKey;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_custom, parent, false);
        return new MyViewHolder(itemView);
    }

    // To replace the content of each view item
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each row needs companyName, mobileNumber, addDate, currentBalance and status; a missing
        // status makes the contentEquals calls below throw.
        holder.name.setText(member.get(position).get("companyName"));

        holder.phone.setText(member.get(position).get("mobileNumber"));

        // addDate holds Unix seconds as text, turned into a dd-MM-yyyy date by getDate.
        holder.date.setText(getDate(member.get(position).get("addDate")));

        holder.balance.setText("\u20B9 "+member.get(position).get("currentBalance"));

        // Only Active, Cancel and Delete are handled. Any other value leaves the button as this
        // view was last set. A recycled view may come from a Delete row, so the two others show
        // the button again.
        if(member.get(position).get("status").contentEquals("Active")){
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.active));
            holder.actionButton.setText("Active");
            holder.actionButton.setBackgroundResource(R.drawable.border_button_transfer);
        }else if(member.get(position).get("status").contentEquals("Cancel")){
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("Cancel");
            holder.actionButton.setTextColor(Color.RED);
            holder.actionButton.setBackgroundResource(R.drawable.border_buttoon_cancel);
        }else if(member.get(position).get("status").contentEquals("Delete")){
            holder.actionButton.setVisibility(View.GONE);
        }

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays hidden and the loader shown until the request finishes. Both
                // response callbacks restore them, and so does the no-network branch below.
                holder.actionButton.setVisibility(View.GONE);
                holder.loader.setVisibility(View.VISIBLE);
                // The listeners read the member at the position captured when this row was bound.
                memberId = member.get(position).get("memberId");
                // The request asks for the opposite of what the button shows: "Active" sends
                // Cancel and "Cancel" sends Active; any other text leaves status as the last click
                // set it.
                if(holder.actionButton.getText().toString().contentEquals("Active")){
                   status = "Cancel";
                }else if(holder.actionButton.getText().toString().contentEquals("Cancel")){
                    status="Active";
                }
                boolean isnetwork = Utils.isNetworkConnectedAvail(context);
                if (isnetwork) {
                    UpdateMemberStatus(holder.loader, holder.actionButton, holder.statusText, holder.buttonLayout);
                } else {
                    holder.loader.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    ShowSnackbar("No Internet Connection.", holder.buttonLayout);
                }
           }
        });

        holder.revertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both areas pass the row's mobile number under "mob_no"; the context must be the
                // Dashboard activity, or the cast throws.
                String mobile =  member.get(position).get("mobileNumber");
                Bundle bundle = new Bundle();
                bundle.putString("mob_no",mobile);
                Fragment fragment= new revert_balance();
                fragment.setArguments(bundle);
                ((Dashboard) context).load_fragment(fragment);
            }
        });

        holder.transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile =  member.get(position).get("mobileNumber");
                Bundle bundle = new Bundle();
                bundle.putString("mob_no",mobile);
                Fragment fragment= new send_balance();
                fragment.setArguments(bundle);
                ((Dashboard) context).load_fragment(fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        //Returns the total number of items in the data set hold by the adapter.
        return member.size();
    }

    /**
     * Sends {"Multi": {userId, memberId, status, tokenNumber}} to the URL built from the http,
     * server, folder and UpdateMemberStatus string resources, with authKey in the Authentication
     * header. The views passed in belong to the tapped row, so the callback updates that row's
     * button.
     */
    private void UpdateMemberStatus(final GifImageView loader, final Button actionButton, final TextView statusText, final RelativeLayout rl){
        JSONObject json = new JSONObject();
        JSONObject InnerJson = new JSONObject();
        try {
            InnerJson.put("userId", userId);
            InnerJson.put("memberId", memberId);
            InnerJson.put("status", status);
            InnerJson.put("tokenNumber", tokenNumber);
            json.put("Multi", InnerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(context.getString(R.string.http) + context.getString(R.string.server) + "/" + context.getString(R.string.folder) + "/" + context.getString(R.string.UpdateMemberStatus))
                .addJSONObjectBody(json).addHeaders("Authentication", authKey) // posting json
                .setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Runs first, so the button comes back even when the parsing below fails.
                loader.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                JSONObject InnerResponse = null;
                try {
                    // The reply must hold Multi with response and Message. A missing key throws
                    // JSONException, which is dropped, so nothing more happens. Only "Success" and
                    // "Fail" are acted on; any other response shows nothing.
                    InnerResponse = new JSONObject(response.toString());
                    InnerResponse = InnerResponse.getJSONObject("Multi");
                    String responseStatus = InnerResponse.getString("response");
                    String message = InnerResponse.getString("Message");
                    if (responseStatus.equals("Success")) {
                        // The snackbar is guarded on its own, so a failure there does not stop the
                        // row and button update that follows.
                        try{ShowSnackbar(message, rl);}catch (Exception e){}
                        // status still holds the value that was sent, so the button now shows the
                        // member's new state. The member's row keeps it too, for when it is bound again.
                        for (HashMap<String, String> row : member) {
                            // Every row must carry a memberId here, or get returns null and equals
                            // throws.
                            if (row.get("memberId").equals(memberId)) row.put("status", status);
                        }
                        // For example, if the button showed "Active", the click set status to
                        // "Cancel", and on Success the button now reads Cancel in red with the
                        // cancel border.
                        if(status.contentEquals("Cancel")){
                            actionButton.setText("Cancel");
                            actionButton.setBackgroundResource(R.drawable.border_buttoon_cancel);
                            actionButton.setTextColor(Color.RED);
                        }else if(status.contentEquals("Active")){
                            actionButton.setText("Active");
                            actionButton.setTextColor(Color.parseColor("#18a403"));
                            actionButton.setBackgroundResource(R.drawable.border_button_transfer);
                        }
                    } else if (responseStatus.equals("Fail")) {
                        try{ShowSnackbar(message, rl);}catch (Exception e){}
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(ANError anError) {
                loader.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads time as a String of Unix seconds and multiplies by 1000 to get milliseconds. For
     * example, "86400" gives 86400000 ms, shown as "02-01-1970 " in a UTC zone. The pattern keeps
     * a trailing space. Null or non-numeric text throws NumberFormatException, and a CharSequence
     * that is not a String fails the cast.
     */
    public String getDate(CharSequence time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String) time) * 1000);
        String date = DateFormat.format("dd-MM-yyyy ", calendar).toString();
        return date;
    }

    /**
     * Builds a long snackbar anchored on the given layout and hides its own text. It puts the
     * inflated snackbar_custom view, with the message centred in white, at index 0 with 10px left
     * padding.
     */
    private void ShowSnackbar(String message, RelativeLayout relativeLayout) {
        final Snackbar snackBar = Snackbar.make(relativeLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackBar.getView();
        TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);
        snackBar.show();
    }
}
