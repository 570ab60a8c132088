/*
 * Lets a retailer recharge a prepaid mobile number and open offer and plan screens for it.
 * onCreateView loads 'PRE-PAID' operators, with their instantPayCode, from the local operator
 * table into the static list behind the spinner, and a selection stores that operator's id and
 * code. The offers panel passes the validated number and operator id to Offers, and the browse
 * panel passes the code to Browse_Plans. The submit button validates number and amount before
 * submit posts the recharge. A 'Success' reply saves and shows the new balances and swaps in the
 * retailer dashboard fragment, while a 'Fail' reply shows the server's message.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.content.Context;
import android.content.Intent;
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

import app.quavaro.rechargeworld.Activity.Browse_Plans;
import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Activity.Offers;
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

public class prepaid extends Fragment {


    View rootView;
    Spinner operatorSpinner;
    /**
     * operatorId comes from the spinner, and mobileNumber and rechargeAmount are re-read from the
     * inputs on each click; userId, tokenNumber, authKey and deviceId are read once in
     * onCreateView.
     */
    String operatorId, mobileNumber, rechargeAmount, userId, tokenNumber, authKey, deviceId;
    SharedPreferences preferences;
    Button submitButton;
    RelativeLayout relativeLayout, browseLayout, ourOfferLayout;
    CustomLoader loader;
    EditText numberInput;
    DB db;
    Dashboard dashboard;

    /**
     * Static, so the amount field is reachable as prepaid.amount without an instance. Each
     * onCreateView points it at the newly inflated view, and the submit click reads it through
     * that name.
     */
    public static EditText amount;

    /**
     * Static list shared by every instance of this class. getOperator clears and refills it, and
     * spinner position i is used directly as an index into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    /**
     * Plan code of the selected operator, passed to Browse_Plans; it is null until the spinner
     * reports a selection.
     */
    String instantPayCode;

    public prepaid() {
        // Required empty public constructor
    }

    /**
     * Shows msg in a long Snackbar anchored on the Dashboard's cl view. The default text is
     * hidden, and the snackbar_custom layout is inserted at index 0 with the message centred in
     * white. dashboard must already be assigned.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Get the Snackbar layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        // Hide the text
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view
        View snackView = LayoutInflater.from(getContext())
                .inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById(R.id.image);


        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        layout.setPadding(10,0,0,0);

        // Add the view to the Snackbar layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();
    }

    /**
     * Reloads operator_list from the local DB. If rows are found the spinner is filled; otherwise
     * 'Data not found.' is shown, the spinner has no adapter, and operatorId and instantPayCode
     * stay unset.
     */
    private void getOperator() {
        operator_list.clear();
        String MY_QUERY = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'PRE-PAID'";
        Cursor cursor = db.findCursor(MY_QUERY, null);
        // moveToNext first lands on row 0, then each pass reads the current row and advances. For
        // 2 rows it reads rows 0 and 1, and the final advance moves past the end; with no rows the
        // loop does not run.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                // Unlike the postpaid list, each prepaid entry also keeps its instantPayCode for
                // the browse-plans screen.
                map.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        }else {
            ShowSnackbar("Data not found.");
        }
    }



    private void setSpinnerInfo()
    {
        // The adapter is built on the same list, so spinner positions line up with operator_list
        // indexes.
        operator_adapter OA = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(OA);
    }


    /**
     * Posts the recharge. The caller must have shown the loader and set mobileNumber and
     * rechargeAmount; every response path cancels the loader.
     */
    private void submit(){

            JSONObject param = new JSONObject();
            JSONObject param2 = new JSONObject();
        try {
                param2.put("userId",userId);
                param2.put("operator",operatorId);
                param2.put("mobileNumber",mobileNumber);
                param2.put("amount",rechargeAmount);
                param2.put("deviceId",deviceId);
                param2.put("tokenNumber",tokenNumber);
                // All fields go inside a 'Multi' object. Keys whose value is null are omitted,
                // because JSONObject.put with null removes the key.
                param.put("Multi",param2);

        } catch (JSONException e) {
                e.printStackTrace();
        }
        // The URL joins the http, server, folder and OperatorRecharge string resources, with '/'
        // before folder and before OperatorRecharge; authKey is sent in the 'Authentication'
        // header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+ getString(R.string.OperatorRecharge))
                .addJSONObjectBody(param)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A reply lacking 'Multi', or an inner object without 'response' or
                            // 'Message', ends after the loader is cancelled, because the
                            // JSONException is caught below.
                            if (response.has("Multi")){
                                JSONObject data = new JSONObject(response.toString());
                                JSONObject data1 = data.getJSONObject("Multi");
                                String resp = data1.getString("response");
                                String msg = data1.getString("Message");

                                // Only 'Success' and 'Fail' are acted on; any other response value
                                // shows nothing to the user.
                                if (resp.equals("Success")) {
                                    preferences.edit()
                                            .putString("currentBalance", data1.getString("currentBalance").toString())
                                            .putString("utilityBalance", data1.getString("utilityBalance").toString())
                                            .commit();
                                    // Two decimals are shown, e.g. a currentBalance of '250' is
                                    // displayed as '250.00'.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data1.getString("utilityBalance").toString())));
                                    // An exception while showing the message is swallowed, so the
                                    // switch to the dashboard below still happens.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }

                                    // The retailer dashboard replaces this form and the back stack
                                    // is cleared, so Back cannot return here.
                                    dashboard.load_fragment(new Dashboard_frag_retailer());
                                    dashboard.clearBackstack();
                                }else if (resp.equals("Fail")){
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
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prepaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        operatorSpinner = rootView.findViewById(R.id.operator);
        relativeLayout = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        numberInput = rootView.findViewById(R.id.number);
        amount = rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        browseLayout = rootView.findViewById(R.id.browse);
        ourOfferLayout = rootView.findViewById(R.id.our_offer);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // dashboard and db are assigned before getOperator runs, since it queries db and may show
        // a snackbar on dashboard.cl.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Prepaid Recharge");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        getOperator();
        
        ourOfferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers opens only for a non-empty number of at least 10 characters and with a
                // network available; the amount is not needed here.
                mobileNumber = numberInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (mobileNumber.length() == 0){
                    ShowSnackbar("Please enter your mobile number.");
                }else if(mobileNumber.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else{
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        Intent intent = new Intent(getActivity(), Offers.class);
                        intent.putExtra("mobile_no", mobileNumber);
                        // operatorId is whatever the spinner last reported, which can be null if
                        // no operators were loaded.
                        intent.putExtra("operator_id", operatorId);
                        intent.putExtra("requestFrom", "prepaid");
                        startActivity(intent);
                    }else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both values come from the same list entry, so the operator id and plan code
                // always belong to one operator.
                operatorId = operator_list.get(i).get("operatorId");
                instantPayCode = operator_list.get(i).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browse_Plans opens without any validation; PlanCode is null if no operator has
                // been selected.
                Intent intent = new Intent(getActivity(),Browse_Plans.class);
                intent.putExtra("PlanCode",instantPayCode);
                intent.putExtra("searchbar","prepaid");
                startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Number checks run first, then the amount check; the first failing check shows
                // its message. Only with all checks passed and a network available does the loader
                // appear and submit run. Numbers longer than 10 characters pass.
                mobileNumber = numberInput.getText().toString();
                rechargeAmount = prepaid.amount.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (mobileNumber.length() == 0){
                    ShowSnackbar("Please enter your mobile number.");
                }else if(mobileNumber.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else if(rechargeAmount.length() == 0){
                    ShowSnackbar("Please enter some amount.");
                }else{
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        submit();
                    }else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });


        return rootView;
    }



}
