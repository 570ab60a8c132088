/*
 * Lets the user type a complaint and posts it to the server. On success it updates the stored and
 * displayed balances and switches the dashboard to the complaint list. onCreateView binds the
 * views, reads userId, tokenNumber and authoKey from the "Mypreference" preferences, and sets the
 * submit handler. That handler checks the text and the network before showing the loader and
 * calling comlain. comlain sends the complaint under a "Multi" JSON object with the auth key as
 * the Authentication header, and its callbacks close the loader and show server messages through
 * ShowSnackbar.
 */
package app.quavaro.rechargeworld.fragment.others;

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

public class complain_other extends Fragment {

    View rootView;
    Button submitButton;
    EditText complainInput;

    //String
    String complainText;
    /**
     * These are read once in onCreateView and reused for every request; each is null when its
     * preference key is absent.
     */
    String userId;
    String token;
    String authKey;

    //sharedPreference
    SharedPreferences preferences;
    //RelativeLayout...
    RelativeLayout parentLayout;

    /**
     * The loader is shown by the click handler and cancelled in both network callbacks; dashboard
     * is the host activity, whose balance views and load_fragment the success path uses.
     */
    CustomLoader loader;Dashboard dashboard;
    public complain_other() {
    }

    /**
     * Anchors the snackbar on parentLayout, so it needs onCreateView to have run first; the
     * message appears in the inflated snackbar_custom view placed at index 0.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(parentLayout, "", Snackbar.LENGTH_LONG);

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        // Hide the text
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // The built-in label is hidden so only the custom view's text shows.
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView messageText = (TextView) snackView.findViewById(R.id.tv);

        messageText.setText(msg);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();
    }


    /**
     * Sends complainText with an empty rechargeId; a JSONException while building the body is only
     * logged, and the request is still sent with whatever fields were put.
     */
    private void comlain(){
        JSONObject jsonObject=new JSONObject();
        JSONObject multiObject=new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("rechargeId", "");
            multiObject.put("complain", complainText);
            multiObject.put("tokenNumber", token);
            jsonObject.put("Multi",multiObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The URL is the http and server resources joined directly, then folder and AddComplains,
        // each preceded by "/".
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddComplains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before parsing, so it goes away even if reading the
                        // response throws.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject joMulti = new JSONObject(response.toString()).getJSONObject("Multi");
                                String status=joMulti.getString("response");
                                // Only the exact strings "Success" and "Fail" are handled; any
                                // other status, or a response without "Multi", ends silently.
                                if(status.equals("Success")){
                                    String message=joMulti.getString("Message");
                                    // Any exception while showing the message is swallowed so the
                                    // balance update below still runs.
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception ex){}
                                    // commit writes the balances synchronously, as strings, before
                                    // they are shown.
                                    preferences.edit()
                                            .putString("currentBalance", joMulti.getString("currentBalance").toString())
                                            .putString("utilityBalance",joMulti.getString("utilityBalance").toString())
                                            .commit();
                                    // The balance is parsed as a float and shown with two
                                    // decimals, e.g. "1234.5" becomes "1234.50". After both
                                    // balances are set, the dashboard swaps in
                                    // complaint_list_other, which reloads from page 0.
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(joMulti.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(joMulti.getString("utilityBalance").toString())));
                                    ((Dashboard) getContext()).load_fragment(new complaint_list_other());
                                }else if(status.equals("Fail")){
                                    String message=joMulti.getString("Message");
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception ex){}
                                }
                            }
                        } catch (JSONException e1) {
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On a network error only the loader closes; no message is shown and the
                        // typed text stays in the field.
                        loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.complain, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        complainInput=(EditText)rootView.findViewById(R.id.complain);
        submitButton=(Button)rootView.findViewById(R.id.submit);

        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        // The host activity must be a Dashboard, because the cast and the heading update run on
        // every view creation.
        dashboard=(Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        preferences=getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        token=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so comlain always sends what is in the field
                // when the button is pressed.
                complainText=complainInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only a zero-length text is rejected; there is no trim, so "  " (length 2) is
                // sent.
                if(complainText.length()==0){
                    ShowSnackbar("Please enter complain.");
                }else if(Utils.isNetworkConnectedAvail(getContext())){
                    // The loader is shown before the request and closed by either callback.
                    loader.show();
                    comlain();
                }else{
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        return rootView;
    }
}
