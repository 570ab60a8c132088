/*
 * Signs a user in against a server endpoint and saves the returned session and account data to the
 * Mypreference shared preferences. For retailers it also writes the operator list to the local DB,
 * then opens the Dashboard. onCreate wires the views, restores remembered credentials and sets
 * listeners for Remember me, login, forgot password, sign up and SMS recharge. A login click
 * validates the input, then App_Login posts the credentials with the device id. Its response
 * callback dismisses the loader, writes the preferences and navigates. The phone and password
 * fields are shared by the click handler, the checkbox listener and the callback, so each reads
 * whatever was captured last.
 */
package app.quavaro.rechargeworld.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Activity.SMS_recharge;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.DB;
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

public class Login extends AppCompatActivity {

    Button loginButton;
    Button signupButton;
    CheckBox rememberMeCheckBox;
    /**
     * phone and password are recaptured on each login click and each tick; savedPhone and
     * savedPassword hold only what was remembered at startup.
     */
    String phone, password,savedPassword,savedPhone,rememberFlag,deviceId;
    EditText usernameInput,passwordInput;
    CustomLoader loader;
    SharedPreferences preferences;
    DB database;
    TextView forgotPasswordLink;
    RelativeLayout rootLayout;
    LinearLayout smsRechargeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Initialises the networking library before any request from this screen is built.
        AndroidNetworking.initialize(getApplicationContext());

        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");
        database = new DB(Login.this);

        forgotPasswordLink = (TextView) findViewById(R.id.forgot_pswd);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.remember_me);
        signupButton = (Button) findViewById(R.id.signup);
        loginButton = (Button) findViewById(R.id.submit_login);
        usernameInput = (EditText) findViewById(R.id.Username);
        passwordInput = (EditText) findViewById(R.id.pswd);
        rootLayout=(RelativeLayout)findViewById(R.id.rl);
        smsRechargeLayout = (LinearLayout)findViewById(R.id.Sms_Recharge);

        loader = new CustomLoader(Login.this,android.R.style.Theme_Translucent_NoTitleBar);

        // Read once here and sent with every login request from this screen.
        deviceId = Utils.getDeviceID(getApplicationContext());

        rememberFlag = "No";

       preferences = getApplicationContext().getSharedPreferences("Mypreference", getApplicationContext().MODE_PRIVATE);
        savedPhone = preferences.getString("phone",null);
        savedPassword = preferences.getString("pass",null);
        // A missing isRemember key yields an empty string, so a first launch takes the unchecked
        // path.
        rememberFlag = preferences.getString("isRemember","");

        // Only the exact value Yes restores the fields. Each cursor is moved to the end so typing
        // appends to the restored text.
        if(rememberFlag.contentEquals("Yes")){
            rememberMeCheckBox.setChecked(true);
            usernameInput.setText(savedPhone);
            passwordInput.setText(savedPassword);

            usernameInput.setSelection(usernameInput.getText().length());
            passwordInput.setSelection(passwordInput.getText().length());
        }

        rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){
                    // Ticking saves whatever is in the fields at that moment, even empty text, and
                    // a later successful login overwrites phone and pass with the credentials that
                    // worked.
                    phone = usernameInput.getText().toString();
                    password = passwordInput.getText().toString();

                    preferences.edit().putString("phone",phone).putString("pass",password).putString("isRemember","Yes").commit();
                }

                if (!isChecked){
                    // Writing null for phone and pass removes those keys from SharedPreferences,
                    // so the next startup restores nothing.
                    preferences.edit().putString("phone",null).putString("pass",null).putString("isRemember","No").commit();
                }

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onClick(View view) {
                Utils.hideSoftKeyboard(Login.this);
                String alertMsg = "";

                phone = usernameInput.getText().toString();
                password = passwordInput.getText().toString();

                // Checks run in order and the first failure wins: with both fields empty, only the
                // phone message appears. Length is the only phone rule, so any text of 10 or more
                // characters passes.
                if (phone.length() == 0){
                    alertMsg ="Please enter Mobile number.";
                }
                else if(phone.length()<10){
                    alertMsg = "Phone no. should be of 10 digits.";
                }
                else if(password.length() == 0){
                    alertMsg = "Please enter password.";
                }
                else{
                    Boolean internet_available = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if(internet_available){

                           // This only queues the request; its callback runs later, so showing the
                           // loader afterwards still covers the wait.
                           App_Login();
                            loader.show();

                    }
                    else {
                        alertMsg = "No Internet Connection.";
                    }
                }

                if(!alertMsg.equals("")){
                    ShowSnackbar(alertMsg);
                }

            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot_password, Sign_up and SMS_recharge are opened on top of this screen
                // without finishing it, so back returns here.
                Intent i = new Intent(Login.this, Forgot_password.class);
                startActivity(i);
            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this,Sign_up.class);
                startActivity(i);
            }
        });
        smsRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this,SMS_recharge.class);
                startActivity(i);
            }
        });


    }
    private void App_Login() {
        JSONObject data = new JSONObject();
        JSONObject single = new JSONObject();

        try {
            // The body is {"Multi":{"mobileNumber","password","deviceId"}}, sent as JSON in a
            // POST.
            single.put("mobileNumber", phone);
            single.put("password", password);
            single.put("deviceId", deviceId);

            data.put("Multi", single);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is joined from string resources as http + server + "/" + folder + "/" +
        // AppLogin.
        final String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AppLogin);

        AndroidNetworking.post(url)
                .addJSONObjectBody(data)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try {
                            if (response.has("Multi"))
                            {
                                // The reply is parsed again from its text into a separate object
                                // before Multi is read.
                                JSONObject object1 = new JSONObject(response.toString());

                                JSONObject getResposne = object1.getJSONObject("Multi");

                                String status = getResposne.getString("response");

                                // Each getString or getJSONArray below throws JSONException if its
                                // key is missing, which jumps to the catch that shows the generic
                                // error. The preference commit comes after all reads, so no
                                // session data is saved in that case.
                                if(status.contentEquals("Success")) {
                                    String userId = getResposne.getString("userId");
                                    String authoKey = getResposne.getString("authoKey");
                                    String outletId = getResposne.getString("outletId");
                                    String tokenNumber = getResposne.getString("tokenNumber");
                                    String currentBalance = getResposne.getString("currentBalance");
                                    String utilityBalance = getResposne.getString("utilityBalance");
                                    String companyName = getResposne.getString("companyName");
                                    String parentId = getResposne.getString("parentId");
                                    final String userType = getResposne.getString("userType");

                                    // Only Retailer users get operators stored; other user types
                                    // skip straight to the bank, account and holiday arrays, which
                                    // every Success reply must carry.
                                    if(userType.contentEquals("Retailer")){

                                        JSONArray operatorArray = getResposne.getJSONArray("operator");

                                        for(int i = 0; i< operatorArray.length(); i++)
                                        {
                                            JSONObject operatorObject = operatorArray.getJSONObject(i);
                                            HashMap<String, String> operatorData = new HashMap<String, String>();
                                            operatorData.put("operatorId", operatorObject.getString("operatorId"));
                                            operatorData.put("operatorName", operatorObject.getString("operatorName"));
                                            operatorData.put("instantPayCode", operatorObject.getString("instantPayCode"));
                                            operatorData.put("serviceName", operatorObject.getString("serviceName"));
                                            operatorData.put("imgUrl", operatorObject.getString("imgUrl"));
                                            operatorData.put("operatorCode", operatorObject.getString("planCode"));

                                            // Each operator goes to the operator table through
                                            // autoInsertUpdate with a where clause on operatorId.
                                            // sqlEscapeString quotes the id, so O'1 becomes 'O''1'
                                            // and cannot break the clause. The server's planCode
                                            // is stored under operatorCode.
                                            database.autoInsertUpdate("operator", operatorData, DB.Table.Name.operatorId + " = " + DatabaseUtils.sqlEscapeString(operatorObject.getString("operatorId")), null);
                                        }
                                    }

                                     // These reads come after the operator writes above, so a
                                     // reply missing one of these arrays still leaves its
                                     // operators saved in the DB.
                                     JSONArray bankArray = getResposne.getJSONArray("bank");
                                     JSONArray accountArray = getResposne.getJSONArray("account");
                                     JSONArray holidayArray = getResposne.getJSONArray("holiday");

                                    // The three arrays are stored as JSON text and must be parsed
                                    // back by whoever reads them. commit() writes synchronously,
                                    // so everything is stored before the Dashboard starts.
                                    preferences.edit()
                                            .putString("userId", userId)
                                            .putString("authoKey", authoKey)
                                            .putString("tokenNumber", tokenNumber)
                                            .putString("currentBalance", currentBalance)
                                            .putString("outletId", outletId)
                                            .putString("utilityBalance", utilityBalance)
                                            .putString("companyName", companyName)
                                            .putString("parentId", parentId)
                                            .putString("userType", userType)
                                            .putString("false", "true")
                                            .putString("bank_array",bankArray.toString())
                                            .putString("holiday_array",holidayArray.toString())
                                            .putString("acc_array",accountArray.toString()).commit();
                                    // A ticked Remember me keeps the details that logged in, typed before or after the tick.
                                    if (rememberMeCheckBox.isChecked()) {
                                        preferences.edit().putString("phone", phone).putString("pass", password).commit();
                                    }

                                    loader.cancel();
                                    Intent dachboard = new Intent(Login.this, Dashboard.class);
                                    // The Dashboard is started only after the preferences above
                                    // are committed.
                                    startActivity(dachboard);
                                    // finish() removes the login screen, so back from the
                                    // Dashboard does not return here.
                                    finish();
                                } else if(status.contentEquals("Fail")){

                                    loader.cancel();

                                    // Only the Fail branch reads Message, so a Success reply does
                                    // not need one.
                                    final String message = getResposne.getString("Message");

                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e) {

                                    }
                                }
                            }
                        }
                        catch (JSONException e) {
                            // Missing or mistyped fields in the reply land here: the loader is
                            // dismissed and a generic retry message is shown.
                            loader.cancel();
                            ShowSnackbar("Something went wrong. Please try again.");
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Transport or HTTP errors only dismiss the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }
    private void ShowSnackbar(String alertMsg) {
        // Hides the Snackbar's default text and inserts snackbar_custom at index 0, showing the
        // message centered in white.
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
}
