/*
 * Shows a paged list of recharge records for one member's mobile number within a chosen date
 * range, switching between a default history and a utility history. The user picks two dates with
 * date pickers, types a number of at least ten characters and searches. The search posts a JSON
 * request, appends the returned rows to records, and runAdapter rebinds the list. Scrolling to the
 * last row requests the next page with the same number, and the loading flag allows only one page
 * request at a time. The static pageIndex and request_for are shared with the response callbacks,
 * and each successful reply also stores and shows the two balances on the hosting Dashboard.
 */
package app.quavaro.rechargeworld.fragment.others;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.others.member_recharge_report_adapter;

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

public class member_recharge_report extends Fragment {
    View rootView;
    EditText searchField, fromDateField, toDateField;
    String userId, tokenNumber, searchNumber, authKey;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Filled on each downward scroll from the layout manager and compared in the scroll listener
     * to decide when the last row is on screen.
     */
    int totalItemCount, firstVisiblePosition, visibleItemCount;
    RelativeLayout loadItemsLayout;
    /**
     * Layout manager state saved on every scroll and restored by runAdapter, so swapping in a new
     * adapter after a page arrives keeps the list where the user had scrolled instead of jumping
     * to the top.
     */
    Parcelable recyclerViewState;
    /**
     * True when a new page may be requested. The scroll listener sets it to false before a
     * request, and both the response and error callbacks set it back to true, so at most one
     * scroll-triggered request runs at a time.
     */
    private boolean loading = true;
    ImageView searchIcon;
    /**
     * Rows shown by the list, one map per record with keys addDate, mobileNumber, rechargeAmount,
     * status, companyName, operatorName and operatorNumber. Pages are appended to it, and a search
     * or tab switch clears it.
     */
    ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
    /**
     * Zero-based page number sent as "index". It is static, so every instance of the fragment
     * shares it. It is reset to 0 in onCreateView, on each search and on each tab switch, and it
     * goes up by one only after a successful reply.
     */
    static int pageIndex;
    CustomLoader loader;
    SharedPreferences preferences;
    Dashboard dashboard;
    Button defaultTab, utilityTab;
    /**
     * Either "default" or "utility". It picks which endpoint a search or scroll calls, and each
     * response callback checks it again.
     */
    public static String request_for;

    /**
     * Resets paging and the tab to "default" each time the view is built, then reads the saved
     * user id, token and auth key. It then wires up the date pickers, the search field and icon,
     * the two tab buttons and scroll paging.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.member_recharge_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        pageIndex = 0;
        request_for = "default";


        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDateField = (EditText) rootView.findViewById(R.id.from_);
        toDateField = (EditText) rootView.findViewById(R.id.to_);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        searchField = (EditText) rootView.findViewById(R.id.searchview);
        defaultTab = (Button) rootView.findViewById(R.id.defaulttab);
        utilityTab = (Button) rootView.findViewById(R.id.utility);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // The fragment expects its activity to be a Dashboard: the cast fails otherwise. The
        // heading, the balances, the snackbar anchor and the window are all reached through it.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member Recharge Report");
        dashboard.heading.setTextSize(16.0f);

        // Only the default tab is highlighted at start, matching request_for; the utility tab
        // keeps its layout styling until the tabs are switched.
        defaultTab.setBackgroundResource(R.color.active);
        defaultTab.setTextColor(getResources().getColor(R.color.white));

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // Values come from the "Mypreference" file, and the auth key is stored under "authoKey"; a
        // missing key yields null.
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Clears rows left in this fragment instance from an earlier view, so a rebuilt view
        // starts empty.
        if (records != null) {
            records.clear();
        }
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //datepicker
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar);
            }
        };
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(myCalendar2);
            }
        };

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //search
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a search. Returning false lets the system
                // also handle the action in its usual way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (records != null) {
                        records.clear();
                    }
                    Utils.hideSoftKeyboard(getActivity());
                    searchNumber = searchField.getText().toString();
                    // Both date fields must be non-empty first, and then the typed number must
                    // have at least 10 characters. For example, "98765" with both dates set shows
                    // the invalid-number message and sends nothing. Records are cleared before
                    // these checks run.
                    if (fromDateField.getText().toString().length() != 0 && toDateField.getText().toString().length() != 0) {
                        if (searchNumber.length() >= 10) {
                            loader.show();
                            // A new search starts from page 0, so the first reply's page check
                            // passes and its rows become the first page.
                            pageIndex = 0;
                            if (request_for.contentEquals("default")) {
                                search_recharge(searchNumber);
                            } else if (request_for.contentEquals("utility")) {
                                search_recharge_utility(searchNumber);
                            }
                        } else {
                            // Any exception thrown while building the snackbar is ignored, so the
                            // handler still returns.
                            try {
                                ShowSnackbar("Please enter a valid mobile number.");
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        try {
                            ShowSnackbar("Please enter a valid date.");
                        } catch (Exception e) {
                        }
                    }


                }
                return false;
            }
        });

        // Runs the same checks and calls as the keyboard search action, triggered by tapping the
        // search icon.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (records != null) {
                    records.clear();
                }
                Utils.hideSoftKeyboard(getActivity());
                searchNumber = searchField.getText().toString();
                if (fromDateField.getText().toString().length() != 0 && toDateField.getText().toString().length() != 0) {
                    if (searchNumber.length() >= 10) {
                        loader.show();
                        pageIndex = 0;
                        if (request_for.contentEquals("default")) {
                            search_recharge(searchNumber);
                        } else if (request_for.contentEquals("utility")) {
                            search_recharge_utility(searchNumber);
                        }
                    } else {
                        try {
                            ShowSnackbar("Please enter a valid mobile number.");
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    } catch (Exception e) {
                    }
                }


            }
        });

        // Clears the dates, the number and the rows, shows the empty list and moves the highlight
        // to this tab. request_for changes at once, so a reply still in flight for the utility
        // endpoint fails its check.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "default";
                pageIndex = 0;
                fromDateField.setText("");
                toDateField.setText("");
                searchField.setText("");
                if (records != null) {
                    records.clear();
                }
                runAdapter();

                defaultTab.setBackgroundResource(R.color.active);
                defaultTab.setTextColor(getResources().getColor(R.color.white));
                utilityTab.setBackgroundResource(R.color.white);
                utilityTab.setTextColor(getResources().getColor(R.color.validity));

            }
        });

        // Mirrors the default tab handler for the utility history; here runAdapter runs after the
        // colours change, with the same result.
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for = "utility";
                pageIndex = 0;
                fromDateField.setText("");
                toDateField.setText("");
                searchField.setText("");

                utilityTab.setBackgroundResource(R.color.active);
                utilityTab.setTextColor(getResources().getColor(R.color.white));
                defaultTab.setBackgroundResource(R.color.white);
                defaultTab.setTextColor(getResources().getColor(R.color.validity));


                if (records != null) {
                    records.clear();
                }
                runAdapter();
            }
        });

        recyclerview_scroller();
        return rootView;
    }

    /**
     * Builds a long snackbar on the Dashboard's cl view. The stock text view is hidden, and a
     * custom layout showing msg in white, centred text is inserted at position 0 of the snackbar
     * layout.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();

    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The state is saved on every scroll event, including upward ones, so runAdapter
                // restores the latest position.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Paging runs only when the network helper reports a connection and the list moves
                // down (dy > 0).
                if (Utils.isNetworkConnectedAvail(getContext()) && dy > 0) {

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // The next page is requested when the visible rows reach the end of the list.
                    // For example, 6 visible rows starting at position 14 of 20 gives 6 + 14 = 20
                    // ≥ 20. The request uses searchNumber from the last search and whatever dates
                    // the fields hold now.
                    if (loading && (visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                        loading = false;
                        loadItemsLayout.setVisibility(View.VISIBLE);
                        if (request_for.contentEquals("default")) {
                            search_recharge(searchNumber);
                        } else if (request_for.contentEquals("utility")) {
                            search_recharge_utility(searchNumber);
                        }

                    }
                }
            }
        });
    }


    /**
     * Binds a fresh adapter over the same records list, then clears the not-touchable window flag,
     * dismisses the loader, hides the paging footer and restores the saved scroll position. It is
     * called after every Success or Fail reply and on tab switches.
     */
    private void runAdapter() {
        member_recharge_report_adapter member_recharge_report_adapter = new member_recharge_report_adapter(getContext(), records);
        recyclerView.setAdapter(member_recharge_report_adapter);
        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Sends one page request for the default history. str_page records the page number at the
     * moment of sending, and the reply compares it against the current pageIndex.
     */
    private void search_recharge(final String searchContact) {
        String str_page = Integer.toString(pageIndex);
        JSONObject parentObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("mobileNumber", searchContact);
            jsonObject.put("fromDate", fromDateField.getText().toString());
            jsonObject.put("toDate", toDateField.getText().toString());
            jsonObject.put("index", str_page);
            jsonObject.put("tokenNumber", tokenNumber);
            // The request fields are wrapped in a "Multi" object, and the reply is read back from
            // a "Multi" object. A reply without it adds no rows, nor does one for a tab or page
            // that the list no longer asks for (a tab or a new search was tapped meanwhile).
            parentObject.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources: scheme plus server, then folder and endpoint name
        // separated by slashes. The auth key goes in an "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.MemberRechargeHistory))
                .addJSONObjectBody(parentObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi") && request_for.contentEquals("default") && str_page.equals(Integer.toString(pageIndex))) {
                                // Parsing the reply's text again gives a separate JSONObject, and
                                // the "Multi" block is read from that copy.
                                JSONObject res = new JSONObject(response.toString());
                                JSONObject jresponse = res.getJSONObject("Multi");
                                String suc = jresponse.getString("response");
                                if (suc.equals("Success")) {
                                    JSONArray dataArray = jresponse.getJSONArray("data");
                                    // commit writes both balances to preferences synchronously
                                    // before they are shown. The shown values are rounded to two
                                    // places, so "1234.5" appears as "1234.50".
                                    preferences.edit()
                                            .putString("currentBalance", jresponse.getString("currentBalance").toString())
                                            .putString("utilityBalance", jresponse.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText((String.format("%.2f", Float.parseFloat(jresponse.getString("currentBalance").toString()))));
                                    dashboard.ubalance.setText((String.format("%.2f", Float.parseFloat(jresponse.getString("utilityBalance").toString()))));

                                    // Each array item becomes one map, added to records in array
                                    // order. An empty data array adds nothing, but the list is
                                    // still rebound and the page still advances.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject ob = dataArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("addDate", ob.getString("addDate"));
                                        map.put("mobileNumber", ob.getString("mobileNumber"));
                                        map.put("rechargeAmount", ob.getString("rechargeAmount"));
                                        map.put("status", ob.getString("status"));
                                        map.put("companyName", ob.getString("companyName"));
                                        map.put("operatorName", ob.getString("operatorName"));
                                        map.put("status", ob.getString("status"));
                                        map.put("operatorNumber", ob.getString("operatorNumber"));
                                        records.add(map);
                                    }
                                    runAdapter();
                                    // pageIndex rises only after the rows are added, so the next
                                    // scroll asks for the following page. A Fail reply leaves it
                                    // unchanged, so the same page is requested again.
                                    pageIndex = pageIndex + 1;

                                } else if (suc.equals("Fail")) {
                                    runAdapter();
                                    String msg = jresponse.getString("Message");
                                    try {
                                        ShowSnackbar(msg);

                                    } catch (Exception e) {
                                    }
                                }
                            }

                        } catch (JSONException e) {
                        }
                        // Runs after every reply, matched or not, and after a JSONException, so
                        // scrolling can trigger another request.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network error, only the loader, the touch flag, the paging footer
                        // and loading are reset; records and pageIndex stay as they were.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });


    }

    /**
     * Follows the same flow as search_recharge but calls the utility endpoint. Replies are
     * accepted only while request_for is "utility" and the page is unchanged.
     */
    private void search_recharge_utility(final String searchContact) {
        String str_page = Integer.toString(pageIndex);
        JSONObject parentObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("mobileNumber", searchContact);
            jsonObject.put("fromDate", fromDateField.getText().toString());
            jsonObject.put("toDate", toDateField.getText().toString());
            jsonObject.put("index", str_page);
            jsonObject.put("tokenNumber", tokenNumber);
            parentObject.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityMemberRechargeHistory))
                .addJSONObjectBody(parentObject) // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi") && request_for.contentEquals("utility") && str_page.equals(Integer.toString(pageIndex))) {
                                JSONObject res = new JSONObject(response.toString());
                                JSONObject jresponse = res.getJSONObject("Multi");
                                String suc = jresponse.getString("response");
                                if (suc.equals("Success")) {
                                    JSONArray dataArray = jresponse.getJSONArray("data");
                                    preferences.edit()
                                            .putString("currentBalance", jresponse.getString("currentBalance").toString())
                                            .putString("utilityBalance", jresponse.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText((String.format("%.2f", Float.parseFloat(jresponse.getString("currentBalance").toString()))));
                                    dashboard.ubalance.setText((String.format("%.2f", Float.parseFloat(jresponse.getString("utilityBalance").toString()))));

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject ob = dataArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("addDate", ob.getString("addDate"));
                                        map.put("mobileNumber", ob.getString("mobileNumber"));
                                        map.put("rechargeAmount", ob.getString("rechargeAmount"));
                                        map.put("status", ob.getString("status"));
                                        map.put("companyName", ob.getString("companyName"));
                                        // Utility rows carry serviceName, which is stored under
                                        // the operatorName key so the shared adapter reads both
                                        // histories with the same keys.
                                        map.put("operatorName", ob.getString("serviceName"));
                                        map.put("status", ob.getString("status"));
                                        map.put("operatorNumber", ob.getString("operatorNumber"));
                                        records.add(map);
                                    }
                                    runAdapter();
                                    pageIndex = pageIndex + 1;

                                } else if (suc.equals("Fail")) {
                                    runAdapter();
                                    String msg = jresponse.getString("Message");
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
                    public void onError(ANError error) {
                        // Resets the same state as the default error callback; records and
                        // pageIndex keep their values.
                        loader.cancel();
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });


    }

    /**
     * Formats the date as dd-MM-yyyy with a fixed US locale, so 7 January appears as "07-01-"
     * followed by the four-digit year. This text is sent unchanged as fromDate.
     */
    private void updateFromDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateField.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Uses the same dd-MM-yyyy format for the end date, which each request sends unchanged as
     * toDate.
     */
    private void updateToDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateField.setText(sdf.format(calendar.getTime()));
    }


}
