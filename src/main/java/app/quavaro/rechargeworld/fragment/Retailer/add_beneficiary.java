/*
 * Registers a bank beneficiary for the current remitter, then refreshes the beneficiary list.
 * Credentials and the remitter id come from the "Mypreference" SharedPreferences. A submit click
 * checks the fields in order and confirms a network connection, then shows the loader and has
 * submit post a JSON body wrapped under "Multi", with the Authentication header. A "Success" reply
 * shows the server message and calls getbeneficiarylist, which fetches the remitter details by
 * remitter_number.getmobile. It then refills the static remitter_number.Beneficiary_list, stores
 * the returned remitter id, and loads beneficiary_list; a "Fail" there loads remitter_registration
 * instead. All messages go through ShowSnackbar.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class add_beneficiary extends Fragment {
    View rootView;
    Button submitButton;
    EditText mobileField, accountField, ifscField,beneficiaryNameField;
    /**
     * The form values are copied from the fields on each submit click and then read by submit.
     * Credential values are null when the matching preference was never stored, and org.json's put
     * with a null value leaves that key out of the request.
     */
    String tokenNumber, authKey, userId, remitterId,beneficiaryName,mobileNumber,ifscCode,accountNumber;
    LinearLayout snackbarParent, touchLayout;
    SharedPreferences preferences;
    CustomLoader loader;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_beneficiary, container, false);
        beneficiaryNameField = (EditText) rootView.findViewById(R.id.bname);
        mobileField = (EditText) rootView.findViewById(R.id.mobile);
        accountField = (EditText) rootView.findViewById(R.id.acc);
        ifscField = (EditText) rootView.findViewById(R.id.ifsc);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        snackbarParent = (LinearLayout) rootView.findViewById(R.id.rl);
        touchLayout = (LinearLayout) rootView.findViewById(R.id.ll);


        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Beneficiary");
        dashboard.heading.setTextSize(16.0f);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // The keys must match the ones written elsewhere in the app. remitterId is read only here,
        // so the remId that getbeneficiarylist later stores is not reflected in this field.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);


        // Returning true consumes the touch, so a touch on this background only dismisses the
        // keyboard.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beneficiaryName = beneficiaryNameField.getText().toString();
                mobileNumber = mobileField.getText().toString();
                accountNumber = accountField.getText().toString();
                ifscCode = ifscField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                // The first failing check decides the message. For example, name "A", mobile
                // "98765" and an empty account number give "Please enter account number.", because
                // that emptiness check comes before the mobile length check. The mobile check is
                // only a minimum length, so 11 digits pass.
                if (beneficiaryName.length() == 0) {
                    ShowSnackbar("Please enter beneficiary name.");
                } else if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (accountNumber.length() == 0) {
                    ShowSnackbar("Please enter account number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (accountNumber.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (ifscCode.length() == 0) {
                    ShowSnackbar("Please enter IFSC.");
                } else {
                    // The loader is shown before the request and is cancelled at the start of both
                    // onResponse and onError.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });


        return rootView;
    }
    /**
     * Builds {"Multi":{userId, remitterId, beneficiaryName, mobileNumber, ifsc, accountNumber,
     * tokenNumber}}. A JSONException is only printed, and the request is still sent with the keys
     * added so far.
     */
    private void submit() {
        JSONObject main_obj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("remitterId", remitterId);
            obj.put("beneficiaryName", beneficiaryName);
            obj.put("mobileNumber", mobileNumber);
            obj.put("ifsc", ifscCode);
            obj.put("accountNumber", accountNumber);
            obj.put("tokenNumber", tokenNumber);
            main_obj.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the http, server and folder resources joined with "/" before the
        // BeneficiaryRegistration path.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BeneficiaryRegistration);
        AndroidNetworking.post(url)
                .addJSONObjectBody(main_obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loader.cancel();
                        // Both "response" and "Message" are required inside "Multi"; if either is
                        // missing, the JSONException is swallowed and no message is shown. A
                        // result that is neither "Success" nor "Fail" also shows nothing.
                        try {
                            JSONObject main_obj = new JSONObject(response.toString());
                            JSONObject obj = main_obj.getJSONObject("Multi");
                            String result = obj.getString("response");
                            String Message = obj.getString("Message");
                            if (result.equals("Success")) {
                                try {
                                    ShowSnackbar(Message);

                                } catch (Exception e) {

                                }

                                // Runs after the success message is queued, so the message can
                                // appear while the list refresh is under way.
                                getbeneficiarylist();
                            } else if (result.equals("Fail")) {
                                try {
                                    ShowSnackbar(Message);

                                } catch (Exception e) {

                                }

                            }

                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP error only dismisses the loader; the user sees no
                        // message.
                        loader.cancel();
                    }
                });
    }
    /**
     * Anchors a LENGTH_LONG snackbar on snackbarParent, hides its built-in text and inserts the
     * custom snackbar_custom view at index 0, so the message appears in the custom layout.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with a null parent drops the layout parameters declared on the custom layout's
        // root element.
        View view = layoutInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // Padding is given in pixels, with 10 on the left only.
        snackbarLayout.setPadding(10, 0, 0, 0);

        snackbarLayout.addView(view, 0);
        snackbar.show();
    }
    /**
     * Posts userId, the static remitter_number.getmobile as remitterMobile, and tokenNumber,
     * wrapped under "Multi", to the RemitterDetails endpoint. It does not show the loader again.
     */
    private void getbeneficiarylist() {
        JSONObject obj1 = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("remitterMobile", remitter_number.getmobile);
            obj.put("tokenNumber", tokenNumber);
            obj1.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read through the Dashboard: the user may have left this screen when the registration's
        // reply calls this.
        String send = dashboard.getString(R.string.http) + dashboard.getString(R.string.server) + "/" + dashboard.getString(R.string.folder) + "/" + dashboard.getString(R.string.RemitterDetails);
        AndroidNetworking.post(send)
                .addJSONObjectBody(obj1)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        loader.cancel();
                        // The shared list is emptied before parsing, so a later "Fail" or parse
                        // error leaves it empty.
                        if (remitter_number.Beneficiary_list != null) {
                            remitter_number.Beneficiary_list.clear();
                        }
                        try {
                            JSONObject main_obj = new JSONObject(response.toString());
                            JSONObject obj = main_obj.getJSONObject("Multi");
                            String result = obj.getString("response");

                            if (result.equals("Success")) {

                                JSONObject obj1 = obj.getJSONObject("data");

                                JSONObject remitterJsonObj = obj1.getJSONObject("remitter");
                                String remId = remitterJsonObj.getString("id");
                                // Writes the server's remitter id with commit, so it is on disk
                                // before the loop runs. Later screens that read "remId" from
                                // preferences see the new value.
                                preferences.edit().putString("remId", remId).commit();
                                JSONArray karr = obj1.getJSONArray("beneficiary");

                                // Each beneficiary becomes a map with 11 string keys, and all of
                                // them are required. If item 2 of 3 lacks "imps", getString
                                // throws, the list keeps only item 1, and no fragment is loaded.
                                for (int j = 0; j < karr.length(); j++) {

                                    JSONObject resobj = karr.getJSONObject(j);
                                    HashMap<String, String> hash_map1 = new HashMap<>();
                                    hash_map1.put("id", resobj.getString("id"));
                                    hash_map1.put("name", resobj.getString("name"));
                                    hash_map1.put("mobile", resobj.getString("mobile"));
                                    hash_map1.put("account", resobj.getString("account"));
                                    hash_map1.put("bank", resobj.getString("bank"));
                                    hash_map1.put("status", resobj.getString("status"));
                                    hash_map1.put("last_success_date", resobj.getString("last_success_date"));
                                    hash_map1.put("last_success_name", resobj.getString("last_success_name"));
                                    hash_map1.put("last_success_imps", resobj.getString("last_success_imps"));
                                    hash_map1.put("ifsc", resobj.getString("ifsc"));
                                    hash_map1.put("imps", resobj.getString("imps"));
                                    remitter_number.Beneficiary_list.add(hash_map1);
                                }


                                // The Dashboard held since onCreateView loads it, even when the
                                // user has left this screen before the response arrives.
                                beneficiary_list beneficiary_list=new beneficiary_list();
                                dashboard.load_fragment(beneficiary_list);


                            } else if (result.equals("Fail")) {

                                // A "Fail" for the remitter lookup sends the user to remitter
                                // registration instead of the list.
                                remitter_registration remitter_registration=new remitter_registration();
                                dashboard.load_fragment(remitter_registration);

                            }
                        } catch (JSONException e) {

                        }


                    }

                    @Override
                    public void onError(ANError anError) {
                        // As with registration, a failed request only dismisses the loader.
                        loader.cancel();
                    }
                });
    }
}
