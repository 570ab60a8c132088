/*
 * Sends an amount from the user's main or utility balance to another mobile number. The endpoint,
 * TransferBalance or UtilityBalanceTransfer, is chosen by the static request_for value, which the
 * two tab buttons set. onCreateView loads the login values from "Mypreference", fills the fields
 * from optional arguments and wires the submit button. The submit button checks the amount, shows
 * the loader, blocks touches on the window and calls transfer or utility_transfer. Each callback
 * cancels the loader and restores touches before it parses anything. A "Success" reply stores and
 * shows the new balances, loads Dashboard_frag_other and clears the back stack. A "Fail" reply
 * only shows the server message.
 */
package app.quavaro.rechargeworld.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * The submit handler sets amount, remark and mobileNumber just before transfer or utility_transfer
 * reads them. The host activity must be a Dashboard, because of the cast in onCreateView.
 */
public class send_balance extends Fragment {


    View rootView;
    EditText mobileField,amountField,remarkField;
    Button submitButton,defaultTab,utilityTab;
    SharedPreferences preferences;
    CustomLoader loader;
    RelativeLayout snackbarParent;
    /**
     * requestId starts as "0" and is sent as-is unless an argument replaces it. presetAmount
     * pre-fills the amount field from the "amt" argument.
     */
    String userId,tokenNumber,amount,mobileNumber,remark,requestId="0",presetAmount;
    /**
     * Because request_for is static, one value is shared by every instance of this class.
     * onCreateView resets it to "Recharge", so each new view starts on the default tab. The only
     * values it takes are "Recharge" and "Utility".
     */
    public static String request_for;
    /**
     * authKey is read from the "authoKey" preference and sent in the "Authentication" header of
     * both requests.
     */
    String authKey;
    Dashboard dashboard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_bal, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        mobileField = (EditText) rootView.findViewById(R.id.mobile);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        remarkField = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        snackbarParent = (RelativeLayout) rootView.findViewById(R.id.rl);
        defaultTab = (Button)rootView.findViewById(R.id.defaulttab);
        utilityTab=(Button)rootView.findViewById(R.id.utility);
        // The default tab starts highlighted, matching request_for = "Recharge" set just below.
        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));
        request_for = "Recharge";
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Send Balance");
        dashboard.heading.setTextSize(16);

        // With arguments, the target number comes from "mob_no" and its field is locked. The
        // amount from "amt" is pre-filled but stays editable. "req_id" is passed through to the
        // request body.
        if(getArguments()!=null){
            mobileNumber = getArguments().getString("mob_no");
            requestId = getArguments().getString("req_id");
            presetAmount = getArguments().getString("amt");

            // getString returns null for an absent key. For example, arguments holding only
            // "mob_no" and "amt" leave requestId at "0".
            if(requestId == null){
                requestId = "0";
            }
            mobileField.setText(mobileNumber);
            mobileField.setEnabled(false);
            amountField.setText(presetAmount);
        }

        // Each tab handler swaps the highlight colours and sets request_for. Only request_for
        // decides which endpoint is called.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
                request_for = "Recharge";
            }
        });
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                request_for = "Utility";
            }
        });

        // All three fields are read at click time. Only an empty amount is rejected before the
        // connectivity check. An empty remark is sent as "".
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = amountField.getText().toString();
                remark = remarkField.getText().toString();
                mobileNumber = mobileField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                String msg = "";
                if(amount.length() == 0){
                    msg = "Please enter some amount.";
                    ShowSnackbar(msg);
                }
                else if(Utils.isNetworkConnectedAvail(getContext())){
                    // Block touches on the window until the request finishes
                    if(request_for.contentEquals("Recharge")){
                        loader.show();
                        // FLAG_NOT_TOUCHABLE makes the activity window ignore touches, so the form
                        // cannot be submitted again while the request runs. Both callbacks clear
                        // the flag through dashboard.getWindow(), which is the same activity.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        transfer();
                    }

                    else if (request_for.contentEquals("Utility")){
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        utility_transfer();
                    }
                }else{
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }
    /**
     * Anchors the snackbar to this fragment's own layout and inflates the custom view with
     * getContext(). This relies on the fragment still being attached, because getContext() returns
     * null after detach.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();


        // Hide the default text; a custom layout is shown instead
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView img = (ImageView)snackview.findViewById(R.id.image);


        TextView tv = (TextView) snackview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        // Inserting at index 0 puts the custom view ahead of the snackbar's hidden text child.
        snackbarLayout.addView(snackview,0);

        snackbar.show();
    }
    /**
     * Sends the body
     * {"Multi":{"userId","transferTo","requestId","amount","message","tokenNumber"}}. transferTo
     * is the mobile field and message is the remark. All values are sent as strings.
     */
    private void transfer() {




        JSONObject mainObject = new JSONObject();
        JSONObject insideObj = new JSONObject();

        try {
            insideObj.put("userId", userId);
            insideObj.put("transferTo", mobileNumber);
            insideObj.put("requestId",requestId);
            insideObj.put("amount",amount);
            insideObj.put("message",remark);
            insideObj.put("tokenNumber",tokenNumber);

            mainObject.put("Multi", insideObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL joins the http and server resources directly, then adds "/" before the folder
        // and "/" before the TransferBalance endpoint.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.TransferBalance))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // Closing the loader and restoring touches comes first, so the window is
                        // usable again even when the reply lacks "Multi" or fails to parse.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                        try {
                            if(response.has("Multi")) {
                                // getString throws JSONException if "response" or "Message" is
                                // absent. The empty catch below then ends the callback with no
                                // message.
                                JSONObject main = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = main.getString("response");
                                String msg = main.getString("Message");

                                if (res.equals("Success")) {

                                    // commit() stores both balances synchronously, as the strings
                                    // the server returned.
                                    preferences.edit()
                                               .putString("currentBalance",main.getString("currentBalance").toString())
                                               .putString("utilityBalance",main.getString("utilityBalance").toString())
                                               .commit();
                                    // Each balance is parsed to a float and shown with two
                                    // decimals, so "250" becomes "250.00". String.format uses the
                                    // default locale.
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(main.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(main.getString("utilityBalance").toString())));
                                    // The dashboard fragment is loaded before the snackbar. The
                                    // snackbar call is wrapped so that any exception it throws
                                    // still lets clearBackstack run.
                                    dashboard.load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(msg);
                                    }catch (Exception e){

                                    }

                                    dashboard.clearBackstack();


                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }catch (JSONException e){



                        }
                    }

                    // A network or HTTP error only closes the loader and restores touches. No
                    // message is shown.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
    }


    /**
     * Builds the same body as transfer but posts it to the UtilityBalanceTransfer endpoint.
     */
    private void utility_transfer() {




        JSONObject mainObject = new JSONObject();
        JSONObject insideObj = new JSONObject();

        try {
            insideObj.put("userId", userId);
            insideObj.put("transferTo", mobileNumber);
            insideObj.put("requestId",requestId);
            insideObj.put("amount",amount);
            insideObj.put("message",remark);
            insideObj.put("tokenNumber",tokenNumber);

            mainObject.put("Multi", insideObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {


                        loader.cancel();

                        // Touches are restored before parsing, so every reply leaves the window
                        // usable.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        try {
                            if(response.has("Multi")) {
                                JSONObject main = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = main.getString("response");
                                String msg = main.getString("Message");

                                if (res.equals("Success")) {

                                    // Only utilityBalance is stored and displayed. The main
                                    // balance and dashboard.balance are left as they were.
                                    preferences.edit()
                                            .putString("utilityBalance",main.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(main.getString("utilityBalance").toString())));
                                    // The dashboard fragment loads before the guarded snackbar
                                    // call, then clearBackstack runs, in the same order as in
                                    // transfer.
                                    dashboard.load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(msg);
                                    }catch (Exception e){

                                    }

                                    dashboard.clearBackstack();

                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }catch (JSONException e){



                        }
                    }

                    // The error path clears the touch block and closes the loader, and shows no
                    // message.
                    @Override
                    public void onError(ANError anError) {
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        loader.cancel();
                    }
                });
    }
}
