/*
 * Shows a paged list of transfer records inside the Dashboard activity, with two tabs that pick
 * between two server endpoints. Each page is asked for by a POST whose body wraps userId, the page
 * index and tokenNumber in a "Multi" object, with an Authentication header read from shared
 * preferences. A Success reply stores and shows both balances, appends its rows to the shared
 * items list, rebuilds the adapter and advances the page index. Scrolling to the last item asks
 * for the next page. The static request_for and requestIndex fields decide which tab and page a
 * reply must match, and the loading flag allows one scroll-started request at a time.
 */
package app.quavaro.rechargeworld.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.others.transfer_report;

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
 * Must be hosted by Dashboard: onCreateView casts getActivity(), and the snackbar, adapter and
 * reply code use its cl, balance, ubalance and heading views and its window.
 */
public class frag_transfer_report extends Fragment {

    RecyclerView recyclerView;
    View rootView;
    LinearLayoutManager layoutManager;
    CustomLoader loader;
    /**
     * True means a downward scroll may start a page request; the scroll listener sets it false,
     * and every reply or error sets it back to true.
     */
    private boolean loading = true;
    /**
     * One map per record with keys transferAmount, companyName, mobileNumber and addDate; cleared
     * on view creation and tab taps, grown by each Success page, and handed whole to a new adapter
     * by runAdapter.
     */
    ArrayList<HashMap<String,String>> items = new ArrayList<>();
    /**
     * Page number sent as "index"; set to 0 on view creation and tab taps and raised by one after
     * each Success reply. Being static, it is shared by every instance of this fragment.
     */
    static int requestIndex = 0;
    /**
     * Filled from the layout manager on each downward scroll to test whether the end of the list
     * is on screen.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    RelativeLayout loadingLayout;
    Dashboard dashboard;
    Button defaultTabButton,utilityTabButton;
    /**
     * Either "default" or "utility"; picks the endpoint for scroll-started requests and decides
     * which replies are accepted.
     */
    public static String request_for;
    /**
     * Layout state saved on every scroll event and restored after runAdapter swaps the adapter, so
     * the list keeps its place as pages are appended.
     */
    Parcelable recyclerState;
    String userId,tokenNumber,authKey;
    SharedPreferences preferences;

    //show snackbar messages
    private void ShowSnackbar(String s) {

        // Shows the message in a custom layout: the built-in snackbar text is hidden and the
        // inflated view is added at index 0 of the snackbar layout.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViews = (TextView) layout.findViewById(R.id.snackbar_text);
        textViews.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        final ImageView image = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();



    }

    /**
     * Requests page requestIndex of the default list; the reply listener appends rows only while
     * the default tab and that same page are still current.
     */
    private void get_request(boolean loading){

        // Captured now so the reply can be checked against the current index: if page 2 is pending
        // when a tab tap resets the index to 0, "2" no longer equals "0" and the reply is dropped.
        String str_page = Integer.toString(requestIndex);

        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("index", str_page);
            jsonObject.put("tokenNumber", tokenNumber);

            object.put("Multi",jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is four string resources joined as http + server + "/" + folder + "/" +
        // TransferList.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.TransferList))
                .addJSONObjectBody(object)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        //response
                        try {
                            // A reply without a top-level "Multi" object, or one for a tab or
                            // page that the list no longer asks for (the tab was tapped while it
                            // was pending), changes nothing except resetting loading.
                            if(response.has("Multi") && request_for.contentEquals("default") && str_page.equals(Integer.toString(requestIndex))) {

                                JSONObject object = new JSONObject(response.toString());
                                JSONObject jsonObject = object.getJSONObject("Multi");

                                // "Success" appends a page, "Fail" shows the server's Message, and
                                // any other status changes nothing except resetting loading. A
                                // JSONException anywhere in this block skips the remaining steps,
                                // runAdapter included.
                                String response_status = jsonObject.getString("response");

                                if (response_status.equals("Success")) {

                                    // A missing data array throws here, before the balances are
                                    // stored.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                                    //set perference
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance").toString())
                                            .commit();

                                    // Balances are shown with two decimals, so "1234.5" is
                                    // displayed as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat( jsonObject.getString("utilityBalance").toString())));

                                    // If a record lacks one of the four keys, getString throws and
                                    // the remaining records are skipped, while rows already added
                                    // stay in items.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        HashMap<String, String> myHashMap = new HashMap<>();
                                        myHashMap.put("transferAmount", json_data.getString("transferAmount"));
                                        myHashMap.put("companyName", json_data.getString("companyName"));
                                        myHashMap.put("mobileNumber", json_data.getString("mobileNumber"));
                                        myHashMap.put("addDate", json_data.getString("addDate"));

                                        items.add(myHashMap);
                                    }

                                    // Rebuilds the list with every row collected so far, then
                                    // hides the loader and footer and restores the scroll
                                    // position.
                                    runAdapter();
                                    // The index moves on even when the data array is empty.
                                    requestIndex++;

                                } else if (response_status.equals("Fail")){
                                    // The index is not advanced on Fail, so the next scroll to the
                                    // end asks for the same page again.
                                    runAdapter();
                                    String message = jsonObject.getString("Message");
                                    try {
                                        // Errors while showing the snackbar are swallowed so that
                                        // loading is still reset below.
                                        ShowSnackbar(message);
                                    } catch (Exception e){

                                    }
                                }
                            }
                        }catch (JSONException e){}

                        // Runs after every reply, accepted or not, so the next scroll to the end
                        // can start another request.
                        frag_transfer_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request removes the loader and the footer, lets the window
                        // take touches again and lets scrolling ask for the page again.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;

                    }

                });


    }

    /**
     * Same request and reply handling as get_request, but against the UtilityTransferList
     * endpoint, and replies are accepted only while the utility tab is current.
     */
    private void get_request_utility(boolean loading){

        String str_page = Integer.toString(requestIndex);

        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("index", str_page);
            jsonObject.put("tokenNumber", tokenNumber);

            object.put("Multi",jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityTransferList))
                .addJSONObjectBody(object)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        //response
                        try {
                            // Drops replies for the other tab or for a page the index has moved
                            // past.
                            if(response.has("Multi") && request_for.contentEquals("utility") && str_page.equals(Integer.toString(requestIndex))) {

                                JSONObject object = new JSONObject(response.toString());
                                JSONObject jsonObject = object.getJSONObject("Multi");

                                String response_status = jsonObject.getString("response");

                                if (response_status.equals("Success")) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    //set perference
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance").toString())
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat( jsonObject.getString("utilityBalance").toString())));


                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        HashMap<String, String> myHashMap = new HashMap<>();
                                        myHashMap.put("transferAmount", json_data.getString("transferAmount"));
                                        myHashMap.put("companyName", json_data.getString("companyName"));
                                        myHashMap.put("mobileNumber", json_data.getString("mobileNumber"));
                                        myHashMap.put("addDate", json_data.getString("addDate"));

                                        items.add(myHashMap);
                                    }

                                    runAdapter();
                                    // The index advances even when the page held no records.
                                    requestIndex++;

                                } else if (response_status.equals("Fail")){
                                    // Refreshes the list without advancing the index, so the same
                                    // page is asked for again on the next scroll.
                                    runAdapter();
                                    String message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e){

                                    }
                                }
                            }
                        }catch (JSONException e){}

                        // Reset after every reply so scrolling can start the next request.
                        frag_transfer_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Same recovery as the default list: loader and footer hidden, window
                        // touchable again, scroll requests allowed.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }

                });


    }

    /**
     * Attaches the listener that saves the scroll position and starts the next page request; it is
     * called once per view creation on the new RecyclerView.
     */
    private void recyclerview_scroller(){

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved on every scroll event, upward ones included, so runAdapter restores the
                // latest position.
                recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();

                // Without a network connection no page is requested and no message is shown.
                boolean isAvailable = Utils.isNetworkConnectedAvail(getContext());
                if (isAvailable) {

                    // Only downward scrolling can ask for more rows.
                    if (dy > 0) { //check for scroll down
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Loads the next page once the last item is on screen. For example, 5
                            // visible children starting at position 15 reach 20 items. loading
                            // stays false until the reply or the error sets it back, so a fast
                            // scroll sends only one request.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                loading = false;
                                // The footer stays visible until runAdapter or onError hides it.
                                loadingLayout.setVisibility(View.VISIBLE);

                                // The current tab decides which endpoint gets the next page.
                                if (request_for.contentEquals("default")) {
                                    get_request(loading);
                                } else if (request_for.contentEquals("utility")) {
                                    get_request_utility(loading);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A new adapter resets the RecyclerView's position, which is why recyclerState is restored
     * last. LinearLayoutManager ignores a null state, so before the first scroll nothing is
     * restored.
     */
    private void runAdapter(){

        transfer_report adapter = new transfer_report(getContext(),items);
        recyclerView.setAdapter(adapter);

        // Lets the Dashboard window take touches again.
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.transfer_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // Both statics outlive the view, so they are reset here to start on the default tab at
        // page 0.
        requestIndex = 0;
        request_for = "default";

        recyclerView = rootView.findViewById(R.id.rv);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        //Shared prefrence
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Credentials come from the "Mypreference" file; a missing value is null, and
        // JSONObject.put with a null value leaves that key out of the request body.
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        // Stored under "authoKey" and sent as the Authentication header of every request.
        authKey = preferences.getString("authoKey",null);

        // The list field survives view recreation, so old rows are removed before the first page
        // loads.
        if(items != null)
            items.clear();

        // Throws ClassCastException if the host activity is not a Dashboard.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);

        //active tab
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Loads page 0 of the default list, with the loader shown until runAdapter or onError
        // hides it.
        boolean isAvailable = Utils.isNetworkConnectedAvail(getContext());
        if (isAvailable) {
            loader.show();
            get_request(loading);
        }
        else {
            ShowSnackbar("No Internet Connection");
        }

        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the tab and page and shows the now empty list at once; runAdapter also
                // hides the loader, which is shown again just below.
                request_for = "default";
                requestIndex = 0;

                if(items != null)
                    items.clear();
                runAdapter();

                //active tab
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));

                boolean isAvailable = Utils.isNetworkConnectedAvail(getContext());
                if (isAvailable) {
                    loader.show();
                    // Sends the request even if an earlier one is still pending; the tab and page
                    // check in the reply handler drops the stale reply.
                    get_request(loading);
                }
                else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Switches to the utility list. The rows are cleared but runAdapter is not called, so the
        // previous adapter stays in place until the reply rebuilds it.
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "utility";
                requestIndex = 0;

                //active tab
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));

                if(items != null)
                    items.clear();

                boolean isAvailable = Utils.isNetworkConnectedAvail(getContext());
                if (isAvailable) {
                    loader.show();
                    get_request_utility(loading);
                }
                else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Registered after the first request is sent, on the RecyclerView of this view.
        recyclerview_scroller();

        return rootView;
    }
}
