/*
 * Loads the user's per-operator commission report and, from the same reply, refreshes the two
 * wallet balances. onCreateView wires the views, reads the session from preferences and, when
 * online, shows the loader and calls get_Report. The reply fills reportList, saves and displays
 * currentBalance and utilityBalance, then either attaches an adapter or shows the no-data layout.
 * Failures are reported through ShowSnackbar, which draws a custom view on dashboard.cl.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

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
import app.quavaro.rechargeworld.adapters.Retailer.operators_comm_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Operators Commission" screen: the commission earned per operator (operator, recharge amount,
 * commission amount) from the OperatorsCommission endpoint, in the commission_rate layout.
 */
public class operators_commission extends Fragment {

    View rootView;
    SharedPreferences preferences;
    String userId,tokenNumber,authKey;
    /**
     * Shared by reference with the adapter built in runAdapter.
     */
    ArrayList<HashMap<String,String>> reportList=new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomLoader loader;
    RelativeLayout noDataLayout;
    /**
     * Host activity, cast in onCreateView. Every balance, heading and snackbar update goes through
     * it, so this fragment only works inside Dashboard.
     */
    Dashboard dashboard;


    private void ShowSnackbar(String message) {
        // Starts with empty text and LENGTH_LONG; the real message is drawn by the custom view
        // added below.
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSB = (TextView) layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE hides the built-in text view but keeps its space in the
        // layout.
        textViewSB.setVisibility(View.INVISIBLE);

        LayoutInflater flater = LayoutInflater.from(getContext());
        View snackview = flater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView textview = (TextView) snackview.findViewById(R.id.tv);
        textview.setText(message);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        // Index 0 places the custom view before the hidden built-in views inside the snackbar
        // layout.
        layout.addView(snackview, 0);
        snackbar.show();

    }


    /**
     * Posts {"Multi": {userId, tokenNumber}} with the "Authentication" header. The caller shows
     * the loader, and both callbacks cancel it.
     */
    private void get_Report(){
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();

        try {

            childObj.put("userId", userId);
            childObj.put("tokenNumber", tokenNumber);

            // Wrapped under the literal key Multi, the same key the reply is read from.
            parentObj.put("Multi", childObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(
                getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorsCommission))
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi"))
                            {
                                JSONObject childObjRes = new JSONObject(response.toString());
                                JSONObject jsonObject = childObjRes.getJSONObject("Multi");
                                String responseStatus = jsonObject.getString("response");
                                if (responseStatus.equals("Success"))
                                {
                                    JSONArray jsonArray= jsonObject.getJSONArray("data");
                                    // commit writes synchronously before the balances are shown,
                                    // so later readers of these keys see this reply's values.
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString())
                                            .commit();

                                    // "%.2f" rounds to two decimals, so "1234.5" shows as 1234.50.
                                    // The default locale is used, so the decimal mark may be a
                                    // comma.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // Cleared first, so a view created again (Back) does not list
                                    // every operator twice.
                                    reportList.clear();
                                    // Each element must carry all three fields; a missing one
                                    // throws into the silent catch, leaving the loader closed and
                                    // the list partly filled without a message.
                                    for(int i=0;i<jsonArray.length();i++)
                                    {
                                        JSONObject t=jsonArray.getJSONObject(i);
                                        HashMap<String,String> map=new HashMap<>();
                                        map.put("operatorName",t.getString("operatorName"));
                                        map.put("rechargeAmount",t.getString("rechargeAmount"));
                                        map.put("commissionAmount",t.getString("commissionAmount"));

                                        reportList.add(map);
                                    }

                                    // An empty data array shows the no-data layout instead of
                                    // attaching an adapter.
                                    if(reportList.size()>0) {
                                        runAdapter();
                                    }
                                    else {
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    }

                                }else if (responseStatus.equals("Fail"))
                                {
                                    // Message is read only on Fail; any other status text does
                                    // nothing.
                                    String message= jsonObject.getString("Message");
                                    ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException ex) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error only the loader closes; no snackbar is shown and the
                        // list stays as it was.
                        loader.cancel();
                    }
                });

    }


    private void runAdapter() {
        // Builds a new adapter each time, over the same reportList instance.
        operators_comm_ adapter = new operators_comm_(getContext(), reportList);
        recyclerView.setAdapter(adapter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.commission_rate, container, false);
        // Points the process-wide SERIF typeface at a font asset. It runs after inflate, so it
        // affects only views that look SERIF up later.
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        recyclerView=rootView.findViewById(R.id.rv);
        // Translucent theme without a title bar, so the loader overlays the screen.
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        noDataLayout=rootView.findViewById(R.id.Nodata);
        // The cast must come before any ShowSnackbar call or balance update, since both use
        // dashboard.
        dashboard= (Dashboard) getActivity();
        dashboard.heading.setText("Operators Commission");
        // setTextSize without a unit takes scaled pixels, so 16 means 16sp.
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Null when not saved; org.json's put then leaves that key out of the request.
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Offline: a snackbar only, with no loader and no request, so the list stays empty until
        // the view is created again.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_Report();

        }
        else{
            ShowSnackbar("No Internet Connection.");
        }

        return rootView;
    }
}
