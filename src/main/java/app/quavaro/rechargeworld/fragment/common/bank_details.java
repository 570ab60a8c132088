/*
 * Loads a list of bank accounts as soon as the view is created. onCreateView reads userId,
 * tokenNumber and authoKey from the Mypreference store and, if the network check passes, shows the
 * loader and calls get_details, which posts userId and tokenNumber inside a Multi object. The data
 * array of a Success reply becomes maps of bankName, bankAddress, ifscCode and accountNumber in
 * bankDetailsList, bound through runAdapter. An empty array shows the Nodata layout instead, and a
 * Fail reply shows the server's Message in a snackbar.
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
import app.quavaro.rechargeworld.adapters.common.bank_detail_adapter;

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
 * Screen that shows the company's bank accounts from the BankDetails endpoint, or Nodata when
 * there are none.
 */
public class bank_details extends Fragment {

    View rootView;

    RelativeLayout rlLayout;

    /**
     * Read once in onCreateView; userId and tokenNumber go into the body, and authoKey is sent as
     * the Authentication header.
     */
    String uid, tokenNumber, auth;

    SharedPreferences preferences;

    CustomLoader loader;

    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    RelativeLayout noDataLayout;

    Dashboard dashboard;

    /**
     * One map per account with the four keys filled in get_details; the adapter is handed this
     * same list.
     */
    ArrayList<HashMap<String, String>> bankDetailsList = new ArrayList<>();

    /**
     * Custom snackbar: the stock text is hidden and the custom layout is inserted at index 0. It is
     * inflated from dashboard, which a reply that comes after the user left the screen still has.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Get snackbar layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView text = layout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(dashboard);
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById(R.id.image);

        // Set message
        TextView textViewMessage = snackView.findViewById(R.id.tv);
        textViewMessage.setText(msg);
        textViewMessage.setGravity(Gravity.CENTER);
        textViewMessage.setTextColor(Color.WHITE);

        // Set Padding for Snackbar
        layout.setPadding(10, 0, 0, 0);

        // Add the view at index position to snackbar layout
        layout.addView(snackView, 0);

        snackbar.show();
    }

    /**
     * Builds the Multi body first; a JSONException there is only printed and the request is still
     * sent.
     */
    private void get_details() {
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();

        try {
            childObj.put("userId", uid);
            childObj.put("tokenNumber", tokenNumber);

            parentObj.put("Multi", childObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server and folder resources and the BankDetails name, joined with
        // slashes.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BankDetails))
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", auth)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader closes before parsing, so every reply ends it, including one
                        // that is unreadable.
                        loader.cancel();
                        try {
                            // A reply without Multi, with another status, or that throws
                            // JSONException (for example a row missing one of the four keys) is
                            // dropped with no message.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseStatus = jsonObject.getString("response");
                                if (responseStatus.equals("Success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    // Cleared first, so a view created again (Back) does not list
                                    // every account twice.
                                    bankDetailsList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject t = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("bankName", t.getString("bankName"));
                                        map.put("bankAddress", t.getString("bankAddress"));
                                        map.put("ifscCode", t.getString("ifscCode"));
                                        map.put("accountNumber", t.getString("accountNumber"));

                                        bankDetailsList.add(map);
                                    }

                                    if (bankDetailsList.size() > 0) {
                                        runAdapter();
                                    } else {
                                        // With no rows the adapter is not bound, and only the
                                        // Nodata layout is shown.
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    }
                                } else if (responseStatus.equals("Fail")) {
                                    ShowSnackbar(jsonObject.getString("Message"));
                                }
                            }
                        } catch (JSONException ex) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error the loader closes and nothing else is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Binds a new adapter over bankDetailsList each time instead of updating an existing one.
     */
    private void runAdapter() {
        bank_detail_adapter adapter = new bank_detail_adapter(getContext(), bankDetailsList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inflates the screen, titles the Dashboard, reads the session values and starts the request
     * at once. Without a connection it shows a snackbar and leaves the list empty.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_details, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rlLayout = rootView.findViewById(R.id.rl);
        noDataLayout = rootView.findViewById(R.id.Nodata);

        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Bank Details");
        dashboard.heading.setTextSize(16);


        preferences = getContext().getSharedPreferences("Mypreference",
                Context.MODE_PRIVATE);

        uid = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        auth = preferences.getString("authoKey", null);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_details();
        } else {
            ShowSnackbar("No Internet Connection.");
        }

        return rootView;
    }
}
