/*
 * Builds a payment-request form with three parts: a bank spinner filled from a JSON array cached
 * in shared preferences, an account spinner narrowed to the chosen bank, and fields for reference,
 * amount and remark. onCreateView parses both cached arrays into bankList and three parallel
 * account lists, then wires the listeners: choosing a bank rebuilds accountList and its adapter,
 * and choosing an account records selectedAccountId. On submit the three text fields must be
 * non-empty and a network available; then touches are locked, the loader is shown and request()
 * posts the fields. The reply handler unlocks the screen, shows the server message, and on success
 * asks the Dashboard to load another fragment.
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
import android.view.WindowManager;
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

public class new_paymentrequest extends Fragment {

    //Spinner
    Spinner bankSpinner,accountSpinner;

    //Edit Text
    EditText refNoInput, amountInput, remarkInput;

    //Button
    Button submitButton;

    //Relative Layout
    RelativeLayout snackbarParent;

    //Objects of classes to access other classes functions
    Dashboard dashboard;
    /**
     * Created in onCreateView, shown just before request() and cancelled in both network
     * callbacks.
     */
    CustomLoader loader;

    View rootView;
    //Adapters
    ArrayAdapter bankAdapter, accountAdapter;

    //Shared Preferences
    SharedPreferences prefs;

    //Bank & Account Lists
    List<banks> bankList;
    List<accounts> accountList;

    /* account details string */
    List<String> accountBankIds;
    /**
     * Parallel lists: index i in accountBankIds, accountIds and accountNumbers describes the same
     * account, because the loop appends to all three together. The bank listener depends on this
     * when it reads accountIds and accountNumbers at an index found in accountBankIds.
     */
    List<String> accountIds;
    List<String> accountNumbers;

    /**
     * Read from the "Mypreference" file and null when a key is absent; authKey comes from the key
     * "authoKey".
     */
    String userId, tokenNumber, authKey, userType;
    /**
     * selectedBankId and selectedAccountId are written only by the spinner listeners and read by
     * request().
     */
    String bankName1,selectedBankId, selectedAccountId;
    /**
     * Scratch fields overwritten on each pass of the parsing loops.
     */
    String bankId1_temp, accountBankId, accountNumber, accountIdTemp;
    /**
     * Copied from the text fields on each submit and read by request().
     */
    String referenceId, amount, remark;

    /**
     * Hides the snackbar's own text and inserts the custom layout in its place. It is anchored on
     * snackbarParent, so it only works after onCreateView has assigned that field.
     */
    private void ShowSnackbar(String string) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout1 = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout1.findViewById(R.id.snackbar_text);
        // INVISIBLE hides the default text but keeps its space in the layout.
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflate our custom view
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        // Configure the view
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewBottom = (TextView) snackView.findViewById(R.id.tv);
        textViewBottom.setText(string);
        textViewBottom.setGravity(Gravity.CENTER);
        textViewBottom.setTextColor(Color.WHITE);

        layout1.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view ahead of the snackbar's existing children.
        layout1.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * ArrayAdapter shows each item's toString(), so the spinner displays bankName while the
     * listener can cast the item back to read bankId.
     */
    class banks {
        String bankId;
        String bankName;

        public banks(String bankId, String bankName) {
            this.bankId = bankId;
            this.bankName = bankName;
        }

        @Override
        public String toString() {
            return bankName;
        }
    }

    /**
     * Same pattern as banks: the spinner shows accountNumber and the listener reads accountId from
     * the cast item.
     */
    class accounts {
        String accountId;
        String accountNumber;

        public accounts(String accountId, String accountNumber) {
            this.accountId = accountId;
            this.accountNumber = accountNumber;
        }

        @Override
        public String toString() {
            return accountNumber;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.new_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        //xml instatiations.
        bankSpinner = (Spinner) rootView.findViewById(R.id.bank);
        accountSpinner = (Spinner) rootView.findViewById(R.id.acc);
        refNoInput = (EditText) rootView.findViewById(R.id.ref_no);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        remarkInput = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        /* loader declaration */
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // relative layout instantiation
        snackbarParent = (RelativeLayout) rootView.findViewById(R.id.rl);
        //changing heading of dashboard
        dashboard = (Dashboard) getActivity();
        // The cast requires the hosting activity to be a Dashboard, otherwise a ClassCastException
        // is thrown.
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);

        /* shared preference */
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        //Shared Preferences to retrieve data
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        userType = prefs.getString("userType", null);

        // A JSONException anywhere in this block skips everything after it, including setting the
        // bank adapter. The bank spinner then stays empty and its listener never fires.
        String bankListString = prefs.getString("bank_array", null);
        try {
            /* extracting bank data */
            JSONArray jsonArray = new JSONArray(bankListString);
            // onCreateView can run again for the same fragment instance, so existing lists are
            // cleared instead of receiving duplicate entries.
            if (bankList == null) {
                bankList = new ArrayList<>();
            } else {
                bankList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every entry must carry "bankId" and "bankName"; a missing key throws and aborts
                // the whole block.
                bankId1_temp = jsonArray.getJSONObject(i).getString("bankId");
                bankName1 = jsonArray.getJSONObject(i).getString("bankName");

                bankList.add(new banks(bankId1_temp, bankName1));
            }

            /* extraction account details */
            String accountListString = prefs.getString("acc_array", null);
            JSONArray jsonArray1 = new JSONArray(accountListString);

            // The three lists are always created or cleared together, which keeps their sizes
            // equal.
            if (accountBankIds == null && accountIds == null && accountNumbers == null) {
                accountBankIds = new ArrayList<>();
                accountIds = new ArrayList<>();
                accountNumbers = new ArrayList<String>();
            } else {
                accountBankIds.clear();
                accountIds.clear();
                accountNumbers.clear();
            }
            // Example: entries with bankId "1", "2", "1" give accountBankIds ["1","2","1"], so
            // selecting bank "1" later picks indexes 0 and 2.
            for (int j = 0; j < jsonArray1.length(); j++) {
                accountBankId = jsonArray1.getJSONObject(j).getString("bankId");
                accountNumber = jsonArray1.getJSONObject(j).getString("accountNumber");
                accountIdTemp = jsonArray1.getJSONObject(j).getString("accountId");
                accountBankIds.add(accountBankId);
                accountIds.add(accountIdTemp);
                accountNumbers.add(accountNumber);
            }

            /* setting the spinner data */
            bankAdapter = new ArrayAdapter<>(getContext(), R.layout.outer_spinner, bankList);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(bankAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A spinner also reports its initial item once an adapter is set, so the accounts for the
        // first bank are loaded without any user action.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The cast holds because bankAdapter contains only banks objects.
                banks spinnerBank = (banks) parent.getItemAtPosition(position);
                selectedBankId = spinnerBank.bankId;
                // Forgotten with the old bank's accounts; a bank without accounts sends none.
                selectedAccountId = null;

                if (accountList == null) {
                    accountList = new ArrayList<accounts>();
                } else {
                    accountList.clear();
                }

                // Linear scan over every cached account; contentEquals compares the string
                // contents of the two bank ids.
                for (int i = 0; i < accountBankIds.size(); i++) {
                    if (accountBankIds.get(i).contentEquals(spinnerBank.bankId)) {
                        String acc_id = accountIds.get(i);
                        String acc_no = accountNumbers.get(i);
                        accountList.add(new accounts(acc_id, acc_no));
                    }
                }

                // A fresh adapter is set on each bank change; the account spinner then reports its
                // first item, if there is one, which sets selectedAccountId.
                accountAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, accountList);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountAdapter.notifyDataSetChanged();
                accountSpinner.setAdapter(accountAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //nothing to do here
            }
        });

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The cast holds because each accountAdapter is built from accounts objects.
                accounts spinnerAcc = (accounts) parent.getItemAtPosition(position);
                selectedAccountId = spinnerAcc.accountId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //nothing to do here
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are captured at click time; later edits have no effect until the next
                // submit.
                referenceId = refNoInput.getText().toString();
                amount = amountInput.getText().toString();
                remark = remarkInput.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only the first empty field is reported, checked in the order reference, amount,
                // remark. A length check alone lets whitespace-only input pass, and the bank and
                // account choices are not checked here.
                if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if(remark.length()==0){
                    ShowSnackbar("Please enter remarks.");
                }
                else {
                    // FLAG_NOT_TOUCHABLE blocks every touch on the window until the reply or the
                    // error comes; both clear it and cancel the loader.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        /* To avoid all clicks */
                        getActivity().getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // The loader is shown before request() so it is visible while the post is
                        // in flight.
                        loader.show();
                        request();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }

    /* Payment request */
    private void request() {
            // The body has the shape {"Multi": {...}}. JSONObject.put with a null value removes
            // the key, so a null selectedAccountId or userId means that key is omitted from the
            // body.
            JSONObject mainObject = new JSONObject();
            JSONObject multiObject = new JSONObject();

            try {
                multiObject.put("userId", userId);
                multiObject.put("bankId", selectedBankId);
                multiObject.put("accountId", selectedAccountId);
                multiObject.put("referenceId", referenceId);
                multiObject.put("amount", amount);
                multiObject.put("message", remark);
                // requestFor is read at send time from a static field of frag_sendpayment_request.
                multiObject.put("requestFor", frag_sendpayment_request.request_for);
                multiObject.put("tokenNumber", tokenNumber);
                mainObject.put("Multi", multiObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The URL is built as http + server + "/" + folder + "/" + endpoint from four string
            // resources, and the stored authKey is sent in an "Authentication" header.
            AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                    "/" + getString(R.string.folder) + "/" + getString(R.string.AddPaymentRequestToAdmin)).addJSONObjectBody(mainObject)
                    .addHeaders("Authentication", authKey)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        // Runs for any reply the library can parse as a JSON object.
                        @Override
                        public void onResponse(JSONObject response) {
                            // Touch and loader are restored first, so a reply of any shape frees
                            // the screen.
                            dashboard.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            loader.cancel();

                            try {
                                // A reply without "Multi" only unlocks the screen and shows
                                // nothing.
                                if (response.has("Multi")) {
                                    // If "response" or "Message" is missing, getString throws, and
                                    // the empty outer catch ends the handler without showing
                                    // anything.
                                    JSONObject obj = new JSONObject(response.toString());
                                    JSONObject multiobj = obj.getJSONObject("Multi");
                                    String resp = multiobj.getString("response");
                                    // Only the exact strings "Success" and "Fail" are handled; any
                                    // other value shows no message.
                                    if (resp.equals("Success")) {

                                        String message = multiobj.getString("Message");
                                        try {
                                            // The snackbar is guarded so that if it throws, the
                                            // fragment switch that follows still runs.
                                            ShowSnackbar(message);
                                        }catch (Exception o){}
                                        // The form is left only on "Success": a new
                                        // frag_sendpayment_request is passed to the Dashboard's
                                        // load_fragment.
                                        dashboard.load_fragment(new frag_sendpayment_request());
                                    } //message based response
                                    else if (resp.equals("Fail")) {
                                        String message = multiobj.getString("Message");
                                        try {
                                            ShowSnackbar(message);
                                        }catch (Exception o){}
                                    }
                                }
                            } catch (JSONException e) {}
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network and parse failures show no message; they only cancel the
                            // loader and restore touch.
                            loader.cancel();
                            dashboard.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    });

    }
}
