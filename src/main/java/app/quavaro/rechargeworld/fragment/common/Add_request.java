/*
 * Collects a payment request (bank, reference id, amount and remark) and posts it to the
 * AddPaymentRequest endpoint. onCreateView reads the session values and parses the "bank_array"
 * JSON saved in preferences into banks items for the spinner. Selecting a bank stores its id in
 * selectedBankId. Submit requires reference, amount and remark to be non-empty, then shows the
 * loader and calls add_request(). A "Success" reply updates the stored and displayed balances and
 * opens frag_sendpayment_request; a "Fail" reply shows the server message.
 */
package app.quavaro.rechargeworld.fragment.common;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_request extends Fragment {
    View rootView;
    Spinner bankSpinner;
    Button submitButton;
    RelativeLayout rootLayout;
    CustomLoader loader;
    EditText refNoInput, amountInput, remarkInput;
    Dashboard dashboard;
    SharedPreferences preferences;

    /**
     * bankName and bankId are scratch values for the parsing loop. selectedBankId is the value
     * actually sent, and it stays null until the spinner reports a selection.
     */
    String bankName, bankId, selectedBankId, referenceId, amount, userId, tokenNumber, message, authKey, userType;
    List<banks> bankList;
    ArrayAdapter bankAdapter;
    /**
     * Spinner item that pairs a bank id with its display name. ArrayAdapter renders toString(), so
     * the name is shown while the id stays available for the request.
     */
    class banks {
        String id, name;
        public banks(String id, String name){
            this.id = id;
            this.name = name;
        }
        @Override
        public String toString(){
            return name;
        }
    }

    /**
     * Same custom snackbar layout as elsewhere, but anchored on this fragment's rl layout instead
     * of an activity view.
     */
    private void ShowSnackbar(String output) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text = (TextView) layout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);
        LayoutInflater etfInflater = LayoutInflater.from(getContext());
        View add_view = etfInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) add_view.findViewById(R.id.image);
        TextView tv = (TextView) add_view.findViewById(R.id.tv);
        tv.setText(output);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(add_view, 0);
        snackbar.show();
    }

    /**
     * Body is {"Multi":{userId, bankId, referenceId, amount, message, requestFor, tokenNumber}}.
     * requestFor is read from frag_sendpayment_request's static request_for at send time. A null
     * value leaves its key out of the body.
     */
    private void add_request() {
        JSONObject jo = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("bankId", selectedBankId);
            multi.put("referenceId", referenceId);
            multi.put("amount", amount);

            multi.put("message", message);
            multi.put("requestFor", frag_sendpayment_request.request_for);
            multi.put("tokenNumber", tokenNumber);
            jo.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // URL is http + server + "/" + folder + "/" + AddPaymentRequest; authKey goes in the
        // Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequest))

                .addJSONObjectBody(jo).addHeaders("Authentication", authKey) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();



                        String status = "", msg = "";
                        try {
                            // Message is read only inside the Success and Fail branches, so any
                            // other status ends here with just the loader closed.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                object = object.getJSONObject("Multi");
                                status = object.getString("response");

                                if (status.equals("Success")) {
                                    msg = object.getString("Message");
                                    preferences.edit()
                                            .putString("currentBalance", object.getString("currentBalance").toString())
                                            .putString("utilityBalance", object.getString("utilityBalance").toString())
                                            .commit();

                                    // Balances are shown with two decimals, for example "1200"
                                    // becomes "1200.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(msg);

                                    } catch (Exception e) {

                                    }

                                    // Success returns to the payment-request screen; unlike the
                                    // recharge flow, the back stack is not cleared.
                                    dashboard.load_fragment(new frag_sendpayment_request());
                                }
                                else if (status.equals("Fail")) {
                                    msg = object.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }


                    @Override
                    public void onError(ANError anError) {
                        // A failed request only closes the loader; no message is shown.
                        loader.cancel();

                    }
                });

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");


        bankSpinner = (Spinner) rootView.findViewById(R.id.bank);
        refNoInput = (EditText) rootView.findViewById(R.id.ref_no);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        remarkInput = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);


        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Add Request");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        // If bank_array fails to parse, the catch leaves the spinner without an adapter, so
        // selectedBankId stays null and bankId is omitted from the request.
        try {
            String bank_array = preferences.getString("bank_array", null);
            JSONArray array = new JSONArray(bank_array);
            // The fragment's fields can outlive its view, so an existing list is cleared instead
            // of being appended to again.
            if(bankList == null) bankList = new ArrayList<>(); else bankList.clear();
            // Each element needs string bankId and bankName. For example,
            // [{"bankId":"3","bankName":"City"}] gives one item shown as "City" with id "3". A
            // missing key throws and skips the adapter setup.
            for(int i=0; i< array.length(); i++){
                bankId = array.getJSONObject(i).getString("bankId");
                bankName = array.getJSONObject(i).getString("bankName");
                banks bnak = new banks(bankId, bankName);
                bankList.add(bnak);
            }
            // outer_spinner styles the closed spinner, and the platform dropdown item styles the
            // open list.
            bankAdapter = new ArrayAdapter(getContext(), R.layout.outer_spinner, bankList);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);

        } catch (JSONException e) { e.printStackTrace(); }

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long id) {
                // The cast holds because the adapter was built only from banks objects.
                banks bnk = (banks) adapter.getItemAtPosition(position);
                selectedBankId = bnk.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                referenceId = refNoInput.getText().toString();
                amount = amountInput.getText().toString();
                message = remarkInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());

                 // Checks run in order, so only the first empty field is reported. The amount is
                 // sent as the raw text typed.
                 if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");

                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");

                } else if (message.length() == 0) {
                    ShowSnackbar("Please enter remarks.");

                } else {
                    // The loader shown here is closed by either callback in add_request().
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        add_request();

                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }
}
