/*
 * Collects a mobile number, checks it on the device, and posts it to a server endpoint to start a
 * password reset. On success it opens the otp screen with that number. The submit click validates
 * the input and checks the network, shows the loader, then calls submit(). Only submit()'s
 * asynchronous callbacks dismiss the loader. The number captured at click time is kept in
 * mobileNumber, so the request body and the extra handed to the otp screen come from the same
 * value. Local and server messages both go through ShowSnackbar.
 */
package app.quavaro.rechargeworld.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class Forgot_password extends AppCompatActivity {

    Button submitButton;
    EditText mobileInput;
    /**
     * Set on each submit click and read later by submit() and by the success callback.
     */
    String mobileNumber;
    CustomLoader loader;
    RelativeLayout rootLayout;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Placed after super.onBackPressed() so the animation applies to the closing transition
        // that call starts.
        overridePendingTransition(R.anim.nothing,R.anim.out_from_left);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        mobileInput = (EditText) findViewById(R.id.mobile);
        submitButton = (Button) findViewById(R.id.submit);
        loader = new CustomLoader(this,android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout=(RelativeLayout)findViewById(R.id.rl);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(Forgot_password.this);

                mobileNumber = mobileInput.getText().toString();

                String alertMsg = "";

                // Only the length is checked: any text of 10 or more characters passes, so
                // '12345abcde' or an 11-digit number reaches the server unchanged.
                if(mobileNumber.length() == 0){
                    alertMsg = "Please enter your mobile number.";
                }

                else if(mobileNumber.length() < 10){
                    alertMsg = "Mobile no. should be of 10 digits.";
                }

                else{
                    Boolean internet_available = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if(internet_available){
                        // The loader is shown before the request so it covers the whole round
                        // trip; onResponse and onError both cancel it.
                        loader.show();
                        submit();
                    }
                    else{
                        alertMsg = "No Internet Connection.";
                    }
                }

                // An empty alertMsg means the request was sent, so nothing is shown here; the
                // server's message arrives later through the callback.
                if(!alertMsg.equals("")){
                    ShowSnackbar(alertMsg);
                }

            }
        });

    }
    private void ShowSnackbar(String alertMsg) {
        // Builds a long Snackbar with empty text and hides its built-in text view. INVISIBLE
        // rather than GONE keeps that view's space. It then inserts the snackbar_custom view at
        // index 0 with the message centered in white.
        Snackbar snack =Snackbar.make(rootLayout, "",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout1 = (Snackbar.SnackbarLayout)snack.getView();
        TextView tv1=(TextView)layout1.findViewById(R.id.snackbar_text);
        tv1.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(alertMsg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout1.setPadding(10, 0,0,0);
        layout1.addView(snackview, 0);
        snack.show();
    }
    private void submit() {
        JSONObject data = new JSONObject();
        JSONObject single = new JSONObject();

        try {

            // The request body is {"Multi":{"mobileNumber":...}}, and the reply is read from the
            // same Multi wrapper.
            single.put("mobileNumber", mobileNumber);

            data.put("Multi", single);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is joined from string resources as http + server + "/" + folder + "/" +
        // ForgotPassword.
        final String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ForgotPassword);

        AndroidNetworking.post(url)
                .addJSONObjectBody(data)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();

                        try {
                            // A reply without Multi, or one missing response or Message (caught
                            // below), only dismisses the loader and shows nothing.
                            if (response.has("Multi"))
                            {
                                JSONObject object1 = new JSONObject(response.toString());

                                JSONObject getResposne = object1.getJSONObject("Multi");

                                String status = getResposne.getString("response");
                                final String message = getResposne.getString("Message");

                                // Only the exact strings Success and Fail are handled; any other
                                // status shows no message.
                                if(status.equals("Success")) {
                                            try {
                                                ShowSnackbar(message);
                                            }
                                            catch (Exception e) {

                                            }

                                                // The otp screen receives the number under
                                                // mobile_number. This activity is not finished, so
                                                // back returns here.
                                                Intent i = new Intent(Forgot_password.this, otp.class);
                                                i.putExtra("mobile_number", mobileNumber);
                                                startActivity(i);

                                            overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);

                                } else if(status.equals("Fail")){
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e) {

                                    }
                                }
                            }
                        }
                        catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onError(ANError error) {

                        // Network or HTTP failures only dismiss the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }
}
