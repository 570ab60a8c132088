/*
 * Sends balance from the logged-in account to another user's mobile number, either from the main
 * balance or from the utility balance. Two tab buttons set transferType, and the submit handler
 * reads the form into fields that transfer() or utility_transfer() then put in a JSON POST under a
 * "Multi" wrapper. The user id, token and auth key come from the "Mypreference" store. On a
 * "Success" reply, the returned balances are saved back to that store and shown on the Dashboard
 * activity's labels. The app then goes back to Dashboard_frag_other and clears the back stack.
 * Fragments built on this screen depend on the same stored keys.
 */
package app.quavaro.rechargeworld.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance_transfer extends Fragment{

    View rootView;
    Button submitButton, defaultTabButton, utilityTabButton;
    CustomLoader loader;
    RelativeLayout snackbarAnchor;
    Dashboard dashboard;
    SharedPreferences preferences;
    EditText mobileInput, amountInput, remarkInput;
    /**
     * Holds the form values captured at the last submit click, which the two request methods read.
     * requestId is set only here and is always sent as "0". transferType starts as "default", and
     * only the tab listeners change it.
     */
    String authKey, userId, tokenNumber, transferType, message, transferTo, requestId="0", amountText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.balance_transfer, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        mobileInput=(EditText)rootView.findViewById(R.id.mobile);
        amountInput=(EditText)rootView.findViewById(R.id.amount);
        remarkInput=(EditText)rootView.findViewById(R.id.remark);
        submitButton=(Button)rootView.findViewById(R.id.submit);
        // Each request shows this loader first. The response and error callbacks cancel it on the
        // paths they handle.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarAnchor = (RelativeLayout) rootView.findViewById(R.id.rl);
        defaultTabButton = (Button)rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button)rootView.findViewById(R.id.utility);
        // The default tab is highlighted on creation so the visible selection matches the initial
        // transferType of "default".
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        transferType = "default";

        // Credentials are read once, when the view is created. Any key that is absent yields null,
        // and that null is what gets sent with later requests.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);

        // The cast requires the host activity to be a Dashboard; any other host throws
        // ClassCastException here.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // The two tab listeners mirror each other. Each highlights its own button, resets the
        // other to white with the "validity" text colour, and sets transferType, so exactly one
        // type is selected at a time.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                transferType="default";
            }
        });

        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                transferType="utility";
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are copied into fields at click time because the request methods take no
                // parameters and read these fields.
                amountText=amountInput.getText().toString();
                message=remarkInput.getText().toString();
                transferTo=mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only the amount is checked, and only for being non-empty. An empty mobile number
                // or remark is still sent.
                if(amountText.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }else{
                    Boolean net = Utils.isNetworkConnectedAvail(getContext());
                    if (net) {
                        // transferType only ever holds "default" or "utility", so exactly one
                        // request path runs. The loader is shown just before it.
                        if(transferType.contentEquals("default")){
                            loader.show();
                            transfer();
                        }else if(transferType.contentEquals("utility")){
                            loader.show();
                            utility_transfer();
                        }
                    }else{
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
        return rootView;
    }


    /**
     * Builds a long Snackbar on snackbarAnchor, hides its built-in text and inserts the custom
     * snackbar_custom view at index 0 carrying the message. Callers inside network callbacks wrap
     * it in try/catch, so any exception it throws there is dropped.
     */
    private void ShowSnackbar(String s){
        Snackbar snackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textview = (TextView) layout.findViewById(R.id.snackbar_text);
        textview.setVisibility(View.INVISIBLE);
        View okView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) okView.findViewById(R.id.image);
        TextView tv = (TextView) okView.findViewById(R.id.tv);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(okView, 0);
        snackbar.show();
    }

    private void transfer() {
        // Body shape is {"Multi": {userId, transferTo, requestId, amount, message, tokenNumber}}.
        // The amount is sent as the raw typed string.
        final JSONObject jsonparam= new JSONObject();
        JSONObject mainObjectrequest = new JSONObject();
        try {
            mainObjectrequest.put("userId", userId);
            mainObjectrequest.put("transferTo", transferTo);
            mainObjectrequest.put("requestId", requestId);
            mainObjectrequest.put("amount", amountText);
            mainObjectrequest.put("message", message);
            mainObjectrequest.put("tokenNumber", tokenNumber);
            jsonparam.put("Multi", mainObjectrequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is built as http + server + "/" + folder + "/" + TransferBalance, all from
        // string resources.
        String url =getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.TransferBalance);
        // POSTs the JSON body with the stored auth key in the "Authentication" header.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonparam)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply is handled only when it carries a "Multi" object. Inside it,
                            // "response" gives the status and "Message" the text to show, and a
                            // missing key throws JSONException into the catch below.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject messageObj = jsonObject.getJSONObject("Multi");
                                String status=messageObj.getString("response");
                                String message = messageObj.getString("Message");
                                // On success both balances are stored as strings and then shown to
                                // two decimals. For example, "1234.5" is parsed to a float and
                                // displayed as "1234.50".
                                if (status.equals("Success")) {
                                    preferences.edit()
                                            .putString("currentBalance",messageObj.getString("currentBalance").toString())
                                            .putString("utilityBalance",messageObj.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(messageObj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(messageObj.getString("utilityBalance").toString())));
                                    // Order matters here: the dashboard fragment is loaded, the
                                    // loader is cancelled and the message is shown, and only then
                                    // is the back stack cleared.
                                    dashboard.load_fragment(new Dashboard_frag_other());
                                    try{
                                        loader.cancel();
                                        ShowSnackbar(message);
                                    }catch (Exception e){
                                    }
                                    dashboard.clearBackstack();
                                }else if(status.equals("Fail")){
                                    try{
                                        loader.cancel();
                                        ShowSnackbar(message);
                                    }catch (Exception e){
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply cancels the loader and shows a generic retry
                            // message.
                            loader.cancel();
                            try{
                                ShowSnackbar("Something went wrong. Please try again.");
                            }catch (Exception ex){
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error the loader is hidden and no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Builds the same request body as transfer() but posts it to the UtilityBalanceTransfer
     * endpoint. On success it stores and displays only utilityBalance, leaving currentBalance
     * untouched.
     */
    private void utility_transfer() {
        final JSONObject jsonparam= new JSONObject();
        JSONObject mainObjectrequest = new JSONObject();
        try {
            mainObjectrequest.put("userId", userId);
            mainObjectrequest.put("transferTo", transferTo);
            mainObjectrequest.put("requestId", requestId);
            mainObjectrequest.put("amount", amountText);
            mainObjectrequest.put("message", message);
            mainObjectrequest.put("tokenNumber", tokenNumber);
            jsonparam.put("Multi", mainObjectrequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceTransfer);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonparam)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject messageObj = jsonObject.getJSONObject("Multi");
                                String status=messageObj.getString("response");
                                String message = messageObj.getString("Message");
                                if (status.equals("Success")) {
                                    // Only the utility balance is stored and refreshed on this
                                    // path.
                                    preferences.edit().putString("utilityBalance",messageObj.getString("utilityBalance").toString()).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(messageObj.getString("utilityBalance").toString())));
                                    dashboard.load_fragment(new Dashboard_frag_other());
                                    try{
                                        loader.cancel();
                                        ShowSnackbar(message);
                                    }catch (Exception e){
                                    }
                                    dashboard.clearBackstack();
                                }else if(status.equals("Fail")){
                                    try{
                                        loader.cancel();
                                        ShowSnackbar(message);
                                    }catch (Exception e){
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            loader.cancel();
                            try{
                                ShowSnackbar("Something went wrong. Please try again.");
                            }catch (Exception ex){
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // The error is logged; otherwise this matches transfer(), which only hides
                        // the loader.
                        Log.d("kjkjkj", String.valueOf(error));
                        loader.cancel();
                    }
                });
    }



}
