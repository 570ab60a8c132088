/*
 * Lets a retailer file a complaint against one recharge and sends it to the server. onCreateView
 * takes the recharge id from the fragment arguments, loads credentials from "Mypreference" and
 * sets the Dashboard heading. The submit button checks the text and the connection, then calls
 * comlain. comlain posts a JSON body wrapped in "Multi". A "Success" reply stores and shows the
 * new balances, shows the server message and loads the recharge history fragment, while a "Fail"
 * reply only shows the message. The CustomLoader is shown before the request and cancelled on any
 * reply or error.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class complain_retailer extends Fragment {
    View rootView;
    RelativeLayout rootLayout;
    EditText complainInput;
    Button submitButton;
    String complainText, rechargeId;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId;
    String tokenNumber;
    String authKey;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complain,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");
        complainInput = (EditText)rootView.findViewById(R.id.complain);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        // The host activity is assumed to be a Dashboard. The cast fails for any other activity.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        // Without arguments rechargeId stays null, and JSONObject.put then leaves the "rechargeId"
        // key out of the request body.
        if(getArguments()!=null) {
            rechargeId = getArguments().getString("recharge_id");
        }
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complainText = complainInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only an empty field is rejected. Text of spaces alone has a non-zero length and
                // is sent.
                if(complainText.length()==0) {
                    ShowSnackbar("Please enter complain.");
                } else {
                    loader.show();
                    // When there is no connection the loader shown just above is cancelled again
                    // and a message is shown, so no request is made.
                    Boolean status = Utils.isNetworkConnectedAvail(getContext());
                    if(status){
                        loader.show();
                        comlain();
                    }else {
                        loader.cancel();
                        ShowSnackbar("No Internet Connection");
                    }


                }
            }
        });
        return rootView;
    }

    /**
     * Builds {"Multi": {userId, rechargeId, complain, tokenNumber}} from the fields set in
     * onCreateView and the click handler. It posts that body to http + server + "/" + folder + "/"
     * + AddComplains, all taken from string resources, with authKey sent as the "Authentication"
     * header.
     */
    private void comlain() {
        JSONObject jsonObject =new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId",userId)
                    .put("rechargeId",rechargeId)
                    .put("complain",complainText)
                    .put("tokenNumber",tokenNumber);
            jsonObject.put("Multi",jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddComplains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is cancelled first, so it is hidden whatever the reply
                        // contains, including a reply without "Multi" or with an unknown status,
                        // which shows nothing else.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {

                                // The reply is parsed again from its text into a new object.
                                // getJSONObject throws JSONException if "Multi" is not an object,
                                // and the catch below ignores that.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String main_status = jsonObject1.getString("response");
                                if (main_status.equals("Success")) {
                                    String message = jsonObject1.getString("Message");
                                    // commit writes both balances synchronously, so they are
                                    // stored before the Dashboard text is updated.
                                    preferences.edit().putString("currentBalance",jsonObject1.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject1.getString("utilityBalance").toString()).commit();
                                    // The balance string is parsed as a float and shown with two
                                    // decimals. For example, "1234.5" becomes "1234.50" and "10"
                                    // becomes "10.00".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));
                                    // The snackbar call is wrapped so that an exception while
                                    // showing it cannot stop the switch to the history fragment
                                    // below.
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }

                                    // After a successful complaint the user is moved to the
                                    // recharge history, through the Dashboard held since
                                    // onCreateView, so this also works once the user has left.
                                    frag_recharge_history_retailer fragment = new frag_recharge_history_retailer();
                                    dashboard.load_fragment(fragment);
                                }else if(main_status.equals("Fail")){
                                    String message = jsonObject1.getString("Message");
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }

                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();

                    }

                });
    }

    /**
     * Same custom snackbar as in the other retailer screens, but anchored to this fragment's rl
     * layout instead of the Dashboard's layout.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView)
                snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
}
