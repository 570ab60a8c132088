/*
 * Lets the user revert an amount for a mobile number from either the main or the utility balance.
 * The tab that is selected picks which of two server endpoints receives the request. onCreateView
 * reads the login values from the "Mypreference" store and wires the two tab buttons that set
 * selectedTab. It also wires the submit button, which checks the input, shows the loader and calls
 * revert or utility_revert. Both methods post the same JSON body under "Multi". On a "Success"
 * reply they store the returned balances, refresh the Dashboard's balance views, show the server
 * message and load Dashboard_frag_other with the back stack cleared.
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
 * The submit handler fills amount and mobileNumber just before revert or utility_revert reads them
 * to build the request body. The host activity must be a Dashboard, because getActivity() is cast
 * to it.
 */
public class revert_balance extends Fragment {


    View rootView;
    EditText mobileField,amountField;
    Button submitButton,defaultTab,utilityTab;
    SharedPreferences preferences;
    CustomLoader loader;
    RelativeLayout snackbarParent;
    /**
     * userId, tokenNumber and authKey are read once in onCreateView and are null when the
     * preference key is absent. amount and mobileNumber are overwritten on every submit.
     */
    String userId,tokenNumber,amount,mobileNumber;
    /**
     * selectedTab only ever holds "default" or "utility". presetMobile is set only when the
     * fragment was created with arguments.
     */
    String selectedTab,authKey,presetMobile;
    /**
     * The host activity: it owns the heading, the two balance views, the snackbar parent and
     * fragment navigation used here.
     */
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.revert_balance, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        mobileField = (EditText) rootView.findViewById(R.id.mobile);
        amountField = (EditText) rootView.findViewById(R.id.amount);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        // A full-screen translucent loader. It is shown before each request and cancelled inside
        // that request's callback.
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        snackbarParent = (RelativeLayout)rootView.findViewById(R.id.rl);
        defaultTab = (Button)rootView.findViewById(R.id.defaulttab);
        utilityTab=(Button)rootView.findViewById(R.id.utility);
        // With Android's org.json, a null value passed to put removes the key, so a missing
        // preference leaves that key out of the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        // The default tab starts highlighted so that it matches the initial selectedTab value of
        // "default".
        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));
        selectedTab = "default";

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // Dashboard.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Revert Balance");
        dashboard.heading.setTextSize(16);

        // When arguments are supplied, the mobile number comes from "mob_no" and the field is
        // disabled, so the revert always targets that number.
        if(getArguments()!=null){
            presetMobile = getArguments().getString("mob_no");
            mobileField.setText(presetMobile);
            mobileField.setEnabled(false);
        }
        // Each tab handler swaps the highlight colours between the two buttons. Only selectedTab
        // affects the request; the colours are for display only.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
                selectedTab = "default";
            }
        });
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                selectedTab = "utility";
            }
        });



        // The fields are read at click time and checked in a fixed order: amount first, then
        // mobile, then connectivity. For example, if both fields are empty, only "Please enter
        // some amount." is shown. The checks test length only, so input such as "0" passes.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = amountField.getText().toString();
                mobileNumber = mobileField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                String msg = "";
                if(amount.length() == 0){
                    msg = "Please enter some amount.";
                    ShowSnackbar(msg);
                }else if(mobileNumber.length() == 0){
                    msg = "Please enter mobile number.";
                    ShowSnackbar(msg);
                }else if(Utils.isNetworkConnectedAvail(getContext())){
                    // selectedTab is only ever one of these two values, so exactly one branch
                    // runs. The loader is shown before the call and closed by the callback.
                    if(selectedTab.contentEquals("default")){
                        loader.show();
                        revert();
                    }else if(selectedTab.contentEquals("utility")){
                        loader.show();
                        utility_revert();
                    }

                }else{
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        return rootView;
    }

    /**
     * Shows msg in a long snackbar on the Dashboard's layout. The default text is hidden and a
     * custom view is inserted at index 0. The Dashboard, not this fragment's view or context, is
     * used, so a reply that comes after Back still shows its message.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();


        // Hide the default text; a custom layout is shown instead
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackview = LayoutInflater.from(dashboard).inflate(R.layout.snackbar_custom, null);

        ImageView img = (ImageView)snackview.findViewById(R.id.image);


        TextView tv = (TextView) snackview.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        // Inserting at index 0 places the custom view ahead of the snackbar's own hidden text
        // child.
        snackbarLayout.addView(snackview,0);

        snackbar.show();
    }
    /**
     * Sends the body {"Multi":{"userId":…,"mobileNumber":…,"amount":…,"tokenNumber":…}}. The
     * amount is sent as the typed string, not as a number.
     */
    private void revert(){
        JSONObject mainObject = new JSONObject();
        JSONObject insideObj = new JSONObject();
        try {
            insideObj.put("userId",userId);
            insideObj.put("mobileNumber",mobileNumber);
            insideObj.put("amount",amount);
            insideObj.put("tokenNumber",tokenNumber);

            mainObject.put("Multi",insideObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The URL joins the http and server resources directly, then adds "/" before the folder
        // and "/" before the RevertBalance endpoint. authKey travels in the "Authentication"
        // header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RevertBalance))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The loader is closed before parsing, so it goes away however the reply
                        // turns out.
                        loader.cancel();

                        try {
                            // A reply without a "Multi" object ends here, with nothing shown to
                            // the user.
                            if(response.has("Multi")) {
                                JSONObject main = new JSONObject(response.toString()).getJSONObject("Multi");
                                // getString throws JSONException when "response" or "Message" is
                                // missing. The catch below swallows it, so no message appears.
                                String res = main.getString("response");
                                String msg = main.getString("Message");

                                if (res.equals("Success")) {

                                    // commit() writes synchronously. The balances are stored as
                                    // the strings the server returned, before the views are
                                    // updated.
                                    preferences.edit()
                                          .putString("currentBalance",main.getString("currentBalance").toString())
                                          .putString("utilityBalance",main.getString("utilityBalance").toString())
                                          .commit();
                                   // The balance text is parsed to a float and shown with two
                                   // decimals, so "1234.5" becomes "1234.50". String.format uses
                                   // the default locale, so the decimal separator follows the
                                   // device settings.
                                   dashboard.balance.setText(String.format("%.2f",Float.parseFloat(main.getString("currentBalance").toString())));
                                   dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(main.getString("utilityBalance").toString())));
                                    // Any exception from the snackbar is swallowed here, so the
                                    // success path still completes.
                                    try {
                                   ShowSnackbar(msg);
                                    loader.cancel();
                                    }catch (Exception e){

                                    }
                                   // After the message is shown, the dashboard fragment replaces
                                   // this form and the back stack is cleared, so Back cannot
                                   // return to the submitted form.
                                   dashboard.load_fragment(new Dashboard_frag_other());
                                   dashboard.clearBackstack();


                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }
                                    ShowSnackbar(msg);
                                }
                            }
                        }catch (JSONException e){

                        }
                    }

                    // A network or HTTP error only closes the loader. No message is shown and
                    // anError is not read.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }
    /**
     * Same request body as revert, posted to the UtilityBalanceRevert endpoint instead.
     */
    private void utility_revert(){
        JSONObject mainObject = new JSONObject();
        JSONObject insideObj = new JSONObject();
        try {
            insideObj.put("userId",userId);
            insideObj.put("mobileNumber",mobileNumber);
            insideObj.put("amount",amount);
            insideObj.put("tokenNumber",tokenNumber);

            mainObject.put("Multi",insideObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityBalanceRevert))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        try {
                            if(response.has("Multi")) {
                                JSONObject main = new JSONObject(response.toString()).getJSONObject("Multi");
                                String res = main.getString("response");
                                String msg = main.getString("Message");

                                if (res.equals("Success")) {

                                    // Only utilityBalance is stored and displayed on success.
                                    // currentBalance and dashboard.balance are left unchanged.
                                    preferences.edit()
                                            .putString("utilityBalance",main.getString("utilityBalance").toString())
                                            .commit();

                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(main.getString("utilityBalance").toString())));

                                    try {
                                        ShowSnackbar(msg);
                                        loader.cancel();
                                    }catch (Exception e){

                                    }

                                    // The form is replaced by the dashboard fragment and the back
                                    // stack is cleared, the same as in revert.
                                    dashboard.load_fragment(new Dashboard_frag_other());
                                    dashboard.clearBackstack();


                                } else if (res.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);

                                        loader.cancel();
                                    }catch (Exception e){

                                    }
                                    ShowSnackbar(msg);
                                }
                            }
                        }catch (JSONException e){

                        }
                    }

                    // The error path only closes the loader.
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }
}
