/*
 * Lets a retailer recharge a postpaid mobile number. onCreateView wires the views, loads operators
 * whose service name is 'POST-PAID' from the local operator table into the shared static list, and
 * hands that list to the spinner. Selecting a spinner row stores that operator's id, and the
 * submit button validates the number and amount before submit posts them with the stored user id,
 * token and device id. On a 'Success' reply the new balances are saved to preferences and shown on
 * the hosting Dashboard, and the retailer dashboard fragment replaces this one; a 'Fail' reply
 * only shows the server's message.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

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

public class postpaid extends Fragment {

    View rootView;
    Spinner operatorSpinner;
    /**
     * operatorId comes from the spinner selection, and mobileNumber and amount are re-read from
     * the inputs on each submit click; userId, tokenNumber, authKey and deviceId are read once in
     * onCreateView.
     */
    String operatorId, mobileNumber, amount, userId, tokenNumber, authKey, deviceId;
    SharedPreferences preferences;
    Button submitButton;
    RelativeLayout relativeLayout;
    CustomLoader loader;
    EditText numberInput, amountInput;
    DB db;
    Dashboard dashboard;


    /**
     * Static, so one list is shared by every instance of this class; getOperator clears and
     * refills it, and spinner positions index straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();

    public postpaid() {
        // Required empty public constructor
    }

    /**
     * Shows msg in a long Snackbar anchored on the Dashboard's cl view. The stock text is hidden,
     * and the snackbar_custom layout is inserted at index 0 with the message in white, centred
     * text. dashboard must already be assigned.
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
     * Rebuilds operator_list from the local DB and then either fills the spinner or, when no row
     * matches, shows 'Data not found.'. In that case the spinner gets no adapter and operatorId
     * stays unset.
     */
    private void getOperator() {
        operator_list.clear();
        String MY_QUERY = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'POST-PAID'";
        Cursor cursor = db.findCursor(MY_QUERY, null);
        // The first moveToNext lands on row 0, and each pass reads the current row and then
        // advances. With 3 rows it reads rows 0, 1 and 2, and the last advance steps past the end;
        // with no rows the loop is skipped.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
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
        // The adapter gets the same list, so spinner position i matches operator_list index i in
        // the selection listener.
        operator_adapter OA = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(OA);
    }


    /**
     * Posts the recharge request. The caller must have shown the loader and set mobileNumber and
     * amount, since both response paths only cancel the loader.
     */
    private void submit(){

        JSONObject param = new JSONObject();
        JSONObject param2 = new JSONObject();
        try {
            param2.put("userId",userId);
            param2.put("operator",operatorId);
            param2.put("mobileNumber",mobileNumber);
            param2.put("amount",amount);
            param2.put("deviceId",deviceId);
            param2.put("tokenNumber",tokenNumber);
            // The fields are wrapped in a 'Multi' object. A field whose value is null is left out,
            // because JSONObject.put with a null value removes the key.
            param.put("Multi",param2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint joins the http, server, folder and OperatorRecharge string resources, with
        // '/' before folder and before OperatorRecharge; the auth key is sent in an
        // 'Authentication' header.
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
                            // A reply without 'Multi', or whose inner object lacks 'response' or
                            // 'Message', ends with only the loader cancelled, since the
                            // JSONException is caught here.
                            if (response.has("Multi")){
                                JSONObject data = new JSONObject(response.toString());
                                JSONObject data1 = data.getJSONObject("Multi");
                                String resp = data1.getString("response");
                                String msg = data1.getString("Message");

                                // Only the exact strings 'Success' and 'Fail' are handled; any
                                // other value shows nothing.
                                if (resp.equals("Success")) {
                                    preferences.edit()
                                            .putString("currentBalance", data1.getString("currentBalance").toString())
                                            .putString("utilityBalance", data1.getString("utilityBalance").toString())
                                            .commit();
                                    // Balances are shown with two decimals, e.g. '1234.5' becomes
                                    // '1234.50'.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(data1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(data1.getString("utilityBalance").toString())));
                                    // An exception while showing the message is swallowed, so the
                                    // navigation below still runs.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }

                                    // Replaces this screen with the retailer dashboard and clears
                                    // the back stack, so Back does not return to the filled-in
                                    // form.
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
        rootView = inflater.inflate(R.layout.fragment_postpaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        operatorSpinner = rootView.findViewById(R.id.operator);
        relativeLayout = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        numberInput = rootView.findViewById(R.id.number);
        amountInput = rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // db and dashboard are set before getOperator, which queries db and uses dashboard.cl when
        // it has to show 'Data not found.'.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Postpaid Recharge");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android normally reports the first row as selected once the spinner is laid out,
                // so operatorId is usually set even if the user never touches the spinner.
                operatorId = operator_list.get(i).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order: empty number, number shorter than 10 characters, then empty
                // amount. The first failing check shows its message. Only when all checks pass and
                // a network is available is the loader shown and submit called. Longer numbers are
                // not rejected.
                mobileNumber = numberInput.getText().toString();
                amount = amountInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (mobileNumber.length() == 0){
                    ShowSnackbar("Please enter your mobile number.");
                }else if(mobileNumber.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else if(amount.length() == 0){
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
