/*
 * Collects a remitter name for the number held in remitter_number.getmobile and posts both, with
 * the session's user id and token, to the RemitterRegistration endpoint inside a "Multi" wrapper.
 * The click handler checks that the name is not empty and that the network is up, then shows the
 * loader; both request callbacks cancel it. The reply's "Multi" object carries the outcome and a
 * "Message" shown as a snackbar. The screen reads the same "Mypreference" keys as remitter_number
 * and writes "remId" back to them.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the remitter whose number remitter_number looked up and did not find. On success it
 * stores the new remitter id as "remId" and opens otp_remitter to validate the remitter.
 */
public class remitter_registration extends Fragment {
    View rootView;
    /**
     * The number being registered, sent by otp_remitter as remitterMobile.
     */
    public static String getmobile;
    EditText mobileField, nameField;
    Button submitButton;
    LinearLayout snackbarParent;
    /**
     * remitterName is read from the name field on each tap, just before validation.
     */
    String tokenNumber, authKey, userId, remitterName;
    SharedPreferences preferences;
    CustomLoader loader;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_registration, container, false);
        mobileField = (EditText) rootView.findViewById(R.id.mobile);
        nameField = (EditText) rootView.findViewById(R.id.name);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        snackbarParent = (LinearLayout) rootView.findViewById(R.id.rl);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Remitter Registration");
        dashboard.heading.setTextSize(16.0f);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The number is the one remitter_number looked up; it is shown but not editable.
        getmobile = remitter_number.getmobile;
        // The number is copied when the view is created, so a later change to
        // remitter_number.getmobile reaches this field only when the view is created again.
        mobileField.setText(getmobile);
        mobileField.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is refused; nothing trims the text, so a name of spaces alone
                // is sent.
                remitterName = nameField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (remitterName.length() == 0) {
                    ShowSnackbar("Please enter remitter name.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown before submit() because submit's callbacks are what
                    // cancel it.
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    private void ShowSnackbar(String message) {
        // This is the same custom snackbar as remitter_number's: the built-in text is hidden and
        // the snackbar_custom view, with the message, is added at index 0.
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

        snackbarLayout.addView(view, 0);
        snackbar.show();
    }

    /**
     * Posts {userId, remitterMobile, remitterName, tokenNumber} to RemitterRegistration. On
     * "Success" the reply's remitterId is stored as "remId" (read by otp_remitter) and otp_remitter
     * is opened; on "Fail" the message is shown.
     */
    private void submit() {
        // The body is {"Multi": {userId, remitterMobile, remitterName, tokenNumber}}; a null
        // preference value drops its key, because JSONObject.put removes null values.
        JSONObject main_obj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("remitterMobile", getmobile);
            obj.put("remitterName", remitterName);
            obj.put("tokenNumber", tokenNumber);
            main_obj.put("Multi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from the same string resources as the lookup, ending in
        // RemitterRegistration instead.
        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterRegistration);
        AndroidNetworking.post(url)
                .addJSONObjectBody(main_obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelling first closes the loader whatever the parse below does.
                        loader.cancel();
                        try {
                            JSONObject main_obj = new JSONObject(response.toString());
                            JSONObject obj = main_obj.getJSONObject("Multi");
                            String result = obj.getString("response");
                            // "Message" is read before the branch, so a reply without it throws
                            // JSONException, and then neither the snackbar nor otp_remitter
                            // follows, even on "Success".
                            String Message = obj.getString("Message");
                            if (result.equals("Success")) {
                                // A missing "remitterId" throws here, before the snackbar.
                                // commit() is synchronous, so the id is stored before otp_remitter
                                // reads it.
                                preferences.edit().putString("remId", obj.getString("remitterId")).commit();
                                try {
                                    // The message is shown just before otp_remitter replaces this
                                    // screen; any exception while building it is caught so that
                                    // the navigation below still runs.
                                    ShowSnackbar(Message);

                                } catch (Exception e) {

                                }
                                // otp_remitter gets no arguments and depends on the "remId" just
                                // committed and on the static getmobile.
                                otp_remitter otp_remitter = new otp_remitter();
                                ((Dashboard) getActivity()).load_fragment(otp_remitter);
                            } else if (result.equals("Fail")) {
                                // On "Fail" the screen stays with the server's message, so the
                                // name can be edited and sent again.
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
                        // An error only closes the loader; no message is shown and the form keeps
                        // what was typed.
                        loader.cancel();
                    }
                });
    }
}
