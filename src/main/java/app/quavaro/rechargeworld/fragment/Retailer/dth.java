/*
 * A DTH recharge screen hosted by the Dashboard activity. It fills an operator spinner from local
 * database rows whose service name is DTH, checks the customer id and amount the user types, and
 * posts JSON requests to the server. Each request wraps its fields in a "Multi" object, sends the
 * stored auth key in an "Authentication" header, and shows a loader that the response or error
 * callback closes. A customer-info request fills a static dialog with account details. A recharge
 * request stores the new balances in shared preferences, updates the dashboard's balance views and
 * returns to the retailer dashboard fragment.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.app.Dialog;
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

import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Activity.Browse_Plans;
import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.DB;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dth extends Fragment {

    /**
     * Request inputs. userId, tokenNumber and authKey come from shared preferences in
     * onCreateView. mobileNumber and amountValue are read from the input fields in the click
     * handlers. operatorId and instantPayCode are set by the spinner selection listener.
     */
    String mobileNumber, operatorId , amountValue , deviceId  , tokenNumber , userId , authKey ,instantPayCode;
    View rootView;
    EditText numberField;
    /**
     * Static, so it is reachable through the class without an instance. It holds the amount field
     * of whichever view this fragment created most recently.
     */
    public static EditText amount;
    Spinner operatorSpinner;
    RelativeLayout mainLayout , browseLayout , offerLayout;
    Button submitButton;
    SharedPreferences preferences;
    Dashboard dashboard;
    private AlertDialog dialog;
    /**
     * Static list whose positions match the spinner positions. getOperator clears and refills it.
     * The selection listener reads it by position to find the chosen operator's id and plan code.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    CustomLoader loader;
    DB database;

    /**
     * Builds an indefinite snackbar anchored on the dashboard's cl view. It hides the stock text
     * view and inserts a custom layout at index 0 showing the message centred in white. Because
     * the length is LENGTH_INDEFINITE, the snackbar stays until it is replaced or dismissed.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tx = (TextView) layout.findViewById(R.id.snackbar_text);
        tx.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textView = (TextView) snackView.findViewById(R.id.tv);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Requests account details for the entered customer id and operator. Callers set mobileNumber
     * and show the loader before calling. The loader is closed again in either callback.
     */
    private void customer_info() {

        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("operator",operatorId);
            json.put("mobileNumber",mobileNumber);
            json.put("tokenNumber", tokenNumber);
            // The server expects every field nested under the "Multi" key, both in the request and
            // in the response.
            jsonObject.put("Multi" , json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint URL is concatenated from string resources as scheme + server + "/" + folder
        // + "/" + endpoint name.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/"+getString(R.string.DthCusomerInfo))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication" , authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closing the loader first ensures it goes away on every response,
                        // including ones that fail to parse below.
                        loader.cancel();
                        try {
                            // A response without "Multi" gets no further handling beyond closing
                            // the loader.
                            if (response.has("Multi")) {
                                JSONObject job = (new JSONObject(response.toString()));
                                JSONObject jO = job.getJSONObject("Multi");
                                String responseCode = jO.getString("response");
                                String Message = jO.getString("Message");
                                // Only the exact codes "Success" and "Fail" are handled. Any other
                                // code shows nothing.
                                if(responseCode.equals("Success")){
                                    JSONArray ja = jO.getJSONArray("records");
                                    // Each record overwrites the same dialog text views, so with
                                    // several records the values of the last one remain visible.
                                    for(int i=0; i<ja.length(); i++){
                                        JSONObject job1 = ja.getJSONObject(i);
                                        String monthlyRec = job1.getString("MonthlyRecharge");
                                        String Bal = job1.getString("Balance");
                                        String name = job1.getString("customerName");
                                        String status = job1.getString("status");
                                        String date = job1.getString("NextRechargeDate");
                                        String plan = job1.getString("planname");
                                        loader.cancel();
                                        dialog.show();
                                        // Writes through the static views of AlertDialog, which
                                        // point at the dialog built in onCreateView.
                                        AlertDialog.name.setText("Name - "+name);
                                        AlertDialog.balance.setText("Balance - "+Bal);
                                        AlertDialog.recharge.setText("Monthly Recharge - "+monthlyRec);
                                        AlertDialog.status.setText("Status - "+status);
                                        AlertDialog.date.setText("Recharge Date - "+date);
                                        AlertDialog.plan.setText("Plan - "+plan);
                                        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }else if(responseCode.equals("Fail")){
                                    Utils.showToast(dashboard, Message , 1000);
                                }
                            }
                        } catch (JSONException e) {
                            // A missing key such as "Message" or "records" throws JSONException,
                            // which lands here. The user then sees no message, since the loader is
                            // already closed.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });
    }

    /**
     * Loads DTH operators from the local operator table into operator_list, then either binds the
     * spinner or reports that no data exists.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE "+DB.Table.Name.serviceName.toString() +" = 'DTH'";
        Cursor c = database.findCursor(query, null);
        // The first moveToNext places the cursor on row one. The loop then runs getCount times,
        // reading the current row and advancing after each add. For example, with 3 rows it reads
        // rows 1, 2 and 3.
        if(c!=null && c.moveToNext()){
            for(int i=0; i<c.getCount(); i++){
                HashMap<String, String> values = new HashMap<>();
                values.put("operatorId", c.getString(c.getColumnIndex(DB.Table.Name.operatorId.toString())));
                values.put("operatorName", c.getString(c.getColumnIndex(DB.Table.Name.operatorName.toString())));
                values.put("imgUrl",c.getString(c.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                values.put("instantPayCode",c.getString(c.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(values);
                c.moveToNext();
            }
        }
        c.close();
        // An empty result shows a snackbar rather than binding an empty adapter.
        if(operator_list.size()>0){
            setSpinnerInfo();
        }else{
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo(){
        final operator_adapter adapter2 = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter2);
    }

    /**
     * Sends the recharge itself, using the same envelope as customer_info plus the amount and the
     * device id. Callers validate the inputs and show the loader first.
     */
    private void submit() {

        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("operator",operatorId);
            json.put("mobileNumber",mobileNumber);
            json.put("amount",amountValue);
            json.put("deviceId", deviceId);
            json.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi" , json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/"+getString(R.string.OperatorRecharge))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication" , authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject job = (new JSONObject(response.toString()));
                                JSONObject jO = job.getJSONObject("Multi");
                                String responseCode = jO.getString("response");
                                String Message = jO.getString("Message");
                                if(responseCode.equals("Success")){
                                    // commit writes the two balances synchronously. Other screens
                                    // reading the same preference keys therefore see the new
                                    // values.
                                    preferences.edit().putString("currentBalance", jO.getString("currentBalance").toString()).putString("utilityBalance", jO.getString("utilityBalance").toString()).commit();
                                    // Formats the server balance to two decimals; for example,
                                    // "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jO.getString("currentBalance").toString()) ));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jO.getString("utilityBalance").toString()) ));
                                    // Any exception from building the snackbar is swallowed, so
                                    // the navigation below still runs.
                                    try { ShowSnackbar(Message); } catch (Exception e){}
                                    // Shows the retailer dashboard fragment, then clears the back
                                    // stack so Back does not return to this form.
                                    dashboard.load_fragment(new Dashboard_frag_retailer());
                                    dashboard.clearBackstack();
                                }else if(responseCode.equals("Fail")){
                                    try { ShowSnackbar(Message); } catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {e.printStackTrace();}
                    }
                    @Override
                    public void onError(ANError error) { loader.cancel();}
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup order matters here. The loader, database and dashboard reference are assigned
        // before getOperator runs, because it queries the database and may show a snackbar
        // anchored on the dashboard.
        rootView = inflater.inflate(R.layout.fragment_dth , container , false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF","fonts/Arial Narrow.ttf");
        // Constructing the dialog assigns the static AlertDialog views that customer_info writes
        // into.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        operatorSpinner = rootView.findViewById(R.id.operator);
        mainLayout = rootView.findViewById(R.id.rl);
        submitButton = rootView.findViewById(R.id.submit);
        numberField = rootView.findViewById(R.id.number);
        amount = rootView.findViewById(R.id.amount);
        browseLayout = rootView.findViewById(R.id.browse);
        offerLayout = rootView.findViewById(R.id.our_offer);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // The cast requires the host activity to be a Dashboard; with any other host it throws
        // ClassCastException.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("DTH Recharge");
        dashboard.heading.setTextSize(16);
        // Reads the session values saved under the "Mypreference" file. Note that the auth key is
        // stored under "authoKey".
        preferences = getContext().getSharedPreferences("Mypreference",getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        getOperator();
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = numberField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The customer id must be 6 to 16 characters long. For example, "12345" (5
                // characters) gets the invalid-id message, while "1234567890" passes on to the
                // network check.
                if(mobileNumber.length() == 0){ ShowSnackbar("Please enter your mobile number."); }
                else if(mobileNumber.length() < 6 || mobileNumber.length() > 16){ ShowSnackbar("Please enter a valid customer Id.");}
                else{
                    // Requests are sent only when a network is reported available; otherwise the
                    // user gets a snackbar.
                    Boolean internetCheck = Utils.isNetworkConnectedAvail(getContext());
                    if (internetCheck){
                        loader.show();
                        customer_info();
                    }else{ ShowSnackbar("No Internet Connection.");}
                }
            }
        });

        // The position from the spinner indexes operator_list directly. This works because the
        // adapter is built from that same list.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                operatorId = operator_list.get(position).get("operatorId");
                instantPayCode = operator_list.get(position).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Opens the plan browser with the selected operator's plan code and the "dth" search tag.
        // Before any selection, instantPayCode is still null.
        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Browse_Plans.class);
                i.putExtra("PlanCode", instantPayCode);
                i.putExtra("searchbar","dth");
                startActivity(i);
            }
        });

        // Applies the same id-length check as the offer button, and also requires a non-empty
        // amount. The amount's numeric value is not checked before sending.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = numberField.getText().toString();
                amountValue = amount.getText().toString();
                if(mobileNumber.length() == 0){ ShowSnackbar("Please enter your customer Id."); }
                else if(mobileNumber.length() < 6 || mobileNumber.length() > 16){ ShowSnackbar("Please enter a valid customer Id.");
                }else if(amountValue.length() == 0){ ShowSnackbar("Please enter some amount.");
                }else{
                    Boolean internetCheck = Utils.isNetworkConnectedAvail(getContext());
                    if (internetCheck){
                        loader.show();
                        submit();
                    }else{ ShowSnackbar("No Internet Connection.");}
                }
            }
        });


        return rootView;
    }


    /**
     * Full-screen dialog showing the customer details. Its views are static, so each new instance
     * repoints them to its own layout, and writes always reach the most recently constructed
     * dialog.
     */
    public static class AlertDialog extends Dialog{
        public static TextView name,date,balance,recharge,status,plan;
        public static Button ok;


        /**
         * The content view is inflated before findViewById so that the lookups resolve against
         * dialog_dth_detail.
         */
        public AlertDialog(final Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_dth_detail);
            name = (TextView)findViewById(R.id.name);
            date = (TextView)findViewById(R.id.date);
            balance = (TextView)findViewById(R.id.balance);
            recharge = (TextView)findViewById(R.id.monthly_rec);
            status = (TextView)findViewById(R.id.status);
            plan = (TextView)findViewById(R.id.plan);
            ok = (Button)findViewById(R.id.ok_btn);
        }
    }


}
