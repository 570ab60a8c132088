/*
 * Ledger screen with two tabs that share one row list, reportData, and one RecyclerView. The
 * default tab posts the typed from and to dates once per search. The utility tab posts a page
 * number and asks for the next page whenever the list is scrolled to its end. Both requests send
 * userId and tokenNumber inside a Multi object, with the Authentication header. On a Success reply
 * each request stores currentBalance and utilityBalance in preferences, shows them on the
 * Dashboard, appends one map per result row and rebinds the list. The static requestFor picks the
 * request, row mapping and adapter, while the static index and the loading flag drive utility
 * paging.
 */
package app.quavaro.rechargeworld.fragment.common;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.common.acc_report;
import app.quavaro.rechargeworld.adapters.common.utility_acc_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class account_report_ extends Fragment {

    View rootView;

    EditText ET_fromDate, ET_toDate;

    LinearLayout searchLayout;

    LinearLayout searchBar;

    CustomLoader loader;

    SharedPreferences preferences;

    /**
     * Session values read from the Mypreference store in onCreateView: userId and tokenNumber go
     * into every request body, and authoKey is sent as the Authentication header.
     */
    String uid, tokenNumber, auth;

    Button defaultTab;

    Button utilityTab;

    View view;

    RecyclerView recyclerView;

    /**
     * Holds either "default" or "utility", and runAdapter and the scroll listener branch on it.
     * Being static, it is shared by every instance of this fragment, and it is reset to "default"
     * each time the view is created.
     */
    public static String requestFor;

    /**
     * Zero-based page number sent to the utility endpoint as a string. It is reset to 0 on view
     * creation and on each utility tab click, and it grows by one only after a Success page, so a
     * failed page is asked for again with the same number.
     */
    static int index;

    /**
     * Layout manager state saved on each utility scroll and restored after runAdapter binds a
     * fresh adapter, so a new page does not jump the list back to the top.
     */
    Parcelable listState;

    /**
     * Footer shown while a utility page loads; runAdapter and the reply callbacks hide it.
     */
    RelativeLayout loadItemsLayout;

    /**
     * Gate for paging. The scroll listener sets it false before requesting a utility page, and
     * onResponse or onError sets it back to true, so only one page request is in flight per
     * scroll-to-end.
     */
    private boolean loading = true;
    /**
     * Filled from layoutManager on each downward utility scroll, to decide whether the last row is
     * on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager layoutManager;

    Dashboard dashboard;

    /**
     * Rows for whichever tab is active, cleared on each search and tab switch. The utility tab
     * appends page after page, while the default tab holds one search's result. Utility rows put
     * USERBALANCE under FINAL_AMOUNT and AMOUNT under DEBIT, so both tabs fill the same key names.
     */
    ArrayList<HashMap<String, String>> reportData = new ArrayList<>();

    /**
     * Shows msg in a custom snackbar on the Dashboard's cl view: the stock text is hidden and the
     * snackbar_custom layout is inserted at index 0. It inflates through getContext(), so it needs
     * the fragment attached, and the calls made from network replies wrap it in an empty catch.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Get snackbar layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView text = layout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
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
     * Posts userId, the two date texts exactly as shown (dd-MM-yyyy when set by the pickers) and
     * tokenNumber to the AccountReport endpoint. A JSONException while building the body is only
     * printed, and the request is still sent.
     */
    private void acc_report() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", uid);
            jsonObject1.put("fromDate", ET_fromDate.getText().toString());
            jsonObject1.put("toDate", ET_toDate.getText().toString());
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is the http, server and folder string resources joined with slashes, followed by
        // the endpoint name.
        AndroidNetworking.post(getString(R.string.http) + (getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.AccountReport)))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()

                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.has("Multi")) {
                                // The reply is parsed again from its text and its Multi object
                                // read; the response field carries the status.
                                JSONObject getdata = new JSONObject(response.toString());
                                JSONObject jsonObject1 = getdata.getJSONObject("Multi");
                                String str1 = jsonObject1.getString("response");
                                if (str1.equals("Success")) {
                                    JSONArray list = jsonObject1.getJSONArray("result");
                                    // An empty result list still calls runAdapter, which binds the
                                    // already cleared list and closes the loader; the shown
                                    // balances are left unchanged.
                                    if (list.length() > 0) {
                                        preferences.edit()
                                                .putString("currentBalance", jsonObject1.getString("currentBalance").toString())
                                                .putString("utilityBalance", jsonObject1.getString("utilityBalance").toString())
                                                .commit();
                                        // Balances are shown with two decimals in the device's
                                        // default locale, so a currentBalance of "1234.5" shows as
                                        // 1234.50.
                                        dashboard.balance.setText(String.format("%.2f", (Float.parseFloat(jsonObject1.getString("currentBalance").toString()))));
                                        dashboard.ubalance.setText(String.format("%.2f", (Float.parseFloat(jsonObject1.getString("utilityBalance").toString()))));
                                        // Each result row becomes one map of eight strings.
                                        // getString throws on a missing key, which jumps to the
                                        // empty catch, so only the loader is then closed.
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject data = list.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("PAYMENT_TO", data.getString("PAYMENT_TO"));
                                            map.put("STATUS", data.getString("STATUS"));
                                            map.put("DATE_TIME", data.getString("DATE_TIME"));
                                            map.put("FINAL_AMOUNT", data.getString("FINAL_AMOUNT"));
                                            map.put("DEBIT", data.getString("DEBIT"));
                                            map.put("CREDIT", data.getString("CREDIT"));
                                            map.put("TRANSFERTYPE", data.getString("TRANSFERTYPE"));
                                            map.put("PAYMENT_ID", data.getString("PAYMENT_ID"));
                                            reportData.add(map);
                                        }
                                        if (reportData.size() > 0) {
                                            runAdapter();
                                        }
                                    } else {
                                        runAdapter();
                                    }
                                } else if (str1.equals("Fail")) {
                                    // On Fail the list, already cleared by the search, is bound
                                    // first so the loader closes; then the server's Message is
                                    // shown, and any exception from the snackbar is dropped.
                                    runAdapter();
                                    String str2 = jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(str2);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // A reply without "Multi", of another status or unreadable never reaches
                        // runAdapter, so the loader is closed here for it too.
                        loader.cancel();
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network or HTTP error only the debug log records it, and the user
                        // sees the loader and footer close with no message.
                        Log.d("jhjhjh", String.valueOf(error));
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Sends userId, the static index as a string and tokenNumber to the UtilityAccountReport
     * endpoint. The callers show the loader or footer and block touches first, and both callbacks
     * undo that.
     */
    private void get_report_utility(final boolean mLoading) {

        String index1 = Integer.toString(index);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", uid);
            jsonObject1.put("index", index1);
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + (getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityAccountReport)))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", auth)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()

                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            if (response.has("Multi")) {
                                JSONObject getdata = new JSONObject(response.toString());
                                JSONObject jsonObject1 = getdata.getJSONObject("Multi");
                                String str = jsonObject1.getString("response");
                                // Unlike the default tab, a Success page updates the balances even
                                // when its result array is empty, and it still advances index.
                                if (str.equals("Success")) {
                                    JSONArray list = jsonObject1.getJSONArray("result");
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject1.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject1.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f", (Float.parseFloat(jsonObject1.getString("currentBalance").toString()))));
                                    dashboard.ubalance.setText(String.format("%.2f", (Float.parseFloat(jsonObject1.getString("utilityBalance").toString()))));

                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject data = list.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("PAYMENT_TO", data.getString("PAYMENT_TO"));
                                        map.put("STATUS", data.getString("STATUS"));
                                        map.put("DATE_TIME", data.getString("DATE_TIME"));
                                        // Utility rows reuse the default key names for balance and
                                        // amount and add MOBILE_NUMBER; they carry no CREDIT or
                                        // PAYMENT_ID.
                                        map.put("FINAL_AMOUNT", data.getString("USERBALANCE"));
                                        map.put("DEBIT", data.getString("AMOUNT"));
                                        map.put("TRANSFERTYPE", data.getString("TRANSFERTYPE"));
                                        map.put("MOBILE_NUMBER", data.getString("MOBILENUMBER"));
                                        reportData.add(map);
                                    }

                                    // Rebinding covers the whole grown list, and runAdapter
                                    // restores listState so the user stays where they scrolled.
                                    runAdapter();

                                    // Advanced after rebinding: the tab opens with index 0, so the
                                    // first page sends "0", the next scroll to the end sends "1",
                                    // and so on.
                                    index++;

                                } else if (str.equals("Fail")) {
                                    runAdapter();
                                    String str2 = jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(str2);
                                    } catch (Exception e) {
                                    }
                                }


                            }
                        } catch (JSONException e) {

                        }
                        // Re-armed after any response that reaches onResponse, including "Fail" or
                        // unexpected shapes, so scrolling can trigger another request. A reply of
                        // another shape never reaches runAdapter, so it is also released here.
                        loading = true;
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        // Re-armed as onResponse does, so a later scroll asks for the page again.
                        loading = true;
                    }
                });

    }

    /**
     * Installs the paging listener. It acts only while requestFor is "utility", the network check
     * passes, the scroll is downward (dy > 0) and no page is already loading.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (requestFor.contentEquals("utility")) {
                    // Saved before any request, so runAdapter can put the list back at this spot
                    // after the next page.
                    listState = recyclerView.getLayoutManager().onSaveInstanceState();
                    boolean netconn = Utils.isNetworkConnectedAvail(getContext());
                    if (netconn == true) {
                        if (dy > 0) //check for scroll down
                        {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                            if (loading) {
                                // True when the last item is on screen. For example, 5 visible
                                // children starting at position 15 of 20 items gives 5 + 15 = 20
                                // >= 20, so the next page is requested.
                                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                    // Cleared before the request, so more scroll events during the
                                    // load do not start a second page request; the reply callbacks
                                    // set it back.
                                    loading = false;
                                    // Blocks touches on the whole window until runAdapter or a
                                    // reply callback clears the flag.
                                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    loadItemsLayout.setVisibility(View.VISIBLE);
                                    get_report_utility(loading);
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * Every request path ends here. Besides binding a new adapter over the shared reportData list,
     * it dismisses the loader, clears the touch block and hides the footer. A reply that skips this
     * call is released at the end of onResponse instead.
     */
    private void runAdapter() {
        // Each call builds a new adapter over reportData instead of reusing the old one. The
        // default branch never restores listState, so that list starts at the top.
        if (requestFor.contentEquals("default")) {
            acc_report adapter = new acc_report(getContext(), reportData);
            recyclerView.setAdapter(adapter);
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            loadItemsLayout.setVisibility(View.INVISIBLE);
        } else if (requestFor.contentEquals("utility")) {
            utility_acc_report adapter = new utility_acc_report(getContext(), reportData);
            recyclerView.setAdapter(adapter);
            dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loader.cancel();
            loadItemsLayout.setVisibility(View.INVISIBLE);
            // Puts back the position saved by the last utility scroll, so appending a page keeps
            // the visible rows in place.
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Formats the picked date as dd-MM-yyyy with Locale.US, so the digits are ASCII whatever the
     * device locale; acc_report sends this text unchanged.
     */
    private void updateFromDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        ET_fromDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Same format as updateFromDate, written to the to-date field.
     */
    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        ET_toDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Inflates the layout, resets the static state, marks the default tab active, reads the
     * session values and wires the date pickers, search button, tabs and scroll listener. No
     * request is made until the user searches or opens the utility tab.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        recyclerView = rootView.findViewById(R.id.rv);
        ET_fromDate = rootView.findViewById(R.id.from_);
        ET_toDate = rootView.findViewById(R.id.to_);
        searchLayout = rootView.findViewById(R.id.search);
        searchBar = rootView.findViewById(R.id.searchbar);
        defaultTab = rootView.findViewById(R.id.defaulttab);
        utilityTab = rootView.findViewById(R.id.utility);
        view = rootView.findViewById(R.id.viewline);
        loadItemsLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // Static fields may still hold values from an earlier instance, so both are reset for each
        // new view.
        index = 0;
        requestFor = "default";

        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Ledger Report");
        dashboard.heading.setTextSize(16);

        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        preferences = getContext().getSharedPreferences("Mypreference",
                Context.MODE_PRIVATE);
        uid = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        auth = preferences.getString("authoKey", null);

        // reportData is set up once per fragment object and so outlives a recreated view; it is
        // cleared here so old rows do not reappear.
        if (reportData != null) {
            reportData.clear();
        }

        // Each picker starts at today and then remembers its last pick, because its listener
        // updates the same Calendar that is read when the dialog opens again.
        final Calendar myCalendar_from = Calendar.getInstance();
        final Calendar myCalendar_to = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored as is: March
                // arrives as 2 and is formatted as 03.
                myCalendar_from.set(Calendar.YEAR, year);
                myCalendar_from.set(Calendar.MONTH, monthOfYear);
                myCalendar_from.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar_from);
            }
        };

        final DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar_to.set(Calendar.YEAR, year);
                myCalendar_to.set(Calendar.MONTH, monthOfYear);
                myCalendar_to.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar_to);
            }
        };


        ET_fromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), fromDate, myCalendar_from
                        .get(Calendar.YEAR), myCalendar_from.get(Calendar.MONTH),
                        myCalendar_from.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        ET_toDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), toDate, myCalendar_to
                        .get(Calendar.YEAR), myCalendar_to.get(Calendar.MONTH),
                        myCalendar_to.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Search clears the rows first, then requires both date fields to be non-empty before it
        // checks the network.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportData != null) {
                    reportData.clear();
                }
                if (ET_fromDate.getText().toString().length() == 0 || ET_toDate.getText().toString().length() == 0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception ex) {
                    }
                } else {
                    boolean internetconstatus = Utils.isNetworkConnectedAvail(getContext());
                    if (internetconstatus == true) {
                        // The loader shown here is closed by runAdapter or by the reply callbacks;
                        // unlike the utility tab, touches are not blocked.
                        loader.show();
                        acc_report();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });

        // Switching to the default tab empties both dates and the list, and binds the empty list
        // at once without a request.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                requestFor = "default";
                ET_fromDate.setText("");
                ET_toDate.setText("");
                if (reportData != null) {
                    reportData.clear();
                }
                runAdapter();
                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));
            }
        });

        // Switching to the utility tab hides the date search bar, clears the rows and fetches page
        // 0 at once if the network check passes.
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                requestFor = "utility";
                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));
                if (reportData != null) {
                    reportData.clear();
                }
                boolean internetconstatus = Utils.isNetworkConnectedAvail(getContext());
                if (internetconstatus == true) {
                    index = 0;
                    requestFor = "utility";
                    loader.show();
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        // Registered once per view; the listener stays idle until requestFor becomes "utility".
        recyclerview_scroller();

        return rootView;
    }
}
