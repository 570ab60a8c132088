/*
 * Shows a water-bill payment form inside the Dashboard activity. onCreateView reads the session
 * values from the "Mypreference" store, fills the operator spinner from local DB rows whose
 * serviceName is WATER, and wires the spinner and submit button. Choosing an operator stores its
 * id in operatorId. Submit checks the consumer number and amount, shows the loader, and posts a
 * JSON body wrapped under "Multi" to the OperatorRecharge endpoint. A "Success" reply saves and
 * displays the new balances and switches to the retailer dashboard; a "Fail" reply only shows the
 * server message.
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

public class water extends Fragment {
    View rootView;
    /**
     * Static, so every instance of this class shares one list. Each map holds operatorId,
     * operatorName and imgUrl. The spinner adapter and the selection listener both index into it
     * by position, so spinner positions line up with list indices.
     */
    static public ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operatorSpinner;
    Button submitButton;
    EditText consumerNoInput,amountInput;
    RelativeLayout rootLayout;

    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * authKey, userId and tokenNumber come from preferences in onCreateView, deviceId from Utils,
     * operatorId from the spinner, and consumerNumber and amount from the form on submit. submit()
     * reads all of them, so they must be set before it runs.
     */
    String authKey, operatorId, userId, tokenNumber, consumerNumber,amount,deviceId;
    CustomLoader loader;
    DB db;

    /**
     * Anchors a long snackbar on the Dashboard's cl view. It hides the stock text and inserts the
     * snackbar_custom layout at index 0, with the message centred in white.
     */
    private void ShowSnackbar(String output) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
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
     * The first moveToNext puts the cursor on row 0. Each loop pass then copies three columns by
     * name and advances, so getCount() rows become getCount() maps.
     */
    private void getOperator() {
        // The list is static and outlives this view, so it is cleared first; otherwise a second
        // visit would append the same operators again.
        operator_list.clear();
        Cursor cursor;
        cursor = operatorCursor();

        if (cursor != null && cursor.moveToNext()) {

            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> res = new HashMap<>();

                res.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                res.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                res.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));

                operator_list.add(res);
                cursor.moveToNext();
            }

        }
        cursor.close();


        // With no rows, the spinner gets no adapter and operatorId stays unset until an operator
        // is chosen.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception e) {

            }

        }


    }

    /**
     * The operators this screen lists: the WATER ones. gasbill overrides it to list its own
     * service.
     */
    Cursor operatorCursor() {
        // The service name is a fixed literal, so the query takes no selection arguments.
        String query = " SELECT * FROM " + DB.Table.Name.operator + " WHERE " + DB.Table.Name.serviceName.toString() + " = " + "'WATER'";
        return db.findCursor(query, null);
    }

    /**
     * The adapter is built over operator_list itself, which keeps spinner positions equal to list
     * indices for onItemSelected.
     */
    private void setSpinnerInfo() {
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);
    }
    /**
     * Request body is {"Multi":{userId, operator, mobileNumber, amount, deviceId, tokenNumber}};
     * the consumer number travels under the mobileNumber key. Fields whose value is null are left
     * out, because JSONObject.put with a null value removes the key.
     */
    private void submit() {
        JSONObject jo = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId",userId);
            multi.put("operator", operatorId);
            multi.put("mobileNumber", consumerNumber);
            multi.put("amount", amount);
            multi.put("deviceId", deviceId);
            multi.put("tokenNumber", tokenNumber);
            jo.put("Multi", multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // URL is http + server + "/" + folder + "/" + OperatorRecharge, all string resources.
        // authKey goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))

                .addJSONObjectBody(jo).addHeaders("Authentication", authKey) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before any parsing, so it goes away whatever the
                        // reply holds.
                        loader.cancel();

                        String status = "", msg = "";
                        try {
                            // A reply without "Multi", or with a status other than Success or
                            // Fail, only closes the loader. A missing response or Message key
                            // throws a JSONException, which the empty catch below absorbs.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                object = object.getJSONObject("Multi");
                                status = object.getString("response");
                                msg = object.getString("Message");

                                if (status.equals("Success")) {
                                    // commit() writes the preferences synchronously before the
                                    // header is updated. Balances are stored as the server's
                                    // strings but shown with two decimals, for example "250.5"
                                    // becomes "250.50".
                                    preferences.edit()
                                            .putString("currentBalance", object.getString("currentBalance").toString())
                                            .putString("utilityBalance", object.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                    // On success the form is replaced by the retailer dashboard
                                    // and the back stack is cleared, so Back does not return to
                                    // the finished form.
                                    dashboard.load_fragment(new Dashboard_frag_retailer());

                                    dashboard.clearBackstack();
                                }
                                else if (status.equals("Fail")) {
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
                        // On a network or HTTP failure only the loader is closed; the user sees no
                        // message.
                        loader.cancel();

                    }
                });

    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_gas; the ids operator, rl, submit, consmer_no and amount are all
        // looked up in that layout.
        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        operatorSpinner=(Spinner) rootView.findViewById(R.id.operator);

        rootLayout=(RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton=(Button)rootView.findViewById(R.id.submit);

        consumerNoInput=(EditText)rootView.findViewById(R.id.consmer_no);
        amountInput=(EditText)rootView.findViewById(R.id.amount);


        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Water Bill");

        dashboard.heading.setTextSize(16);


        // A missing key yields null, and that field is then dropped from the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // The operators are loaded before the listener is attached. A spinner normally reports its
        // initial selection once it is laid out, so operatorId gets the first operator's id
        // without a user tap.
        getOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into operator_list because the adapter was built from
                // that same list.
                operatorId = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());

                consumerNumber = consumerNoInput.getText().toString();
                amount = amountInput.getText().toString();

                // Only emptiness is checked, and only the first empty field is reported. The
                // amount is sent as the raw text typed.
                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");

                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    // The loader shown here is closed by either callback in submit().
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        submit();

                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });


        return rootView;
    }
}
