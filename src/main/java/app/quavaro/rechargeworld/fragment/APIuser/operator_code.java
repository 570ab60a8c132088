/*
 * Shows the operator codes for the logged-in user in a RecyclerView and refreshes the Dashboard
 * balances from the same reply. onCreateView reads userId, tokenNumber and authKey from the
 * "Mypreference" store. With a network it shows the loader and calls get_operator_codes, which
 * posts the ids. In its callback it cancels the loader, saves and shows both balances, fills
 * operators and hands the list to a new operator_code_adapter. Without a network only a snackbar
 * appears and no request is made.
 */
package app.quavaro.rechargeworld.fragment.APIuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.Api.operator_code_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operator_code extends Fragment {
    View view;
    RecyclerView recyclerView;
    Dashboard dashboard;
    SharedPreferences preferences;
    /**
     * Kept as a field so it outlives the request; the reply clears and refills it, and the adapter
     * reads this same list.
     */
    ArrayList<HashMap<String, String >> operators = new ArrayList<>();
    CustomLoader loader;
    String userId, tokenNumber, authKey;
    LinearLayoutManager layoutManager;
    RelativeLayout layout, noDataLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = (RecyclerView)view.findViewById(R.id.rv);
        // Shown before the request and cancelled in both callbacks.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        layout = (RelativeLayout)view.findViewById(R.id.rl);
        noDataLayout = (RelativeLayout)view.findViewById(R.id.Nodata);
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Operator Code");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber= preferences.getString("tokenNumber",null);
        authKey= preferences.getString("authoKey", null);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        boolean isnetwork= Utils.isNetworkConnectedAvail(getContext());
        if(isnetwork){
            loader.show();
            get_operator_codes();
        }
        else{ShowSnackbar("No Internet Connection.");}
        return view;
    }

    private void get_operator_codes() {
        JSONObject json = new JSONObject();
        JSONObject InnerJson = new JSONObject();
        try {
            // A null userId or tokenNumber, where the preference was never saved, is left out of
            // the body, since org.json's put drops a key whose value is null.
            InnerJson.put("userId", userId);
            InnerJson.put("tokenNumber", tokenNumber);
            json.put("Multi", InnerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts {"Multi": {userId, tokenNumber}} to the URL built from the http, server, folder
        // and OperatorCode resources, with authKey in the Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorCode))
                .addJSONObjectBody(json).addHeaders("Authentication", authKey) // posting json
                .setTag("test").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Cancelled first, so the loader goes away whatever the reply holds, including
                // replies that fail to parse.
                loader.cancel();
                JSONObject InnerResponse = null;
                try {
                    // A reply without Multi is ignored, and the list stays as it was.
                    if(response.has("Multi")){
                        InnerResponse = new JSONObject(response.toString());
                        InnerResponse = InnerResponse.getJSONObject("Multi");
                        String responseStatus = InnerResponse.getString("response");
                        if (responseStatus.equals("Success")) {
                           JSONArray array = InnerResponse.getJSONArray("data");
                            // Balances are saved with commit, which writes synchronously, before
                            // they are shown. The views get two decimals, so "1234.5" becomes
                            // "1234.50". Because this runs before the rows are read, a bad row
                            // still leaves the new balances in place.
                            preferences.edit().putString("currentBalance", InnerResponse.getString("currentBalance").toString()).putString("utilityBalance", InnerResponse.getString("utilityBalance").toString()).commit();
                            dashboard.balance.setText(String.format("%.2f", Float.parseFloat(InnerResponse.getString("currentBalance").toString())));
                            dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(InnerResponse.getString("utilityBalance").toString())));
                            // Each row needs operatorName, rechargeOperatorCode and serviceName. A
                            // missing key throws JSONException and ends the loop before any
                            // adapter is set. Cleared first, as the view is built (and fetched)
                            // again on Back.
                            operators.clear();
                            for(int i=0; i< array.length(); i++){
                                JSONObject object = array.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("operatorName", object.getString("operatorName"));
                                hashMap.put("rechargeOperatorCode", object.getString("rechargeOperatorCode"));
                                hashMap.put("serviceName", object.getString("serviceName"));
                                operators.add(hashMap);
                            }
                            // With no rows no adapter is set, so the freshly built list stays
                            // blank.
                            if(operators.size()>0){
                                runAdapter();
                            }
                        }
                        else if (responseStatus.equals("Fail")) {
                            // A Fail reply must carry Message; responses other than Success and
                            // Fail are ignored.
                            String message = InnerResponse.getString("Message");
                            ShowSnackbar(message);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onError(ANError anError) {
                // A network or server error only hides the loader; no message is shown and the
                // list stays unchanged.
                loader.cancel();
            }
        });
    }

    private void runAdapter(){
        // Builds a new adapter over the same operators list each time data arrives.
        operator_code_adapter adapter = new operator_code_adapter(getContext(), operators);
        recyclerView.setAdapter(adapter);
    }
    private void ShowSnackbar(String message) {
        // The default snackbar text is hidden, and the message is drawn in the custom layout
        // inserted at index 0, with 10px left padding. It is inflated from dashboard, which a
        // reply that comes after the user left the screen still has.
        final Snackbar snackBar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackBar.getView();
        TextView tv = (TextView) snackBarView.findViewById(app.quavaro.rechargeworld.R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(dashboard);
        View snackView = inflater.inflate(app.quavaro.rechargeworld.R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(app.quavaro.rechargeworld.R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(app.quavaro.rechargeworld.R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);
        snackBar.show();

    }
}
