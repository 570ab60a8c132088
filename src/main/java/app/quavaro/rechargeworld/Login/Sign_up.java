/*
 * Registers a new account. The user picks a user type and a commission type from two
 * resource-backed spinners and enters a name, a mobile number and a password twice. The form is
 * validated on the device before signup() posts it to the server. The spinner listeners keep the
 * chosen user type text and both chosen positions in fields that the submit click and signup()
 * read later. The loader shown on submit is dismissed in both callbacks; on success the server's
 * message is shown and the Login screen opens.
 */
package app.quavaro.rechargeworld.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

public class Sign_up extends AppCompatActivity {

    Button submitButton;
    Spinner userTypeSpinner;
    Spinner commissionTypeSpinner;
    /**
     * Text of the selected user type, set by the spinner listener and sent to the server as-is.
     */
    String userType;
    /**
     * Index of the selected commission type; position 0 counts as no choice in the submit checks.
     */
    int commissionTypePosition;
    EditText nameInput;
    EditText mobileInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    String companyName;
    String mobileNumber;
    String password;
    String confirmPassword;
    /**
     * Index of the selected user type; position 0 counts as no choice in the submit checks.
     */
    int userTypePosition;
    CustomLoader loader;
    RelativeLayout rootLayout;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing,R.anim.out_from_left);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        userTypeSpinner = (Spinner) findViewById(R.id.userType);
        commissionTypeSpinner = (Spinner) findViewById(R.id.commissionType);
        submitButton = (Button) findViewById(R.id.submit);
        nameInput = (EditText) findViewById(R.id.name);
        mobileInput = (EditText) findViewById(R.id.mobile);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText) findViewById(R.id.password_confirm);
        loader = new CustomLoader(Sign_up.this,android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout=(RelativeLayout)findViewById(R.id.rl);
        // Both spinners take their entries from string-array resources: outer_spinner for the
        // closed view and the platform dropdown item for the open list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.userType, R.layout.outer_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.commissionType, R.layout.outer_spinner);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        commissionTypeSpinner.setAdapter(adapter2);

        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the item's text, which is what the server later receives as userType.
                userType = userTypeSpinner.getSelectedItem().toString();
                userTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        commissionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is kept, so signup() sends this index rather than the label as
                // commissionType.
                commissionTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mobileNumber = mobileInput.getText().toString();
                companyName = nameInput.getText().toString();
                password = passwordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();

                String alertMsg = "";


                Utils.hideSoftKeyboard(Sign_up.this);

                // Checks run in order and the first failure sets the only message shown. With a
                // name, mobile '98765' and password 'abc123', the 10-digit message appears and the
                // password rules are never reached.
                if(userType.length() == 0){
                    alertMsg = "Please select user type.";
                }

                else if(companyName.length() == 0){
                    alertMsg = "Please enter your name.";
                }

                else if(mobileNumber.length() == 0){
                    alertMsg = "Please enter your mobile number.";
                }

                else if(mobileNumber.length() < 10){
                    alertMsg = "Mobile no. should be of 10 digits.";
                }

                else if(password.length() == 0){
                    alertMsg = "Please enter your password.";
                }

                else if(password.length() < 6){
                    // 'abc12' (5 characters) fails here and 'abc123' passes. The match check below
                    // is an exact, case-sensitive comparison.
                    alertMsg = "The Password field must be at least 6 characters in length.";
                }
                else if(confirmPassword.length() == 0){
                    alertMsg = "Please re-enter your password.";
                }
                else if (!password.contentEquals(confirmPassword)){
                    alertMsg = "Password do not match.";
                }
                else if(userTypePosition == 0){
                    alertMsg = "Select user type.";
                }
                else if(commissionTypePosition == 0){
                    alertMsg = "Select commission type.";
                }

                else{
                    Boolean internet_available = Utils.isNetworkConnectedAvail(getApplicationContext());
                    if(internet_available){
                        // The loader is shown before the request and dismissed in onResponse or
                        // onError.
                        loader.show();
                        signup();
                    }
                    else{
                        alertMsg = "No Internet Connection.";
                    }
                }

                if(!alertMsg.equals("")){
                    ShowSnackbar(alertMsg);
                }

            }
        });

    }
    private void ShowSnackbar(String alertMsg) {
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
    private void signup(){
        JSONObject data = new JSONObject();
        JSONObject single = new JSONObject();

        try {
            single.put("userType", userType);
            // The body is {"Multi":{userType, commissionType as an int index, companyName,
            // mobileNumber, password}}.
            single.put("commissionType", commissionTypePosition);
            single.put("companyName", companyName);
            single.put("mobileNumber", mobileNumber);
            single.put("password", password);

            data.put("Multi", single);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is joined from string resources as http + server + "/" + folder + "/" +
        // SignUp.
        final String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.SignUp);
        // Logs the endpoint under the kok-- tag; onResponse logs the reply under the same tag.
        Log.d("kok--", String.valueOf(url));
        AndroidNetworking.post(url)
                .addJSONObjectBody(data)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {

                        Log.d("kok--", String.valueOf(response));
                        loader.cancel();

                        try {
                            // A reply without Multi, or one missing response or Message, only
                            // dismisses the loader and shows nothing.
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

                                            // Login is opened on top of this screen without
                                            // finishing it, so back from Login returns to the
                                            // filled form.
                                            Intent i = new Intent(Sign_up.this, Login.class);
                                            startActivity(i);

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

                        loader.cancel();
                        // A failed request dismisses the loader and shows a generic retry message.
                        ShowSnackbar("Something went wrong. Please try again.");
                    }
                });
    }
}
