/*
 * Shows received payment requests in a paged list with two tabs, "Recharge" and "Utility", and
 * fetches each page from the server as JSON. onCreateView reads the user's id, token and key from
 * shared preferences, picks the tab held in request_for and asks for page 0. Tab clicks clear the
 * list and start again from page 0, and the scroll listener asks for the next page when the end of
 * the list comes into view. get_request posts the page number and tab; its reply handler appends
 * the rows to requestItems, saves and shows the two balances, and rebuilds the adapter through
 * runAdapter. While a request is out, a loader or the bottom loading row is shown and the window
 * ignores touches, and both reply handlers lift these.
 */
package app.quavaro.rechargeworld.fragment.others;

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
import app.quavaro.rechargeworld.adapters.others.Receivedpayment_request_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_receivedpayment_request_other extends Fragment {

    View rootView;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    Button utilityTabButton, defaultTabButton;
    RelativeLayout rlContainer;

    CustomLoader loader;

    String userId, tokenNumber, authKey;
    Dashboard dashboard;
    ImageView addRequestImage;

    /**
     * Static, so every instance of this fragment shares it. onCreateView and the tab clicks reset
     * it to 0, and it goes up by one only after a page with status Success is parsed, so a Fail or
     * errored page is asked for again on the next scroll.
     */
    static int pageIndex = 0;
    LinearLayoutManager layoutManager;
    /**
     * Works as a gate: it is false while a page request is in flight, so scrolling cannot send a
     * second request, and it turns true again once a response or an error has been handled.
     */
    private boolean loading = true;
    /**
     * Filled by the scroll listener from layoutManager on each downward scroll, then compared
     * there to decide whether the end of the list is visible.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    RelativeLayout loadItemsLayout;
    /**
     * Holds every row loaded so far for the current tab, one map of 11 string fields per request;
     * it grows page by page and is only emptied by onCreateView and the tab clicks.
     */
    ArrayList<HashMap<String, String>> requestItems = new ArrayList<>();
    /**
     * Layout manager state, saved on every scroll event and put back by runAdapter after the
     * adapter is replaced.
     */
    Parcelable listState;
    /**
     * Static tab selector, "Recharge" or "Utility", sent as requestFor. Being static it keeps the
     * last chosen tab when this fragment's view is built again; onCreateView falls back to
     * "Recharge" only when it is null and a network is available.
     */
    public static String request_for;

    /**
     * Shows msg in a long Snackbar anchored to the dashboard's cl view: the stock text is hidden
     * and the snackbar_custom layout is inserted at index 0 of the Snackbar layout, with its text
     * centred and white.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View snackView = layoutInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView txttitle = snackView.findViewById(R.id.tv);
        txttitle.setText(msg);
        txttitle.setGravity(Gravity.CENTER);
        txttitle.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts {"Multi": {userId, requestFor, index, tokenNumber}} with the page number as a string,
     * so pageIndex 2 gives "index": "2", and the stored key in the Authentication header. A null
     * userId or tokenNumber leaves that key out of the body, because org.json's put removes a
     * mapping when given null. Callers show a loader or loading row and block touches first, since
     * the reply handlers are what release them.
     */
    private void get_request(final boolean isLoading) {
        String index = Integer.toString(pageIndex);
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectMulti = new JSONObject();
        try {
            jsonObjectMulti.put("userId", userId);
            jsonObjectMulti.put("requestFor", request_for);
            jsonObjectMulti.put("index", index);
            jsonObjectMulti.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObjectMulti);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the http and server resources joined directly, then "/" and folder, then "/"
        // and ReceivedPaymentList.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.ReceivedPaymentList))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Released before parsing, so a reply without "Multi", with another
                        // status or that fails to parse leaves the screen usable too.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        try {
                            // A reply without a Multi object, or with a status other than Success
                            // or Fail, changes nothing but the loading gate at the end.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObjectMulti = jsonObject.getJSONObject("Multi");
                                String status = jsonObjectMulti.getString("response");
                                if (status.equals("Success")) {
                                    // commit writes both balances synchronously before the header
                                    // views are updated; each is shown to two decimals, so
                                    // "1500.5" becomes "1500.50".
                                    preferences.edit()
                                            .putString("currentBalance", jsonObjectMulti.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObjectMulti.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObjectMulti.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObjectMulti.getString("utilityBalance").toString())));
                                    // Each row of data is copied into a new map and appended, so
                                    // page n follows the rows of earlier pages. A row missing any
                                    // of the 11 fields throws JSONException, which ends parsing at
                                    // that row without advancing pageIndex.
                                    JSONArray jsonArray = jsonObjectMulti.getJSONArray("data");
                                    for (int x = 0; x < jsonArray.length(); x++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(x);
                                        HashMap<String, String> mp = new HashMap<>();
                                        mp.put("requestId", jsonObject1.getString("requestId"));
                                        mp.put("paymentId", jsonObject1.getString("paymentId"));
                                        mp.put("addDate", jsonObject1.getString("addDate"));
                                        mp.put("requestAmount", jsonObject1.getString("requestAmount"));
                                        mp.put("userRemark", jsonObject1.getString("userRemark"));
                                        mp.put("adminRemark", jsonObject1.getString("adminRemark"));
                                        mp.put("status", jsonObject1.getString("status"));
                                        mp.put("bankName", jsonObject1.getString("bankName"));
                                        mp.put("senderName", jsonObject1.getString("senderName"));
                                        mp.put("userId", jsonObject1.getString("userId"));
                                        mp.put("mobileNumber", jsonObject1.getString("mobileNumber"));
                                        requestItems.add(mp);
                                    }
                                    // The adapter is rebuilt over the whole list, not just the new
                                    // rows; an exception here is swallowed so the page index still
                                    // moves on.
                                    try {
                                        runAdapter();
                                    }catch (Exception e){

                                    }
                                    pageIndex = pageIndex + 1;
                                } else if (status.equals("Fail")) {
                                    // A Fail reply still rebuilds the adapter from the current,
                                    // possibly just cleared, list before the server's Message is
                                    // shown.
                                    runAdapter();
                                    String message = jsonObjectMulti.getString("Message");
                                    try {
                                        ShowSnackbar(message);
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
                        // On a network error the loader is hidden, the screen can be touched
                        // again and the next scroll may ask for the page again.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loading = true;
                    }
                });

    }

    private void recyclerview_scroller(){
        // Loads the next page when the list is scrolled down to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved on every scroll, upward ones too, so runAdapter restores the most recent
                // position.
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Only downward scrolls made while a network is available can start a request.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // The end is reached when the first visible position plus the visible
                        // child count covers the item count: with 20 items, first visible 14 and 6
                        // shown, 14 + 6 = 20 >= 20, so the next page is asked for.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;
                            loadItemsLayout.setVisibility(View.VISIBLE);
                            // Touches are blocked until the page arrives. onResponse or onError
                            // lifts the block.
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            get_request(loading);
                        }
                    }
                }
            }
        });

    }

    /**
     * Replaces the adapter with a new one over requestItems, then releases the same touch block,
     * loader and loading row as the reply handlers, so the Success and Fail branches both leave
     * the screen usable.
     */
    private void runAdapter() {
        // dashboard, not getActivity(), so a reply that comes after Back still releases the screen.
        Receivedpayment_request_other cAdapterOther = new Receivedpayment_request_other(dashboard, requestItems);
        recyclerView.setAdapter(cAdapterOther);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        // Restores the saved scroll position so the rebuilt list stays where the user was instead
        // of starting again at the top after each page.
        recyclerView.getLayoutManager().onRestoreInstanceState(listState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.receivedpayment_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // The static index may still hold the page count of an earlier instance, so it is reset
        // before page 0 is requested.
        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        addRequestImage = rootView.findViewById(R.id.add_request);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rlContainer = rootView.findViewById(R.id.rl);
        defaultTabButton = rootView.findViewById(R.id.defaulttab);
        utilityTabButton = rootView.findViewById(R.id.utility);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));
        // The private Mypreference file supplies the id, token and key; entries that are missing
        // come back null.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // The host must be a Dashboard or this cast fails; its heading, balance views, cl view and
        // window are used throughout.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Received Request");
        dashboard.heading.setTextSize(16);
        // The list belongs to the fragment instance and outlives its view, so rows from an earlier
        // view are dropped before page 0 is fetched again.
        if (requestItems != null) {
            requestItems.clear();
        }
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if (Utils.isNetworkConnectedAvail(getContext())){
            if (request_for == null){
                // Default tab; the request itself is sent by the branch below
                request_for = "Recharge";
            }
            // Both branches show the full-screen loader, block touches, request page 0 and colour
            // the chosen tab active with white text and the other white with validity text; a
            // request_for other than these two values sends nothing.
            if (request_for.contentEquals("Recharge")) {
                request_for = "Recharge";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request(loading);

                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
            else if (request_for.contentEquals("Utility")) {
                request_for = "Utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request(loading);

                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }

        }else {
            // Offline, no request is sent and the list stays empty until a tab is tapped with a
            // connection.
            ShowSnackbar("No Internet Connection");
        }
        // Each tab click starts its tab from scratch: the highlight changes at once, even offline,
        // but the list, page index and request_for change only when a network is available.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())){
                    if (requestItems != null) {
                        requestItems.clear();
                    }
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request(loading);
                }else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        // Same steps as the Recharge handler with the colours swapped and requestFor set to
        // "Utility".
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                if (Utils.isNetworkConnectedAvail(getContext())){
                    if (requestItems != null) {
                        requestItems.clear();
                    }
                    pageIndex = 0;
                    request_for = "Utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request(loading);
                }else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        // Attached once per view, after layoutManager is set, which the listener reads on each
        // scroll.
        recyclerview_scroller();
        return rootView;
    }
}
