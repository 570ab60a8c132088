/*
 * Validates a typed mobile number and posts it, with the session's user id and token, to the
 * RemitterDetails endpoint inside a "Multi" wrapper. The reply's "Multi.response" picks the next
 * screen through Dashboard.load_fragment. The static getmobile and Beneficiary_list are the state
 * shared with the next screens, so both are set before a screen opens. The click handler shows a
 * CustomLoader before each request, and both callbacks cancel it.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First money-transfer screen: looks the remitter up by mobile number. A known remitter leads to
 * the beneficiary list, an unknown one to remitter_registration. An outlet that is not registered
 * yet (pref outletId "0") is sent to otp_outletid first.
 */
public class remitter_number extends Fragment {
    View rootView;
    /**
     * The remitter's mobile number, read later by add_beneficiary and remitter_registration.
     */
    public static String getmobile;
    /**
     * Beneficiaries of the current remitter, shown by beneficiary_list. Created here so it is
     * never null.
     */
    public static ArrayList<HashMap<String, String>> Beneficiary_list = new ArrayList<>();
    EditText mobileField;
    Button submitButton;
    LinearLayout snackbarParent;
    /**
     * Session values are read once in onCreateView from the "Mypreference" file; getString returns
     * null for any key that was never stored.
     */
    String tokenNumber, authKey, userId, outletId;
    SharedPreferences preferences;
    /**
     * A full-screen loader shown while a request runs; the success and error callbacks both cancel
     * it.
     */
    CustomLoader loader;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_number, container, false);
        mobileField = (EditText) rootView.findViewById(R.id.mobile);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        snackbarParent = (LinearLayout) rootView.findViewById(R.id.rl);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        // The host must be a Dashboard, or this cast throws ClassCastException; its shared heading
        // view is retitled for this screen.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16.0f);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // These are the same preference file and keys that remitter_registration reads; the auth
        // key is stored under "authoKey", spelled as it stands.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        outletId = preferences.getString("outletId", null);

        // Same outlet check as electricity. otp_outletid comes back here after the outlet is
        // registered.
        if (outletId.contentEquals("0")) {
            // Nothing returns after this branch, so the click listener is still set and the view
            // is still returned while otp_outletid is being loaded.
            Bundle bundle = new Bundle();
            bundle.putString("_from", "moneyTRansfer");
            Fragment fragment = new otp_outletid();
            fragment.setArguments(bundle);
            ((Dashboard) getActivity()).load_fragment(fragment);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is stored in the static field before it is validated, so the screens
                // that read getmobile see the last number tapped, even one refused below.
                getmobile = mobileField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only the length is checked: 9 characters gives the 10-digit message, and 10 or
                // more pass, so an 11-character entry is sent as typed.
                if (getmobile.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (getmobile.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown here and not in getbeneficiarylist, whose callbacks
                    // cancel it, so that method expects show() to have been called.
                    loader.show();
                    getbeneficiarylist();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * Builds a LENGTH_LONG snackbar, hides its built-in text and puts the snackbar_custom layout,
     * with the message in its tv view, in its place; the image view is looked up but left as the
     * layout defines it.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);

        // Index 0 places the custom view before the snackbar's own text and action views.
        snackbarLayout.addView(view, 0);
        snackbar.show();
    }

    /**
     * Looks up the remitter by getmobile, as add_beneficiary.getbeneficiarylist does. On "Success"
     * it stores the remitter id as "remId", refills Beneficiary_list and opens beneficiary_list. On
     * "Fail" it opens remitter_registration.
     */
    private void getbeneficiarylist() {
        // The body is {"Multi": {userId, remitterMobile, tokenNumber}}; Android's JSONObject.put
        // removes a key whose value is null, so a missing preference leaves that key out.
        JSONObject obj1 = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("remitterMobile", getmobile);
            obj.put("tokenNumber", tokenNumber);
            obj1.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is http + server + "/" + folder + "/" + RemitterDetails, all taken from string
        // resources.
        String send = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails);
        // The stored auth key travels in the "Authentication" header, and the reply is parsed as a
        // JSON object for the listener below.
        AndroidNetworking.post(send)
                .addJSONObjectBody(obj1)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled before parsing, so it closes on every reply,
                        // including one that fails to parse.
                        loader.cancel();
                        // The list is emptied on every reply, so after "Fail" or an unparsable
                        // reply it is empty and does not hold the previous remitter's
                        // beneficiaries.
                        Beneficiary_list.clear();
                        try {
                            JSONObject main_obj = new JSONObject(response.toString());
                            JSONObject obj = main_obj.getJSONObject("Multi");
                            // A response other than "Success" or "Fail" leaves this screen as it
                            // is and shows no message.
                            String result = obj.getString("response");

                            if (result.equals("Success")) {

                                JSONObject obj1 = obj.getJSONObject("data");

                                JSONObject remitterJsonObj = obj1.getJSONObject("remitter");
                                String remId = remitterJsonObj.getString("id");
                                // commit() writes synchronously, so "remId" is stored before
                                // beneficiary_list opens.
                                preferences.edit().putString("remId", remId).commit();
                                // A missing "beneficiary" array throws here, after "remId" is
                                // saved; the catch below then ends the handler with the list empty
                                // and no screen opened.
                                JSONArray karr = obj1.getJSONArray("beneficiary");

                                // Each entry becomes a map of eleven string keys. A missing key
                                // throws JSONException and ends the loop with no screen opened.
                                // For example, with three entries where the second lacks "ifsc",
                                // the list keeps only the first map. An empty array opens
                                // beneficiary_list with an empty list.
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
                                    Beneficiary_list.add(hash_map1);
                                }

                                // beneficiary_list gets no arguments and reads the static list,
                                // which is why the list is filled before this line.
                                beneficiary_list beneficiary_list = new beneficiary_list();
                                ((Dashboard) getContext()).load_fragment(beneficiary_list);

                            } else if (result.equals("Fail")) {

                                remitter_registration remitter_registration = new remitter_registration();
                                ((Dashboard) getContext()).load_fragment(remitter_registration);

                            }
                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP error only closes the loader; no message is shown and
                        // the screen stays for another try.
                        loader.cancel();
                    }
                });
    }
}
