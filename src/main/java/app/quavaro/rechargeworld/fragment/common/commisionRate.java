/*
 * Shows the commission rates for the signed-in user. onCreateView sets up the RecyclerView and,
 * when a network is available, shows the loader and calls get_Rate, which posts the stored user id
 * and token to the OperatorCommission endpoint. On a "Success" reply it saves and shows the
 * returned balances, turns the "data" array into rateList and passes that list to a
 * commission_rate adapter through runAdapter. A "Fail" reply shows the server message in a
 * snackbar anchored to the activity. The request is sent again each time the view is created.
 */
package app.quavaro.rechargeworld.fragment.common;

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
import app.quavaro.rechargeworld.adapters.common.commission_rate;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commisionRate extends Fragment {

    View rootView;
    SharedPreferences preferences;
    String userId,tokenNumber,authKey;
    /**
     * Holds one map per operator with the keys "commissionPercentage", "operatorName" and
     * "amountType", all as strings. It is created once with the fragment, so it outlives each
     * re-creation of the view.
     */
    ArrayList<HashMap<String,String>> rateList=new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomLoader loader;
    RelativeLayout contentLayout;
    RelativeLayout noDataLayout;
    Dashboard dashboard;


    /**
     * Anchored to dashboard.cl and inflated from dashboard, so dashboard must be assigned before
     * any call. onCreateView sets it before the network check that may call this; a reply that
     * comes after the user left the screen still has it.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSB = (TextView) layout.findViewById(R.id.snackbar_text);
        textViewSB.setVisibility(View.INVISIBLE);

        LayoutInflater flater = LayoutInflater.from(dashboard);
        View snackview = flater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView textview = (TextView) snackview.findViewById(R.id.tv);
        textview.setText(message);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        // Index 0 places the custom view ahead of the snackbar's own children, and the stock text
        // stays hidden.
        layout.addView(snackview, 0);
        snackbar.show();

    }


    /**
     * The body is {"Multi": {"userId", "tokenNumber"}}, sent with the stored key in the
     * Authentication header. A preference that was never saved leaves its key out, because
     * org.json removes a key put with null.
     */
    private void get_Rate(){
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();

        try {

            childObj.put("userId", userId);
            childObj.put("tokenNumber", tokenNumber);

            parentObj.put("Multi", childObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(
                getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorCommission)+"")
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both callbacks close the loader that onCreateView showed, whatever the
                        // outcome.
                        loader.cancel();
                        try {
                            // A reply without "Multi", or with a status other than exactly
                            // "Success" or "Fail", changes nothing on screen. Any missing field
                            // throws JSONException, which the catch ignores.
                            if (response.has("Multi"))
                            {
                                JSONObject childObjRes = new JSONObject(response.toString());
                                JSONObject jsonObject = childObjRes.getJSONObject("Multi");
                                String responseStatus = jsonObject.getString("response");
                                if (responseStatus.equals("Success"))
                                {
                                    // "data" is read before the balances, so a reply without it
                                    // stops here and the stored balances stay as they were.
                                    JSONArray jsonArray= jsonObject.getJSONArray("data");
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString())
                                            .commit();

                                    // The parsed float is shown with two decimals, so "250"
                                    // appears as "250.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // Each row keeps three fields as strings. A row missing any of
                                    // them aborts the loop: rows already added stay in rateList,
                                    // but runAdapter is not reached. Cleared first, as the view is
                                    // built (and fetched) again on Back.
                                    rateList.clear();
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject t=jsonArray.getJSONObject(i);
                                        HashMap<String,String> map=new HashMap<>();
                                        map.put("commissionPercentage",t.getString("commissionPercentage"));
                                        map.put("operatorName",t.getString("operatorName"));
                                        map.put("amountType",t.getString("amountType"));

                                        rateList.add(map);
                                    }

                                    // With no rows the adapter is not replaced, so an empty reply
                                    // leaves the list as it was, which is blank on the first load.
                                    if(rateList.size()>0) {
                                        runAdapter();
                                    }

                                }else if (responseStatus.equals("Fail"))
                                {
                                    String message= jsonObject.getString("Message");
                                    ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException ex) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });

    }


    /**
     * Builds a new commission_rate adapter over rateList and installs it, replacing any earlier
     * adapter.
     */
    private void runAdapter() {
        commission_rate adapter = new commission_rate(getContext(), rateList);
        recyclerView.setAdapter(adapter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.commission_rate, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        recyclerView=rootView.findViewById(R.id.rv);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        contentLayout=rootView.findViewById(R.id.rl);
        noDataLayout=rootView.findViewById(R.id.Nodata);
        dashboard= (Dashboard) getActivity();
        dashboard.heading.setText("Margin Rate");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);


        // The layout manager is set before the fetch starts, so the adapter installed later has
        // one to lay out its rows.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Without a connection no request is made and only the snackbar appears; the list stays
        // empty.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_Rate();

        }
        else{
            ShowSnackbar("No Internet Connection.");
        }

        return rootView;
    }
}
