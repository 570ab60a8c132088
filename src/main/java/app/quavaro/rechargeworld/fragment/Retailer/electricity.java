/*
 * Lets a retailer look up and pay an electricity bill through a server, using operators cached in
 * a local SQLite table. onCreateView reads the session values from shared preferences, fills the
 * operator spinner through getOperator and setSpinnerInfo, and wires the buttons. The bill-details
 * button posts the consumer number and chosen operator, and a successful reply fills the static
 * views of the nested AlertDialog, whose OK button copies the due amount into the amount field.
 * The submit button posts the payment; on success it stores the new balances, shows them on the
 * Dashboard and loads the retailer dashboard fragment. Each click handler shows the CustomLoader
 * before sending, and both callbacks of each request close it.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.DB;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form values live in instance fields filled by separate callbacks: operatorId by the spinner,
 * mobileNumber and amountValue on each click, and the due values from a bill reply. Each request
 * reads them at the moment it is built.
 */
public class electricity extends Fragment {
    /**
     * Static, so every instance of this fragment shares one list. getOperator clears and refills
     * it, and both the spinner adapter and the selection listener index into it, so spinner
     * position n maps to entry n.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    /**
     * Modal loader that the click handlers show just before a request starts and that each
     * response and error callback cancels.
     */
    CustomLoader loader;
    Spinner operatorSpinner;
    View rootView;
    DB db;
    /**
     * operatorId stays null until the spinner reports a selection. mobileNumber holds the typed
     * consumer number and is sent under the "mobileNumber" key.
     */
    String operatorId, amountValue, mobileNumber, userId, tokenNumber, authKey, deviceId, dueDate, dueAmount, customerName;
    String outletId;
    SharedPreferences preferences;
    Dashboard dashboard;
    Button submitButton;
    /**
     * A new one is created in each onCreateView, and constructing it also assigns the static views
     * of AlertDialog that the bill reply and the OK listener use.
     */
    private AlertDialog dialog;
    EditText consumerNumberInput, amountInput;
    RelativeLayout rechargeLayout, billDetailsLayout;

    //snackbar
    private void ShowSnackbar(String message) {
        // Anchored to the activity's cl view and inflated from that activity, so dashboard must be
        // assigned in onCreateView before any message is shown; a reply that comes after the user
        // has left can still show its message.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        // The stock text view is hidden and a custom layout is inserted at index 0, so the message
        // appears in the tv view of snackbar_custom, centred and in white.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbar_text = (TextView) layout.findViewById(R.id.snackbar_text);
        snackbar_text.setVisibility(View.INVISIBLE);
        LayoutInflater li = LayoutInflater.from(dashboard);
        View snackbarView = li.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackbarView.findViewById(R.id.image);
        TextView tv = (TextView) snackbarView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackbarView, 0);
        snackbar.show();
    }

    //get bill details
    private void getBill_details() {

        //building json object to send to server
        JSONObject jsonBody = new JSONObject();
        // Both requests wrap their fields in an inner object under "Multi". With org.json, put
        // with a null value removes the key, so a null operatorId or tokenNumber leaves that key
        // out of the body.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("operator", operatorId);
            data.put("mobileNumber", mobileNumber);
            data.put("tokenNumber", tokenNumber);

            jsonBody.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //network request
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillDetails))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Every reply closes the loader, whatever its outcome.
                        loader.cancel();

                        try {
                            if (response.has("Multi")) {
                                // The reply is parsed again from its text before "Multi" is read.
                                // getJSONObject and getString throw JSONException when a key is
                                // missing, and the outer catch turns that into the generic
                                // message.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject json = jsonObject.getJSONObject("Multi");
                                String response_json = json.getString("response");
                                String Message = json.getString("Message");

                                // Only the exact strings "Success" and "Fail" are handled. Any
                                // other value, a reply without "Multi" or one lacking a key shows
                                // that something went wrong.
                                if (response_json.equals("Success")) {
                                    // These keys are read only in the Success branch. They are
                                    // kept in fields so that the OK button can later copy
                                    // dueAmount into the amount input.
                                    customerName = json.getString("Customername");
                                    dueDate = json.getString("Duedate");
                                    dueAmount = json.getString("Dueamount");

                                    // AlertDialog.name and the other view fields are static, so
                                    // they point at the views of the most recently constructed
                                    // AlertDialog, which is the one held in dialog.
                                    AlertDialog.name.setText("Customer Name: "+customerName);
                                    AlertDialog.date.setText("Due Date: "+dueDate);
                                    // The due amount is shown as received after the rupee sign,
                                    // with no numeric formatting; a Dueamount of "450.00" reads
                                    // "Amount: ₹ 450.00".
                                    AlertDialog.amount.setText("Amount: \u20B9 "+dueAmount);

                                    loader.cancel();
                                    dialog.show();
                                } else if (response_json.equals("Fail")) {
                                    // Any exception thrown by ShowSnackbar is caught and ignored
                                    // in this branch, but not in the branches below.
                                    try {
                                        loader.cancel();
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    ShowSnackbar("Something went wrong. Please try again.");
                                }
                            } else {
                                ShowSnackbar("Something went wrong. Please try again.");
                            }
                        } catch (JSONException e) {
                            ShowSnackbar("Something went wrong. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error only the loader is closed. No message is
                        // shown, and the form keeps its values.
                        loader.cancel();

                    }
                });

    }

    //get all operator details from sqlite db
    private void getOperator() {
        //if any data present in array , then clear
        operator_list.clear();

        //query to execute
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'ELECTRICITY'";
        // The query selects only rows whose serviceName column equals ELECTRICITY; no selection
        // arguments are passed.
        Cursor cursor = db.findCursor(query, null);

        //check if any data present
        if (cursor != null && cursor.moveToNext()) {
            //move to each row
            for (int i = 0; i < cursor.getCount(); i++) {

                // The moveToNext in the condition puts the cursor on the first row, and the
                // moveToNext at the end of each pass advances it, so getCount passes read each row
                // once. With 3 rows, positions 0, 1 and 2 are read.
                HashMap<String, String> maps = new HashMap<>();
                // Each row becomes a map with the keys operatorId, operatorName and imgUrl.
                // onItemSelected reads operatorId back from these maps by position.
                String operatorId = cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString()));
                String name = cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString()));
                String imgUrl = cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString()));
                maps.put("operatorId", operatorId);
                maps.put("operatorName", name);
                maps.put("imgUrl", imgUrl);
                operator_list.add(maps);
                cursor.moveToNext();

            }
        }
        cursor.close();
        // With no matching rows the spinner gets no adapter, so onItemSelected does not run and
        // operatorId stays null.
        if (operator_list.size() > 0) {
            setSpinnerInfo();

        } else {
            ShowSnackbar("Data not found.");
        }
    }

    //adapter for spinner operator
    private void setSpinnerInfo() {
        //pass all data to adapter
        operator_adapter adapter_operatorInfo = new operator_adapter(getContext(), operator_list);
        //set adapter to view
        operatorSpinner.setAdapter(adapter_operatorInfo);
    }

    //submit recharge details
    private void submit() {

        //building json object to send to server
        JSONObject jsonBody = new JSONObject();
        // Same envelope as the bill request, plus amount and deviceId. amountValue is sent as the
        // typed text, not as a number.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("operator", operatorId);
            data.put("mobileNumber", mobileNumber);
            data.put("amount", amountValue);
            data.put("deviceId", deviceId);
            data.put("tokenNumber", tokenNumber);

            jsonBody.put("Multi", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //network request
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BillPayment))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();

                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject json = jsonObject.getJSONObject("Multi");
                                String response_json = json.getString("response");
                                String Message = json.getString("Message");

                                if (response_json.equals("Success")) {

                                    // Both balances arrive as strings. If either key is missing,
                                    // getString throws before anything is stored or shown.
                                    String currentBal = json.getString("currentBalance");
                                    String utilBal = json.getString("utilityBalance");

                                    // commit writes the preferences synchronously and returns only
                                    // after the write.
                                    preferences.edit()
                                            .putString("currentBalance", currentBal.toString())
                                            .putString("utilityBalance", utilBal.toString())
                                            .commit();

                                    //set balance
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(currentBal.toString())));
                                    // Each balance is parsed as a float and shown with two
                                    // decimals, so "1234.5" becomes "1234.50". String.format uses
                                    // the device's default locale, which sets the decimal
                                    // separator.
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(utilBal.toString())));

                                    //show message
                                    try {
                                        ShowSnackbar(Message);
                                    }catch (Exception e){

                                    }

                                    // After a successful payment the retailer dashboard replaces
                                    // this screen and the back stack is emptied, so Back cannot
                                    // return to the filled form. The Dashboard held since
                                    // onCreateView does it also once the user has left.
                                    dashboard.load_fragment(new Dashboard_frag_retailer());
                                    dashboard.clearBackstack();
                                } else if (response_json.equals("Fail")) {
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    ShowSnackbar("Something went wrong. Please try again.");
                                }
                            } else {
                                ShowSnackbar("Something went wrong. Please try again.");
                            }
                        } catch (JSONException e) {
                            // A reply lacking a key: the outcome of the payment is unknown here.
                            ShowSnackbar("Something went wrong. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // As with the bill request, an error only closes the loader, and no
                        // message is shown.
                        loader.cancel();

                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //inflate view
        rootView = inflater.inflate(R.layout.fragment_electricity, container, false);

        //change font style
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // Built before the OK listener is attached, because constructing it is what assigns the
        // static AlertDialog.ok that the listener is set on.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        //initialize views
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        rechargeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        billDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.bill_details);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNumberInput = (EditText) rootView.findViewById(R.id.consmer_no);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        // Read once per view and sent only with payments.
        deviceId = Utils.getDeviceID(getContext());

        //activity reference
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Electricity Bill");
        dashboard.heading.setTextSize(16);

        //get sharedPref values
        preferences = getContext().getSharedPreferences("Mypreference",
                Context.MODE_PRIVATE);
        // Session values default to null. userId, tokenNumber and authKey go into every request;
        // the auth key is stored under the preference key "authoKey".
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        outletId = preferences.getString("outletId", null);

        //check if outletId is not available, then move to otp verif
        if (outletId.contentEquals("0")) {
            // An outletId of "0" loads otp_outletid with "electricity" under "_from". The rest of
            // this method still runs, so the operator list and listeners are set up either way.
            Bundle bundle = new Bundle();
            bundle.putString("_from", "electricity");
            android.support.v4.app.Fragment fragment = new otp_outletid();
            fragment.setArguments(bundle);
            ((Dashboard) getActivity()).load_fragment(fragment);
        }

        //load operator names in spinner
        getOperator();

        //on operator spinner item select
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operator_list directly, which works because the adapter was
                // built from the same list in the same order.
                operatorId = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        billDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // Only emptiness is checked; the consumer number is sent exactly as typed.
                mobileNumber = consumerNumberInput.getText().toString();
                //check if consumer number is entered, then get details
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else {

                    // Connectivity is checked before the loader is shown, so a tap while offline
                    // shows a message without blocking the screen.
                    Boolean isConnected = Utils.isNetworkConnectedAvail(getContext());

                    if (isConnected) {
                        loader.show();
                        getBill_details();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the due amount from the latest successful bill reply. The user can still
                // edit it before submitting.
                amountInput.setText(dueAmount);
                dialog.dismiss();
            }
        });
        //on click to proceed
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());
                // Both fields are read again on each tap, so the payment uses the current text
                // even if it differs from the fetched bill.
                mobileNumber = consumerNumberInput.getText().toString();
                amountValue = amountInput.getText().toString();
                //check if consumer number is entered,If yes submit recharge
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else {
                    // The amount is checked only for emptiness; any non-empty text is sent as is.
                    if (amountValue.length() == 0) {
                        ShowSnackbar("Please enter some amount.");
                    } else {
                        Boolean isConnected = Utils.isNetworkConnectedAvail(getContext());

                        if (isConnected) {
                            loader.show();
                            submit();
                        } else {
                            ShowSnackbar("No Internet Connection.");
                        }
                    }
                }
            }
        });
        return rootView;
    }


    //dialog showing bill details
    public static class AlertDialog extends Dialog {

        /**
         * Each constructor call overwrites these static fields, so they always refer to the views
         * of the newest dialog. Callers reach the views through the class rather than an instance.
         */
        public static Button ok;
        public static TextView name,date,amount;
        public AlertDialog(Context context, int theme) {
            super(context, theme);
            // The content view is set first so that the findViewById calls below resolve the views
            // of bill_detail_dialog.
            setContentView(R.layout.bill_detail_dialog);
            ok = (Button) findViewById(R.id.ok_btn);
            name = (TextView) findViewById(R.id.name);
            date = (TextView) findViewById(R.id.date);
            amount = (TextView) findViewById(R.id.amount);

        }

    }
}
