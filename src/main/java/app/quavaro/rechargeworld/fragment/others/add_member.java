/*
 * Registers a new user under the logged-in account. It validates name, mobile number, address and
 * pin in a fixed order, then posts them with the stored user id, token and auth key to the
 * AddMember endpoint. The server's message is shown for both "Success" and "Fail". On success the
 * returned balances are saved to "Mypreference", shown on the Dashboard labels, and the app
 * returns to Dashboard_frag_other with a cleared back stack.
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

public class add_member extends Fragment {

    View rootView;
    Button submitButton;
    CustomLoader loader;
    RelativeLayout snackbarAnchor;
    Dashboard dashboard;
    SharedPreferences preferences;
    EditText nameInput, mobileInput, addressInput, pinInput;
    /**
     * companyName holds the text of the name field. These strings are filled at submit time and
     * read by register().
     */
    String authKey, userId, tokenNumber, companyName, mobileNumber, address, pincodeText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_user, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        nameInput=(EditText)rootView.findViewById(R.id.name);
        mobileInput=(EditText)rootView.findViewById(R.id.mobile);
        addressInput=(EditText)rootView.findViewById(R.id.address);
        pinInput=(EditText)rootView.findViewById(R.id.pin);
        submitButton=(Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarAnchor = (RelativeLayout) rootView.findViewById(R.id.rl);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add User");
        dashboard.heading.setTextSize(16);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber=mobileInput.getText().toString();
                companyName=nameInput.getText().toString();
                address=addressInput.getText().toString();
                pincodeText=pinInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order and only the first failure is reported. The mobile number
                // needs at least 10 characters, so 9 is rejected and 11 passes. The pin needs at
                // least 6 characters.
                if(companyName.length()==0){
                    ShowSnackbar("Please enter name.");
                }else if(mobileNumber.length()==0){
                    ShowSnackbar("Please enter mobile number.");
                }else if(mobileNumber.length()<10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else if(address.length()==0){
                    ShowSnackbar("Please enter address.");
                }else if(pincodeText.length()==0){
                    ShowSnackbar("Please enter pin number.");
                }else if(pincodeText.length()<6){
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                }else {
                    Boolean net = Utils.isNetworkConnectedAvail(getContext());
                    if (net) {
                        // The loader is shown before the request; onResponse and onError both
                        // cancel it.
                        loader.show();
                        register();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
        return rootView;
    }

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

    private void register() {
        final JSONObject jsonparam= new JSONObject();
        JSONObject mainObjectrequest = new JSONObject();
        try {
            // Body shape is {"Multi": {userId, companyName, mobileNumber, address, pincode,
            // tokenNumber}}, with every value sent as the typed string.
            mainObjectrequest.put("userId", userId);
            mainObjectrequest.put("companyName", companyName);
            mainObjectrequest.put("mobileNumber", mobileNumber);
            mainObjectrequest.put("address", address);
            mainObjectrequest.put("pincode", pincodeText);
            mainObjectrequest.put("tokenNumber", tokenNumber);
            jsonparam.put("Multi", mainObjectrequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddMember);
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonparam)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before parsing, so any reply hides it, including
                        // one without "Multi" or one with a malformed body.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject messageObj = jsonObject.getJSONObject("Multi");
                                String status=messageObj.getString("response");
                                String message = messageObj.getString("Message");
                                // A status other than "Success" or "Fail" ends handling with no
                                // message.
                                if(!status.equals("Success") && !status.equals("Fail")){
                                    return;
                                }
                                // Both success and failure show the server's message
                                try{
                                    ShowSnackbar(message);
                                }catch (Exception e){
                                }
                                if (status.equals("Success")) {
                                    // Adding a user returns updated balances, which are stored and
                                    // then shown to two decimals, for example "50" as "50.00".
                                    preferences.edit()
                                            .putString("currentBalance",messageObj.getString("currentBalance").toString())
                                            .putString("utilityBalance",messageObj.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(messageObj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(messageObj.getString("utilityBalance").toString())));
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard)getContext()).clearBackstack();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error only the loader is hidden.
                        loader.cancel();
                    }
                });
    }



}
