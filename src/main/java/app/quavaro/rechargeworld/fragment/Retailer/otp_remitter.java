/*
 * Runs a remitter-validation OTP screen. The user types the OTP, and submit posts it to the
 * RemitterValidation endpoint with ids from the "Mypreference" store and the mobile number held in
 * remitter_registration.getmobile. Touches stay blocked and the loader stays up from the click
 * until a reply or error arrives. A "Multi" reply with response "Success" loads remitter_number
 * through the Dashboard, and the reply's "Message" is shown in a custom snackbar for Success or
 * Fail.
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

public class otp_remitter extends Fragment {
    View rootView;
    /**
     * userId, tokenNumber, authKey and remitterId are read once in onCreateView and are null when
     * their keys are missing. otp is taken from the input on each click.
     */
    String userId, authKey, otp, tokenNumber,remitterId;
    EditText otpInput;
    SharedPreferences preferences;
    Button submitButton;
    RelativeLayout rootLayout;
    CustomLoader loader;
    /**
     * Cast from the host activity in onCreateView and kept so callbacks can reach the window and
     * fragment loader.
     */
    Dashboard dashboard;

    /**
     * Builds a long snackbar on rootLayout, hides its stock text and inserts the snackbar_custom
     * view at index 0 with centered white text.
     */
    private void ShowSnackbar(String text) {

        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView1 = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView1.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView profilephoto = (ImageView) snackView.findViewById(R.id.image);
        TextView textView = (TextView) snackView.findViewById(R.id.tv);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();

    }

    /**
     * Posts the OTP to RemitterValidation, together with userId, tokenNumber and the remitterId
     * saved as "remId". The caller has blocked touches and shown the loader, so every reply and
     * error undoes both first, through the Dashboard held since onCreateView: the user may have
     * left this screen by then.
     */
    private void submit() {


        // Body shape is {"Multi": {"userId", "remitterId", "remitterMobile", "otp",
        // "tokenNumber"}}. The mobile is read from the static getmobile when submit runs, so it
        // carries whatever that field holds at that moment.
        JSONObject jsonObjectmain = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("remitterId",remitterId);
            jsonObject.put("remitterMobile", remitter_registration.getmobile);
            jsonObject.put("otp", otp);
            jsonObject.put("tokenNumber", tokenNumber);

            jsonObjectmain.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins string resources as http + server + "/" + folder + "/" +
        // RemitterValidation, and authKey goes in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterValidation))
                .addJSONObjectBody(jsonObjectmain)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        try {

                            // A reply without "Multi", or with a response other than Success or
                            // Fail, shows nothing. A missing "response" or "Message" key is
                            // swallowed by the JSONException catch; touches and loader are already
                            // restored.
                            if (response.has("Multi")) {
                                JSONObject multi = new JSONObject(response.toString());
                                JSONObject jsonObject1 = multi.getJSONObject("Multi");
                                final String resopnse_ = jsonObject1.getString("response");
                                final String message = jsonObject1.getString("Message");


                                // On success load remitter_number, then show the message, which
                                // throws once the user has left this screen.
                                if (resopnse_.equals("Success")) {
                                    try {
                                        remitter_number remitter_number = new remitter_number();
                                        dashboard.load_firstfragment(remitter_number);
                                        ShowSnackbar(message);


                                    } catch (Exception e) {

                                    }


                                } else if (resopnse_.equals("Fail")) {
                                    // On Fail the screen stays put so the user can correct the OTP
                                    // and submit again.
                                    try {
                                        ShowSnackbar(message);

                                    } catch (Exception e) {

                                    }
                                }


                            }
                        } catch (JSONException e) {


                        }

                    }

                    // Errors show no message; only the touch block and loader are released.
                    @Override
                    public void onError(ANError error) {

                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();

                    }
                });
    }

    /**
     * Inflates remitter_otp, wires the views and reads the stored credentials. Unlike the outlet
     * OTP screen, no request is sent until submit is clicked.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.remitter_otp, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        dashboard = (Dashboard) getActivity();


        otpInput = (EditText) rootView.findViewById(R.id.otp);
        submitButton = (Button) rootView.findViewById(R.id.submit_login);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        preferences =getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        // remId is read once here, so a value saved after this view is built is not seen by
        // submit.
        remitterId = preferences.getString("remId",null);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otp = otpInput.getText().toString();
                // An empty OTP is rejected locally without any request.
                if (otp.length() == 0) {
                    ShowSnackbar("Please enter otp.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Touches are blocked before the request so a second tap cannot start a
                    // parallel validation; submit's callbacks clear the flag.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });


        return rootView;
    }
}
