/*
 * Lets a user set a new password by typing it twice along with an OTP, checking the fields locally
 * and then posting them with the mobile number passed in the launching intent. onCreate binds the
 * views and reads that number, and the submit click fills the string fields and validates them. If
 * a network is available, the click shows the loader and calls create_password. The response
 * callback hides the loader, shows the server's message through ShowSnackbar and opens Login on
 * "Success", or opens Forgot_password on "Fail" when otpAttempt is "3".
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

public class otp extends AppCompatActivity {

    EditText passwordInput, passwordConfirmInput, otpInput;
    Button submitButton;
    /**
     * Filled from the inputs on each submit click, except mobileNumber, which is set once in
     * onCreate; create_password reads them when it runs.
     */
    String password, passwordConfirm, otpCode, mobileNumber;
    CustomLoader loader;
    RelativeLayout rootLayout;

    /**
     * Builds a Snackbar with empty text and hides its built-in text view, so the only visible text
     * is the custom layout's. Needs rootLayout, which onCreate assigns.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar
                .make(rootLayout, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        // Configure the view
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textView = (TextView) snackView.findViewById(R.id.tv);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);

        // Index 0 places the custom view ahead of the Snackbar's own children.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    private void create_password() {
        // The request body nests the fields under one key, giving
        // {"Multi":{"password":…,"mobileNumber":…,"otp":…}}.
        JSONObject multiple_body = new JSONObject(),jsonBody = new JSONObject();
        try {
            jsonBody.put("password",password);
            jsonBody.put("mobileNumber",mobileNumber);
            jsonBody.put("otp",otpCode);
            // If a put throws, the trace is printed and the request is still sent with whatever
            // was added.
            multiple_body.put("Multi", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins four string resources as http + server + "/" + folder + "/" +
        // CreatePassword.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.CreatePassword))
                .addJSONObjectBody(multiple_body)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The submit click shows the loader before this call, so each callback
                        // dismisses it first.
                        loader.cancel();
                        try {
                            // A response without a "Multi" key is ignored and no message is shown.
                            if(response.has("Multi")){
                                JSONObject multi = new JSONObject(response.toString());
                                JSONObject get_u_details = multi.getJSONObject("Multi");

                                // The value is matched exactly, so anything other than "Success"
                                // or "Fail" leads to no message and no navigation.
                                String pass_success=get_u_details.getString("response");
                                if(pass_success.equals("Success")){
                                    String msgs = get_u_details.getString("Message");
                                    try {
                                        ShowSnackbar(msgs);
                                    }catch (Exception e){}
                                    // This activity is not finished here, so it stays on the back
                                    // stack under Login.
                                    startActivity(new Intent(otp.this, Login.class));
                                }else if(pass_success.equals("Fail")){
                                    String msgs = get_u_details.getString("Message");
                                    try {
                                        ShowSnackbar(msgs);
                                    }catch (Exception e){}
                                    // otpAttempt is compared as a string. If the key is missing,
                                    // getString throws a JSONException that the outer catch
                                    // absorbs, after the message has already been shown.
                                    if(get_u_details.getString("otpAttempt").contentEquals("3")){
                                        startActivity(new Intent(otp.this, Forgot_password.class));
                                    }
                                }

                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error, only the loader is dismissed.
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing,
                R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // The entry animation slides this screen in from the right, and onBackPressed uses
        // out_from_left when it leaves.
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);

        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        passwordInput = (EditText) findViewById(R.id.password);
        passwordConfirmInput = (EditText) findViewById(R.id.password_confirm);
        otpInput = (EditText) findViewById(R.id.otp);
        submitButton = (Button) findViewById(R.id.submit);
        loader=new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout=(RelativeLayout)findViewById(R.id.rl);
        // This is null if the launching intent had no "mobile_number" extra.
        mobileNumber=getIntent().getStringExtra("mobile_number");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password=passwordInput.getText().toString();
                passwordConfirm=passwordConfirmInput.getText().toString();
                otpCode=otpInput.getText().toString();
                Utils.hideSoftKeyboard(otp.this);
                // The checks run in order, and only the first failure is shown. For example,
                // password "abc" with confirm "abd" shows the mismatch message, and the OTP is
                // never checked.
                if(password.length()==0){
                    ShowSnackbar("Please enter password.");
                }else if(passwordConfirm.length()==0){
                    ShowSnackbar("Please enter password again.");
                }else if(!password.contentEquals(passwordConfirm)){
                    ShowSnackbar("Password do not matched.");
                }else if(otpCode.length()==0){
                    ShowSnackbar("Please enter OTP.");
                }else{
                    // Connectivity is checked before the loader is shown, so with no network the
                    // loader never appears and only the snackbar is shown.
                    if (Utils.isNetworkConnectedAvail(getApplicationContext())) {
                        loader.show();
                        create_password();

                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
    }
}
