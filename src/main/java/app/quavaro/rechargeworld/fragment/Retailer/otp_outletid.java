/*
 * Runs an outlet-registration OTP screen. When the view is built it reads the user's ids and key
 * from the "Mypreference" store and at once asks the OutletOtp endpoint to send an OTP, and the
 * resend icon repeats that request. Submit posts the typed OTP to OutletRegister. On success it
 * saves the returned outletId, and the "_from" argument picks the next fragment, loaded through
 * the Dashboard. Both requests wrap their fields in a "Multi" object and carry authKey in an
 * "Authentication" header. Each expects a "Multi" reply whose "response" is "Success" or "Fail"
 * and whose "Message" is shown in a custom snackbar.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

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

public class otp_outletid extends Fragment {

    View rootView;
    /**
     * userId, tokenNumber and authKey are read once in onCreateView and are null when their keys
     * are absent. otp is refreshed from the input on each submit click. source is the "_from"
     * argument and decides where a successful registration leads.
     */
    String userId, authKey, otp, tokenNumber,source;
    EditText otpInput;
    SharedPreferences preferences;
    Button submitButton;
    RelativeLayout rootLayout;
    ImageView resendView;
    /**
     * One loader is shared by both requests; the callback of whichever request finishes cancels
     * it.
     */
    CustomLoader loader;
    /**
     * The host activity, cast once in onCreateView; submit's callbacks use it to clear the touch
     * block and to swap fragments.
     */
    Dashboard dashboard;

    /**
     * Shows text in a long snackbar anchored to rootLayout. It hides the stock text view and
     * inserts the inflated snackbar_custom view at index 0, ahead of the stock content, with the
     * text centered and white.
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
     * Asks OutletOtp to send an OTP for userId and tokenNumber, then shows the server's Message
     * for both Success and Fail. It never sets the touch block, so its callbacks only have the
     * loader to undo.
     */
    private void getotp() {


        // Body shape is {"Multi": {"userId": ..., "tokenNumber": ...}}; org.json drops a key whose
        // value is null, so a missing preference leaves that key out.
        JSONObject jsonObjectmain = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("tokenNumber", tokenNumber);


            jsonObjectmain.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins string resources as http + server + "/" + folder + "/" + OutletOtp; submit
        // builds its URL the same way with OutletRegister.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OutletOtp))
                .addJSONObjectBody(jsonObjectmain)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Closes the loader that Resend shows, whatever the reply holds.
                        loader.cancel();
                        try {

                            // Nothing is shown for a reply without a "Multi" object, or for a
                            // response other than Success or Fail. A missing "response" or
                            // "Message" key throws a JSONException that the outer catch swallows.
                            if (response.has("Multi")) {
                                // The reply is re-parsed from its string form before the inner
                                // object is taken.
                                JSONObject multi = new JSONObject(response.toString());
                                JSONObject jsonObject1 = multi.getJSONObject("Multi");
                                final String resopnse_ = jsonObject1.getString("response");
                                final String message = jsonObject1.getString("Message");


                                // Both outcomes only display the server's message, and each
                                // snackbar call is wrapped so a failure to show it stays inside
                                // the callback.
                                if (resopnse_.equals("Success")) {
                                    try {

                                        ShowSnackbar(message);

                                    } catch (Exception e) {

                                    }


                                } else if (resopnse_.equals("Fail")) {

                                    try {
                                        ShowSnackbar(message);

                                    } catch (Exception e) {

                                    }
                                }


                            }
                        } catch (JSONException e) {


                        }

                    }

                    @Override
                    public void onError(ANError error) {

                        // On a network or HTTP failure the loader is cancelled and a generic retry
                        // message replaces the server's text.
                        loader.cancel();
                        try {
                            ShowSnackbar("Something went wrong. Please try again.");

                        } catch (Exception e) {

                        }
                    }
                });
    }
    /**
     * Sends the typed OTP to the OutletRegister endpoint. The click handler has already blocked
     * touches and shown the loader, so every reply and error first clears FLAG_NOT_TOUCHABLE and
     * cancels the loader, through the Dashboard held since onCreateView: the user may have left
     * this screen by then.
     */
    private void submit() {


        // Uses the same "Multi" body as getotp, plus the otp captured by the click handler.
        JSONObject jsonObjectmain = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("otp", otp);
            jsonObject.put("tokenNumber", tokenNumber);

            jsonObjectmain.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OutletRegister))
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

                            if (response.has("Multi")) {
                                JSONObject multi = new JSONObject(response.toString());
                                JSONObject jsonObject1 = multi.getJSONObject("Multi");
                                final String resopnse_ = jsonObject1.getString("response");
                                final String message = jsonObject1.getString("Message");


                                if (resopnse_.equals("Success")) {
                                    try {
                                        // The outletId is written with commit(), which stores it
                                        // synchronously, before any next fragment is loaded. A
                                        // reply without outletId throws here, so nothing is saved,
                                        // no screen changes and no message appears.
                                        String outletid = jsonObject1.getString("outletId");
                                        preferences.edit().putString("outletId",outletid).commit();

                                        // source picks the next screen: "electricity" loads
                                        // electricity and "moneyTRansfer" (exact case) loads
                                        // remitter_number. Any other value stays here with only
                                        // the message. A null source throws and the catch swallows
                                        // it.
                                        if (source.contentEquals("electricity")){
                                            electricity electricity = new electricity();
                                            dashboard.load_firstfragment(electricity);
                                        }else if ((source.contentEquals("moneyTRansfer"))){
                                            remitter_number remitter_number =new remitter_number();
                                            dashboard.load_firstfragment(remitter_number);
                                        }
                                        // Shown last: it throws once the user has left this screen.
                                        ShowSnackbar(message);


                                    } catch (Exception e) {

                                    }


                                } else if (resopnse_.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);

                                    } catch (Exception e) {

                                    }
                                }


                            }
                        } catch (JSONException e) {


                        }

                    }

                    @Override
                    public void onError(ANError error) {

                        // Errors are only logged; unlike getotp, no message is shown, and the
                        // touch block and loader are simply released.
                        Log.d("kokko",String.valueOf(error));
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();

                    }
                });
    }

    /**
     * Inflates outlet_otp, wires the views, loads the stored credentials, fires the first OTP
     * request and sets up the submit and resend handlers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.outlet_otp, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        dashboard = (Dashboard) getActivity();


        otpInput = (EditText) rootView.findViewById(R.id.otp);
        submitButton = (Button) rootView.findViewById(R.id.submit_login);
        resendView =(ImageView) rootView.findViewById(R.id.resend);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // All three values come from the private "Mypreference" store; the auth key is stored
        // under "authoKey".
        preferences =getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);

        // The first OTP request goes out as soon as the view is built, before source is read and
        // without the loader being shown.
        getotp();

        // The fragment must be created with a "_from" argument; it is only consulted after a
        // successful submit.
        source = getArguments().getString("_from");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otp = otpInput.getText().toString();
                // An empty field is rejected locally and no request is sent.
                if (otp.length() == 0) {
                    ShowSnackbar("Please enter otp.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // FLAG_NOT_TOUCHABLE is set before the request so the button cannot be pressed
                    // again while the call is in flight.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend shows the loader but does not block touches, so a resend reply only has
                // to cancel the loader.
                loader.show();
                getotp();

            }
        });

        return rootView;
    }
}
