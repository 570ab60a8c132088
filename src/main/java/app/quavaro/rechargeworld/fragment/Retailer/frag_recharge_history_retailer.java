/*
 * Shows a retailer's recharge history in a RecyclerView, paging it from the server for either the
 * default list or the utility list, and lets the user search the history by number. onCreateView
 * reads the user id, token and auth key from shared preferences and picks the list from the static
 * request_for. It then blocks touches on the activity window, shows the loader and calls
 * get_Report or get_report_utility. Each response appends rows to rechargeList, stores and shows
 * the balances, and calls runAdapter, which rebuilds the adapter, lifts the touch block and
 * restores the scroll position. The flags loading, refreshing and searching, with the static
 * pageIndex, decide when the scroll listener may ask for the next page and when the list is reset.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import app.quavaro.rechargeworld.adapters.Retailer.recharge_history_retailer;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_recharge_history_retailer extends Fragment {
    View rootView;
    /**
     * Rows shared by both history requests and the search request; each map holds the same eight
     * string keys, and runAdapter builds every new adapter over this same list object.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();
    String userId, tokenNumber,authKey;
    Dashboard dashboard;
    EditText searchField;
    SharedPreferences preferences;
    /**
     * refreshing is set by a swipe and makes the next report response clear the list first;
     * searching is set while search results are shown and stops the scroll listener from paging.
     */
    Boolean refreshing,searching;
    RecyclerView recyclerView;
    CustomLoader loader;
    RelativeLayout loadLayout,contentLayout,searchBar;
    LinearLayoutManager layoutManager;
    /**
     * Scroll position saved on every scroll event and restored by runAdapter, so appending a page
     * does not jump the list back to the top.
     */
    Parcelable layoutState;
    /**
     * Scratch values that the scroll listener fills from the layout manager to decide whether the
     * last row is on screen.
     */
    int firstVisible, visibleCount, totalCount;
    /**
     * True when a new page may be requested; the scroll listener sets it false before asking, and
     * every report response or error sets it back to true.
     */
    private boolean loading = true;
    /**
     * Zero-based page number sent as "index"; it goes up by one only after a successful page, and
     * because it is static, onCreateView and each tab switch reset it to 0.
     */
    static int pageIndex;
    Button defaultTab,utilityTab;
    /**
     * Either "default" or "utility", and it chooses the endpoint for loads, refreshes and paging;
     * since it is static, a newly created view reopens the tab last chosen in this process.
     */
    public static String request_for;
    SwipeRefreshLayout swipeRefresh;
    String searchText;
    ImageView searchIcon;
    /**
     * Builds a long Snackbar on the dashboard's cl view, hides its own text and inserts the custom
     * snackbar layout at index 0 with the message centred in white; it needs dashboard to be set
     * first.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snack = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snack.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textView = (TextView) snackView.findViewById(R.id.tv);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snack.setPadding(10, 0, 0, 0);
        snack.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Posts {"Multi":{userId, index, tokenNumber}} to the RechargeHistory endpoint with the auth
     * key in the Authentication header, then appends the returned page to rechargeList.
     */
    private void get_Report(boolean loading1) {
        // The history replaces any search results, so scroll paging is open again.
        searching = false;
        // A refresh restarts at page 0, but the list is only cleared once the response arrives, so
        // the old rows stay visible while waiting.
        if(refreshing){
            pageIndex=0;
        }
        // The page number goes out as a string, so pageIndex 2 is sent as "2".
        String index = Integer.toString(pageIndex);
        JSONObject obj = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("index", index);
            Multi.put("tokenNumber",tokenNumber);
            obj.put("Multi", Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RechargeHistory))
                .addJSONObjectBody(obj).addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The first response after a swipe consumes the refreshing flag and clears
                        // the list before page 0 is appended; after an error the flag stays set,
                        // so the next request restarts at page 0 as well.
                        if(refreshing){
                            refreshing = false;
                            if(rechargeList!=null){
                                rechargeList.clear();
                            }

                        }

                        try {


                            // A response without a top-level Multi object skips all parsing; only
                            // loading is reset below.
                            if (response.has("Multi")) {
                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject user = obj.getJSONObject("Multi");
                                String responseMessage = user.getString("response");
                                if (responseMessage .equals("Success")) {
                                    JSONArray array = user.getJSONArray("data");
                                    // Both balances are written to preferences with commit, which
                                    // writes synchronously, and shown on the dashboard with two
                                    // decimals, so "150.5" appears as "150.50".
                                    preferences.edit().putString("currentBalance", user.getString("currentBalance").toString())
                                            .putString("utilityBalance", user.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(user.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(user.getString("utilityBalance").toString())));
                                    // Rows are appended, so pages build up: a page of 10 rows
                                    // followed by another page of 10 gives 20 rows in the adapter.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject currObj = array.getJSONObject(i);
                                        HashMap<String, String> status = new HashMap<>();
                                        status.put("rechargeId", currObj.getString("rechargeId"));
                                        status.put("userRcId", currObj.getString("userRcId"));
                                        status.put("addDate", currObj.getString("addDate"));
                                        status.put("mobileNumber", currObj.getString("mobileNumber"));
                                        status.put("rechargeAmount", currObj.getString("rechargeAmount"));
                                        status.put("operatorNumber", currObj.getString("operatorNumber"));
                                        status.put("status", currObj.getString("status"));
                                        status.put("operatorName", currObj.getString("operatorName"));
                                        rechargeList.add(status);
                                    }
                                    // runAdapter also lifts the touch block and hides the loader,
                                    // so it runs for an empty page too.
                                    runAdapter();
                                    // The counter moves only on Success, so after a Fail the next
                                    // scroll asks for the same index again.
                                    pageIndex++;
                                } else if (responseMessage .equals("Fail")) {
                                    // runAdapter still runs on Fail so that the touch block,
                                    // loader and bottom spinner are removed; the server's Message
                                    // is then shown, and any exception while building the snackbar
                                    // is dropped.
                                    runAdapter();
                                    String msg = user.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                }
                            }

                        } catch (JSONException e) {


                        }

                        // Reopens scroll paging after every response, including ones that failed
                        // to parse.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the touch block, loader and bottom spinner are
                        // removed without touching the list or pageIndex, and scroll paging is
                        // reopened so the same page can be asked for again.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });

    }
    /**
     * Works like get_Report against the UtilityRechargeHistory endpoint, with the same body, flags
     * and paging.
     */
    private void get_report_utility(boolean loading1) {
        searching = false;
        if(refreshing){
            pageIndex=0;
        }
        String index = Integer.toString(pageIndex);

        JSONObject obj = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("index", index);
            Multi.put("tokenNumber",tokenNumber);
            obj.put("Multi", Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityRechargeHistory))
                .addJSONObjectBody(obj).addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if(refreshing){
                            refreshing = false;
                            if(rechargeList!=null){
                                rechargeList.clear();
                            }

                        }


                        try {

                            if (response.has("Multi")) {
                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject user = obj.getJSONObject("Multi");
                                String responseMessage = user.getString("response");
                                if (responseMessage.equals("Success")) {
                                    JSONArray array = user.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", user.getString("currentBalance").toString())
                                            .putString("utilityBalance", user.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(user.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(user.getString("utilityBalance").toString())));

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject currObj = array.getJSONObject(i);
                                        HashMap<String, String> status = new HashMap<>();
                                        status.put("rechargeId",currObj.getString("rechargeId"));
                                        status.put("userRcId",currObj.getString("userRcId"));
                                        status.put("addDate",currObj.getString("addDate"));
                                        status.put("mobileNumber",currObj.getString("mobileNumber"));
                                        status.put("rechargeAmount",currObj.getString("rechargeAmount"));
                                        status.put("operatorNumber",currObj.getString("operatorNumber"));
                                        status.put("status",currObj.getString("status"));
                                        // Utility rows carry serviceName, which is stored under
                                        // operatorName so the same adapter can show both lists.
                                        status.put("operatorName",currObj.getString("serviceName"));
                                        rechargeList.add(status);
                                    }
                                    runAdapter();
                                    pageIndex++;
                                } else if (responseMessage .equals("Fail")) {
                                    runAdapter();
                                    String msg = user.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                }
                            }

                        } catch (JSONException e) {


                        }

                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Same recovery as the default history: the list and pageIndex are left
                        // alone, and paging is reopened.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });

    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, binds the views, loads the saved credentials, starts the first load
        // for the remembered tab, and attaches the tab, search, refresh and scroll handlers.
        rootView = inflater.inflate(R.layout.recharge_history, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // pageIndex is static and may still hold the count from an earlier view, so the first
        // request must start again at 0.
        pageIndex=0;
        searchField = (EditText)rootView.findViewById(R.id.searchview);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        contentLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        searchBar = (RelativeLayout)rootView.findViewById(R.id.search_bar);
        searchIcon =(ImageView)rootView.findViewById(R.id.search_icon);
        defaultTab = (Button)rootView.findViewById(R.id.defaulttab);
        utilityTab = (Button)rootView.findViewById(R.id.utility);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        searching = false;
        dashboard = (Dashboard) getActivity();
        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));
        Context context = getContext();
        // The user id, token and auth key come from "Mypreference" under "userId", "tokenNumber"
        // and "authoKey"; a missing key gives null, which is then sent as is.
        preferences = context.getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        refreshing = false;
        // The list belongs to the fragment instance, so a recreated view would otherwise show rows
        // from before.
        if (rechargeList != null) {
            rechargeList.clear();
        }
        dashboard.heading.setText("Recharge History");
        dashboard.heading.setTextSize(16);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // With no connection no request is made and only the snackbar is shown, so the list stays
        // empty.
        boolean networkAvail = Utils.isNetworkConnectedAvail(getContext());
        if (networkAvail) {
            // Ensures request_for is non-null before contentEquals is called on it below; the
            // "default" branch then loads the first page.
            if(request_for ==null){
                request_for = "default";
            }
            if(request_for.contentEquals("default")){
                request_for = "default";
                // The loader and FLAG_NOT_TOUCHABLE block all touches on the activity window until
                // runAdapter or an onError callback clears them.
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_Report(loading);
                // The active tab is filled with the active colour and white text, and the other
                // tab is set back to white with the validity text colour.
                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
            }else if(request_for.contentEquals("utility")){
                request_for = "utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_report_utility(loading);
                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {

            ShowSnackbar("No Internet Connection");
        }
        // Shows the search bar again, then clears the list, resets the page and loads page 0 of
        // the default history.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setVisibility(View.VISIBLE);
                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
                boolean networkAvail = Utils.isNetworkConnectedAvail(getContext());
                if (networkAvail) {
                    if (rechargeList != null) {
                        rechargeList.clear();
                    }
                    pageIndex=0;
                    request_for = "default";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_Report(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        // Hides the search bar, so search is only offered on the default tab, and loads page 0 of
        // the utility history.
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setVisibility(View.GONE);
                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                boolean networkAvail = Utils.isNetworkConnectedAvail(getContext());
                if (networkAvail) {
                    if (rechargeList != null) {
                        rechargeList.clear();
                        // Shows the emptied list at once; this has to come before loader.show and
                        // setFlags below, because runAdapter cancels the loader and lifts the
                        // touch block.
                        runAdapter();
                    }
                    pageIndex=0;
                    request_for = "utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });
        // Handles only the keyboard's search action; returning false leaves the editor's default
        // handling in place.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());
                    searchText =searchField.getText().toString();
                    // Only 6 to 18 characters are accepted, so a 10-digit number is searched while
                    // a 5-character entry only shows the message.
                    if(searchText.length()>=6 && searchText.length()<=18){
                        // Stops scroll paging while search results are shown. The report
                        // methods set it back to false when a history list is loaded again.
                        searching = true;
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        // Puts paging back at the first page, ready for the next history load
                        // after the search.
                        pageIndex = 0;
                        search_recharge( searchText);
                    }else{
                        try {
                            ShowSnackbar("Please enter a valid number.");

                        } catch (Exception e) {

                        }
                    }
                }
                return false;
            }
        });
        // The search icon runs the same length check and search as the keyboard action.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                searchText =searchField.getText().toString();
                if(searchText.length()>=6 && searchText.length()<=18){
                    searching = true;
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    pageIndex = 0;
                    search_recharge( searchText);
                }else{
                    try {
                        ShowSnackbar("Please enter a valid number.");

                    } catch (Exception e) {

                    }
                }
            }
        });
        /*Refresh*/
        swipeRefresh.setColorSchemeResources(R.color.color_app);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the load as a refresh, so the response clears the list and pageIndex
                // starts again at 0; the search text is also emptied.
                refreshing = true;
                searchField.setText("");
                boolean networkAvail = Utils.isNetworkConnectedAvail(getContext());
                if (networkAvail) {
                    // With no remembered tab, the refresh falls back to the default history.
                    if(request_for == null){
                        request_for = "default";
                        swipeRefresh.setRefreshing(false);
                    }
                    if(request_for.contentEquals("default")){
                        request_for = "default";
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        get_Report(loading);
                    }else if(request_for.contentEquals("utility")){
                        request_for = "utility";
                        loader.show();
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        get_report_utility(loading);
                    }else{
                        return;
                    }
                } else {
                    ShowSnackbar("No Internet Connection");
                }
                // The swipe spinner is hidden at once; the loader dialog shows progress instead.
                swipeRefresh.setRefreshing(false);
            }
        });
        recyclerview_scroller();
        return rootView;
    }
    private void recyclerview_scroller() {
        // Asks for the next page of the current tab when the user scrolls down to the last row,
        // unless search results are shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(!searching){
                    // The position is saved on every scroll, upward too, so runAdapter can restore
                    // it after the adapter is rebuilt.
                    layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                    // Paging is only checked for downward scrolls (dy > 0) while a connection is
                    // available.
                    if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // Fires once the last row is visible: with 5 rows visible from
                            // position 15 and 20 rows in total, 5 + 15 >= 20 loads the next page.
                            if (visibleCount + firstVisible >= totalCount) {
                                // Cleared before the request so further scroll events cannot send
                                // the same page again until a response or error sets it back.
                                loading = false;
                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // The bottom spinner is hidden again by runAdapter or by an
                                // onError callback.
                                loadLayout.setVisibility(View.VISIBLE);
                                // load the next page of the list that is currently shown
                                if ("utility".equals(request_for)) {
                                    get_report_utility(loading);
                                } else {
                                    get_Report(loading);
                                }
                            }
                        }
                    }
                }

            }
        });

    }
    /**
     * Rebuilds the adapter over the current rechargeList, then removes the touch block, the loader
     * and the bottom spinner, and finally restores the saved scroll position so new rows appear
     * below the old ones.
     */
    private void runAdapter() {
        recharge_history_retailer adapter = new recharge_history_retailer(dashboard, rechargeList);
        recyclerView.setAdapter(adapter);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }
    /**
     * Posts {"Multi":{userId, mobileNumber, tokenNumber}} to the SearchRecharge endpoint and
     * replaces the list with the matching rows; no page index is sent and pageIndex is not
     * changed.
     */
    private void search_recharge(String mobileNumber) {
        JSONObject obj = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("tokenNumber",tokenNumber);
            obj.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.SearchRecharge))
                .addJSONObjectBody(obj).addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {



                        // The list is cleared on every response, so a Fail response leaves an
                        // empty list on screen.
                        if (rechargeList != null) {
                            rechargeList.clear();
                        }


                        try {

                            if (response.has("Multi")) {
                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject user = obj.getJSONObject("Multi");
                                String responseMessage = user.getString("response");
                                if (responseMessage .equals("Success")) {
                                    JSONArray array = user.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", user.getString("currentBalance").toString())
                                            .putString("utilityBalance", user.getString("utilityBalance").toString())
                                            .commit();
                                    // In search results the balances are shown as the raw strings
                                    // with a rupee sign, not rounded to two decimals as in the
                                    // history loads.
                                    dashboard.balance.setText("₹ "+user.getString("currentBalance").toString());
                                    dashboard.ubalance.setText("₹ "+user.getString("utilityBalance").toString());

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject currObj = array.getJSONObject(i);
                                        HashMap<String, String> status = new HashMap<>();
                                        status.put("rechargeId",currObj.getString("rechargeId"));
                                        status.put("userRcId",currObj.getString("userRcId"));
                                        status.put("addDate",currObj.getString("addDate"));
                                        status.put("mobileNumber",currObj.getString("mobileNumber"));
                                        status.put("rechargeAmount",currObj.getString("rechargeAmount"));
                                        status.put("operatorNumber",currObj.getString("operatorNumber"));
                                        status.put("status",currObj.getString("status"));
                                        status.put("operatorName",currObj.getString("operatorName"));
                                        rechargeList.add(status);
                                    }
                                    runAdapter();
                                } else if (responseMessage .equals("Fail")) {
                                    runAdapter();

                                    String msg = user.getString("Message");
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
                        // On error the loader is cancelled and the touch block lifted, the list is
                        // left as it was, and searching stays true, so scroll paging stays off
                        // until a history load runs.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

    }
}
