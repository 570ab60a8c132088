/*
 * Sends a typed message to a typed phone number as a text message through the device's default
 * SmsManager, and reports each outcome in a custom snackbar. Tapping the button copies both fields
 * into member strings and then checks, in order, that a message is present, that a number is
 * present and that the SEND_SMS permission is held. Only when all three checks pass does it call
 * sendSMSMessage, which reads those member strings.
 */
package app.quavaro.rechargeworld.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;

public class SMS_recharge extends AppCompatActivity {

    EditText phoneNumberInput, messageInput;
    String phoneNumber, message;
    Button sendButton;
    RelativeLayout rootLayout;

    /**
     * Builds a long snackbar on rootLayout with empty text and hides its built-in text view. It
     * then inserts the inflated snackbar_custom view at index 0, so the caller's text appears
     * white and centred in its place.
     */
    private void ShowSnackbar(String data) {


        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);


        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView circlrImage = snackView.findViewById(R.id.image);


        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(data);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        // Only the left padding is set, to 10 pixels. The other sides are zeroed.
        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void sendSMSMessage() {
        SmsManager smsManager = SmsManager.getDefault();
        // The sent and delivery intents are null, so no result comes back. The snackbar below is
        // shown as soon as this call returns.
        smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        ShowSnackbar("Message sent.");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_recharge);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // This font path differs from the Constants.fontstyle used on other screens.
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");

        phoneNumberInput = findViewById(R.id.phn_no_sms);
        messageInput = findViewById(R.id.message);
        sendButton = findViewById(R.id.send);
        rootLayout = findViewById(R.id.rl);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are read at tap time into the fields that sendSMSMessage uses, so
                // they must be assigned before it runs.
                phoneNumber = phoneNumberInput.getText().toString();
                message = messageInput.getText().toString();
                // Only length is checked, so a message or number made of spaces passes.
                if (message.length() == 0) {
                    ShowSnackbar("Please enter a message.");


                } else if (phoneNumber.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else if (ActivityCompat.checkSelfPermission(SMS_recharge.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    // Asked for here; once it is granted, the next tap sends.
                    ActivityCompat.requestPermissions(SMS_recharge.this, new String[]{Manifest.permission.SEND_SMS}, 1);
                } else {
                    sendSMSMessage();
                }

            }
        });

    }
}
