/*
 * Shows a paged list of the user's payment requests in two tabs, "Recharge" and "Utility". The
 * chosen tab sets the requestFor value sent to the server. onCreateView reads the user's
 * credentials from shared preferences, wires the tabs and the add button, and loads page zero. A
 * scroll listener then loads further pages when the last row comes into view. Each page comes from
 * get_request_default, which posts the user, tab and page index and appends the returned rows to
 * requestList, after which runAdapter rebuilds the list and restores the scroll position. While a
 * request is pending, a loader is shown and the window ignores touches until the response or error
 * handler takes both down.
 */
package app.quavaro.rechargeworld.fragment.common;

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
import android.util.Log;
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
import app.quavaro.rechargeworld.adapters.common.Sendpayment_request_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_sendpayment_request extends Fragment {

    View rootView;
    /**
     * Zero-based page number sent as "index". Being static, it is shared by every instance of this
     * fragment, so onCreateView and both tab handlers reset it to zero before loading.
     */
    static int pageIndex;
    RecyclerView recyclerView;
    /**
     * Rows gathered across all loaded pages, each a map of string fields such as "requestId",
     * "status" and "bankName". Pages are appended here and never replaced, so the list must be
     * emptied whenever pageIndex goes back to zero.
     */
    ArrayList<HashMap<String, String>> requestList = new ArrayList<HashMap<String, String>>();
    /**
     * The selected tab, either "Recharge" or "Utility", sent as requestFor. It is static, so a
     * recreated fragment reopens on the last tab the user chose.
     */
    public static String request_for;
    ImageView addRequestButton;
    Button defaultTabButton, utilityTabButton;
    CustomLoader loader;
    Dashboard dashboard;
    /**
     * Layout manager state saved on each scroll event. runAdapter restores it after swapping in a
     * new adapter, so appending a page does not jump the list back to the top.
     */
    Parcelable recyclerState;
    /**
     * Read once in onCreateView from shared preferences; each is null when its key has never been
     * stored.
     */
    String userId, tokenNumber, authKey, parentId;
    RelativeLayout loadingLayout;
    LinearLayoutManager layoutManager;
    /**
     * Scroll metrics refreshed on each downward scroll and used only to decide whether the last
     * row is on screen.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * True when a scroll may start a new page load. The scroll listener sets it to false before a
     * request, and any response or network error sets it back to true.
     */
    private boolean loading = true;
    /**
     * Also written by get_request_default, which stores the latest balances under "currentBalance"
     * and "utilityBalance".
     */
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_request_, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // The static page counter may still hold a value from an earlier instance, so the first
        // request must start again at page zero.
        pageIndex = 0;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        addRequestButton = (ImageView) rootView.findViewById(R.id.add_request);
        defaultTabButton = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTabButton = (Button) rootView.findViewById(R.id.utility);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // The auth key is stored under "authoKey" and is later sent as the "Authentication" header
        // of every list request.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        parentId = preferences.getString("parentId", null);

        defaultTabButton.setBackgroundResource(R.color.active);
        defaultTabButton.setTextColor(getResources().getColor(R.color.white));

        // An instance kept on the back stack keeps its rows when its view is rebuilt. Clearing
        // them here stops page zero from being appended after rows from an earlier visit.
        if (requestList != null) {
            requestList.clear();
        }

        // The host must be a Dashboard. Its heading, balance fields, snackbar anchor cl and
        // load_fragment are all used from here.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        // The form opened depends on the stored parentId: "1" opens new_paymentrequest, and any
        // other value opens Add_request.
        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parentId.contentEquals("1")) {
                    dashboard.load_fragment(new new_paymentrequest());
                } else {
                    dashboard.load_fragment(new Add_request());
                }
            }
        });

        // Without a connection nothing is requested and the list stays empty. The scroll listener
        // is still attached below, and it checks connectivity on its own.
        Boolean avail = Utils.isNetworkConnectedAvail(getContext());
        if (avail) {
            // On the very first open no tab has been chosen yet, so the "Recharge" tab is the
            // default; the branch below loads it.
            if (request_for==null){
                request_for = "Recharge";
            }
            // request_for may hold a tab chosen in an earlier instance. Each branch loads that tab
            // and sets both buttons' colours to match it.
            if (request_for.contentEquals("Recharge")) {
                request_for = "Recharge";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
            } else if (request_for.contentEquals("Utility")) {
                request_for = "Utility";
                loader.show();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                get_request_default(loading);
                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
            }
        } else {
            ShowSnackbar("No Internet Connection");
        }

        // Attached once per view, after the first load has been started, so later pages are
        // fetched only on scrolling.
        recyclerview_scroller();

        // The highlight changes even when offline. In that case the list is not cleared, so rows
        // from the previous tab stay on screen.
        defaultTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultTabButton.setBackgroundResource(R.color.active);
                defaultTabButton.setTextColor(getResources().getColor(R.color.white));
                utilityTabButton.setBackgroundResource(R.color.white);
                utilityTabButton.setTextColor(getResources().getColor(R.color.validity));
                Boolean avail = Utils.isNetworkConnectedAvail(getContext());
                if (avail) {
                    if (requestList != null) {
                        requestList.clear();
                    }
                    // Switching tabs restarts paging: the list was just emptied, so the next
                    // response fills it from page zero of the new requestFor.
                    pageIndex = 0;
                    request_for = "Recharge";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_request_default(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Mirrors the default tab handler, but with requestFor set to "Utility".
        utilityTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                utilityTabButton.setBackgroundResource(R.color.active);
                utilityTabButton.setTextColor(getResources().getColor(R.color.white));
                defaultTabButton.setBackgroundResource(R.color.white);
                defaultTabButton.setTextColor(getResources().getColor(R.color.validity));
                Boolean avail = Utils.isNetworkConnectedAvail(getContext());
                if (avail) {
                    if (requestList != null) {
                        requestList.clear();
                    }
                    pageIndex = 0;
                    request_for = "Utility";
                    get_request_default(loading);
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        return rootView;
    }

    /**
     * Builds a snackbar anchored on the dashboard's cl view. It hides the standard text view and
     * inserts the inflated snackbar_custom layout at index 0 of the snackbar layout to show the
     * message, centred in white.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar
                = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout
                = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        layout.addView(snackView, 0);
        snackbar.show();

    }


    /**
     * Posts one page request. The body nests all fields under "Multi", for example
     * {"Multi":{"userId":"…","requestFor":"Utility","index":"2","tokenNumber":"…"}}, with the page
     * index sent as a string. The URL joins the http, server, folder and PaymentRequestList string
     * resources, with "/" between the last three.
     */
    private void get_request_default(final boolean value) {

        String pageindex = Integer.toString(pageIndex);
        JSONObject json = new JSONObject();
        JSONObject json_m = new JSONObject();

        try {
            json_m.put("userId", userId);
            json_m.put("requestFor", request_for);
            json_m.put("index", pageindex);
            json_m.put("tokenNumber", tokenNumber);
            json.put("Multi", json_m);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.PaymentRequestList))
                .addJSONObjectBody(json).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        Log.d("opppp", String.valueOf(object));

                        try {
                            // A reply without a "Multi" object skips all parsing, leaving the list
                            // and pageIndex unchanged.
                            if (object.has("Multi")) {
                                JSONObject json = new JSONObject(object.toString());
                                JSONObject mjson = json.getJSONObject("Multi");
                                String response = mjson.getString("response");

                                if (response.equals("Success")) {
                                    JSONArray jsonArray = mjson.getJSONArray("data");
                                    // Both balances are saved with commit, which writes
                                    // synchronously on the main thread. The dashboard then shows
                                    // them with two decimals, for example "1234.5" becomes
                                    // "1234.50".
                                    preferences.edit()
                                            .putString("currentBalance", mjson.getString("currentBalance").toString())
                                            .putString("utilityBalance", mjson.getString("utilityBalance").toString())
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(mjson.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(mjson.getString("utilityBalance").toString())));

                                    // Each element of "data" becomes one map holding eight string
                                    // fields, appended after the rows of earlier pages.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        HashMap<String, String> paymenntList = new HashMap<>();

                                        paymenntList.put("requestId", jsonObject1.getString("requestId"));
                                        paymenntList.put("paymentId", jsonObject1.getString("paymentId"));
                                        paymenntList.put("addDate", jsonObject1.getString("addDate"));
                                        paymenntList.put("requestAmount", jsonObject1.getString("requestAmount"));
                                        paymenntList.put("userRemark", jsonObject1.getString("userRemark"));
                                        paymenntList.put("adminRemark", jsonObject1.getString("adminRemark"));
                                        paymenntList.put("status", jsonObject1.getString("status"));
                                        paymenntList.put("bankName", jsonObject1.getString("bankName"));

                                        requestList.add(paymenntList);

                                    }

                                    // runAdapter also clears the touch block and hides the
                                    // loaders, so it runs for a page with no rows too.
                                    runAdapter();
                                    // Advanced only after a "Success" reply, even one with an
                                    // empty "data" array. For example, a successful page 0 makes
                                    // the next scroll-triggered request send index "1". A "Fail"
                                    // reply leaves it unchanged, so the same page is asked for
                                    // again.
                                    pageIndex += 1;
                                } else if (response.equals("Fail")) {
                                    // Redisplays the rows already held and lifts the touch block
                                    // before the server's "Message" is shown.
                                    runAdapter();
                                    String msg = mjson.getString("Message");
                                    try {
                                        ShowSnackbar((msg));
                                    } catch (Exception e) {


                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // malformed response is ignored
                        }
                        // Set on every response, including one without "Multi" or with unreadable
                        // JSON, so scrolling can trigger another load. Such a reply never reaches
                        // runAdapter, so the loaders and the touch block are also taken down here.
                        loading = true;
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the fragment removes both loaders and the touch block,
                        // and lets a later scroll ask again. The list and pageIndex stay as they
                        // were.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loading = true;
                    }
                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved on every scroll event, upward ones included, so the state restored later
                // is the latest position.
                recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();

                // Only downward scrolls with a connection can trigger a load. Upward scrolling
                // never requests a page.
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();        //number of items viewing in screen
                    totalItemCount = layoutManager.getItemCount();        //total number of items
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition(); //fetches the starting position of first displaying item of visible screen

                    if (loading) {
                        // Fires when the last visible row reaches the end of the list. For
                        // example, with 10 rows, 6 on screen and the first visible at position 4,
                        // 6 + 4 = 10 >= 10, so the next page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Cleared before the request so further scroll events cannot start a
                            // second request for the same page while this one is pending.
                            loading = false;
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            loadingLayout.setVisibility(View.VISIBLE);

                            // load more items now

                            get_request_default(loading);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a new adapter over the whole accumulated list each time rather than updating the
     * current one. This is why the scroll state has to be restored at the end.
     */
    private void runAdapter() {
        Sendpayment_request_ adapter = new Sendpayment_request_(
                getContext(),
                requestList);
        recyclerView.setAdapter(adapter);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Puts the list back at the position saved by the scroll listener, so after a page is
        // appended the user stays at the rows they were reading.
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);    //current position

    }
}
