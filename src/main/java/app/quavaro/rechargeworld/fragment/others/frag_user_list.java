/*
 * Shows the user's members in a RecyclerView inside the Dashboard activity, loading them from a
 * server one page at a time and letting the user search by mobile number. onCreateView reads the
 * user id, token and key from shared preferences, asks for the first page, and adds a scroll
 * listener that asks for the next page once the last row is visible. get_members and search_member
 * both post a JSON body wrapped under "Multi", save the returned balances to preferences and the
 * Dashboard header, and copy each returned row into the shared members list, which runAdapter
 * binds to a new adapter. The loading flag gates paging: the scroll listener clears it before each
 * request, paged responses set it again, and a search response clears it, so scrolling stops
 * asking for pages.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.others.user_list;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_user_list extends Fragment {
    /**
     * Starts true so the first scroll that reaches the end of the list can ask for a page.
     */
    private boolean loading = true;
    View rootView;

    String searchText, userId, tokenNumber, authKey;

    /**
     * Static, so it is shared by every instance of this fragment; onCreateView and each search
     * reset it to 0.
     */
    static int pageIndex;

    SharedPreferences pref;

    RecyclerView rv;

    CustomLoader cl;

    Dashboard ma;

    /**
     * Rows from all loaded pages build up here, and every adapter runAdapter creates is given this
     * same list.
     */
    ArrayList<HashMap<String, String>> members = new ArrayList<>();

    LinearLayoutManager llm;

    RelativeLayout rl, ltrv;

    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Saved on every scroll event, so runAdapter can put the list back at the same position after
     * it swaps in a new adapter.
     */
    Parcelable recyclerViewState;

    ArrayList<HashMap<String, String>> searchResults = new ArrayList<>();

    Boolean searching;

    ImageView searchIcon;

    EditText searchView;

    private void ShowSnackbar(String message) {
        // The snackbar is anchored to the activity's cl view, so ma must be set first, as
        // onCreateView does before any call.
        Snackbar snackbar = Snackbar
                .make(ma.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text = (TextView) layout.findViewById
                (R.id.snackbar_text);
        // The built-in text view is hidden and given empty text; the message is shown by the
        // custom layout inflated below.
        text.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        final View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        // setting some properties for textview
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view before the snackbar's own hidden children.
        layout.addView(snackView, 0);
        snackbar.show();
    }


    /**
     * The parameter shadows the loading field, which is why the callbacks below write
     * frag_user_list.this.loading.
     */
    private void get_members(final boolean loading) {
        // The server gets the page number as a string; with pageIndex 2 it sends "2".
        String pagerIndex = Integer.toString(pageIndex);
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonBodyX = new JSONObject();
        try {
            jsonBodyX.put("userId", userId);
            jsonBodyX.put("index", pagerIndex);
            jsonBodyX.put("tokenNumber", tokenNumber);

            // A JSONException here is only printed, and the request is still sent with whatever
            // fields were added.
            jsonBody.put("Multi", jsonBodyX);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built from four string resources: scheme, server, folder and endpoint name.
        String link = getString(R.string.http) + getString(R.string.server) + "/" +
                getString(R.string.folder) + "/" + getString(R.string.MemberList);

        AndroidNetworking.post(link)
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hides the full-screen loader, shown for the first load and for searches,
                        // and the bottom loading row, shown for scroll loads.
                        cl.cancel();
                        ltrv.setVisibility(View.INVISIBLE);

                        try {
                            if (response.has("Multi")) {
                                // getJSONObject throws JSONException if "Multi" is not an object;
                                // the catch below then skips everything up to resetting loading.
                                JSONObject jsx = new JSONObject(response.toString()).getJSONObject("Multi");

                                String status = jsx.getString("response");

                                if (status.equals("Success")) {
                                    // commit writes the balances to preferences at once, before
                                    // the Dashboard header is updated.
                                    pref.edit()
                                            .putString("currentBalance", jsx.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsx.getString("utilityBalance").toString())
                                            .commit();

                                    // The balance string is parsed as a float and shown with two
                                    // decimals, so "1234.5" becomes "1234.50".
                                    ma.balance.setText(String.format("%.2f", Float.parseFloat(jsx.getString("currentBalance").toString())));
                                    ma.ubalance.setText(String.format("%.2f", Float.parseFloat(jsx.getString("utilityBalance").toString())));

                                    JSONArray ja = jsx.getJSONArray("data");

                                    // Each row keeps the same six keys. A row without one of them
                                    // throws JSONException, so later rows are not added, the
                                    // adapter is not rebuilt and pageIndex is not advanced.
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        HashMap<String, String> hs = new HashMap<>();

                                        hs.put("memberId", jo.getString("memberId"));
                                        hs.put("companyName", jo.getString("companyName"));
                                        hs.put("status", jo.getString("status"));
                                        hs.put("currentBalance", jo.getString("currentBalance"));
                                        hs.put("mobileNumber", jo.getString("mobileNumber"));
                                        hs.put("addDate", jo.getString("addDate"));
                                        members.add(hs);
                                    }

                                    // The adapter is rebuilt with the whole list, not only the new
                                    // rows. With 20 rows already loaded and 10 new ones it binds
                                    // all 30.
                                    if (members.size() > 0) {
                                        runAdapter();
                                    }

                                    // Moves to the next page only on Success, so after a Fail or a
                                    // parse error the next request asks for the same index.
                                    pageIndex++;
                                } else if (status.equals("Fail")) {
                                    // A Fail reply must carry "Message"; if it is missing the
                                    // JSONException is caught and no snackbar appears.
                                    String msg = jsx.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ec) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Paging stays blocked from the moment a page is requested until a
                        // response has been handled, whether it was Success, Fail, missing "Multi"
                        // or unparseable. onError re-enables it the same way.
                        frag_user_list.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        cl.cancel();
                        // On failure the bottom loading row is hidden and paging is re-enabled,
                        // so the next scroll asks for the same page again.
                        ltrv.setVisibility(View.INVISIBLE);
                        frag_user_list.this.loading = true;
                    }
                });
    }

    /*** Function to add scroller to recyclerview and load data on scroll.*/
    private void recyclerview_scroller() {
        // Only one listener is added per view, because onCreateView calls this method once.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // The state is saved before the network and direction checks, so every scroll
                // updates it, upward ones included.
                recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

                // Without a network connection no page is requested, and loading is left as it is.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    // Only a downward scroll can start a page load.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = llm.getChildCount();
                        totalItemCount = llm.getItemCount();
                        pastVisiblesItems = llm.findFirstVisibleItemPosition();

                        if (loading) {
                            // The end of the list counts as reached when the first visible
                            // position plus the number of visible rows reaches the item count.
                            // With first visible 4, 6 rows visible and 10 items, 4 + 6 = 10 meets
                            // the test.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                // Cleared before the request so that later scroll events do not
                                // start duplicate requests; the response or error handler sets it
                                // again.
                                loading = false;

                                ltrv.setVisibility(View.VISIBLE);

                                get_members(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Function to initialize the member adapter and set it to the recyclerview.
     */
    private void runAdapter() {
        // The adapter also gets the user id, token and key, the same values sent with these
        // requests.
        user_list adapter = new user_list(getContext(), members, userId, tokenNumber, authKey);
        rv.setAdapter(adapter);
        // Without this restore, setting a new adapter would move the list back to the top after
        // each page load.
        rv.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * The search text is sent in the mobileNumber field of the same "Multi" body that get_members
     * uses.
     */
    private void search_member(String agentId) {
        JSONObject jsonBody = new JSONObject();
        JSONObject jsonBodyX = new JSONObject();
        try {
            jsonBodyX.put("userId", userId);
            jsonBodyX.put("mobileNumber", agentId);
            jsonBodyX.put("tokenNumber", tokenNumber);

            jsonBody.put("Multi", jsonBodyX);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String link = getString(R.string.http) + getString(R.string.server) + "/" +
                getString(R.string.folder) + "/" + getString(R.string.SearchMember);
        AndroidNetworking.post(link)
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cl.cancel();

                        ltrv.setVisibility(View.INVISIBLE);

                        try {
                            // Search results replace the current list rather than being appended
                            // to it, unlike the paged member load. The adapter is rebuilt at once,
                            // so a Fail or no rows leaves an empty list, not stale rows.
                            if (members != null) {
                                members.clear();
                            }
                            runAdapter();

                            if (response.has("Multi")) {
                                JSONObject jsx = new JSONObject(response.toString()).getJSONObject("Multi");

                                String status = jsx.getString("response");

                                // Matches the Success handling in get_members, apart from how the
                                // balances are shown below.
                                if (status.equals("Success")) {
                                    pref.edit()
                                            .putString("currentBalance", jsx.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsx.getString("utilityBalance").toString())
                                            .commit();

                                    // Here the balances keep the server's text behind a currency
                                    // sign, with no two-decimal formatting.
                                    ma.balance.setText("\u20B9 " + jsx.getString("currentBalance").toString());
                                    ma.ubalance.setText("\u20B9 " + jsx.getString("utilityBalance").toString());

                                    JSONArray ja = jsx.getJSONArray("data");

                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        HashMap<String, String> hs = new HashMap<>();

                                        hs.put("memberId", jo.getString("memberId"));
                                        hs.put("companyName", jo.getString("companyName"));
                                        hs.put("status", jo.getString("status"));
                                        hs.put("currentBalance", jo.getString("currentBalance"));
                                        hs.put("mobileNumber", jo.getString("mobileNumber"));
                                        hs.put("addDate", jo.getString("addDate"));
                                        members.add(hs);
                                    }

                                    if (members.size() > 0) {
                                        runAdapter();
                                    }

                                    // The search path starts at pageIndex 0, so a successful
                                    // search leaves it at 1.
                                    pageIndex++;
                                } else if (status.equals("Fail")) {
                                    String msg = jsx.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ec) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Search results are not paged, so scrolling them asks for no page of the
                        // full list; the list pages again when its view is built anew.
                        frag_user_list.this.loading = false;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure only the loader is hidden: the list, the bottom row and the
                        // loading flag stay as they were.
                        cl.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_list, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        // Resets the static page counter, so a rebuilt view starts again from the first page.
        pageIndex = 0;

        rv = (RecyclerView) rootView.findViewById(R.id.rv);
        searchView = (EditText) rootView.findViewById(R.id.searchview);
        cl = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        ltrv = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        // The list field outlives the view, so old rows are cleared before the first page is
        // fetched again.
        if (members != null) {
            members.clear();
        }
        // Assumes the host activity is a Dashboard; another host would throw ClassCastException
        // here.
        ma = (Dashboard) getActivity();
        ma.heading.setText("Member List");
        ma.heading.setTextSize(16);

        pref = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = pref.getString("userId", null);
        tokenNumber = pref.getString("tokenNumber", null);
        // The auth key is read under the key "authoKey", and each value is null if it was never
        // saved.
        authKey = pref.getString("authoKey", null);

        llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);
        // The listener needs llm to exist, since it reads its child and item counts.
        recyclerview_scroller();

        // The first page is fetched at once with the full-screen loader; without a connection only
        // a snackbar is shown and the list stays empty.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            cl.show();
            get_members(loading);
        } else {
            ShowSnackbar("No Internet Connection");
        }

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());

                    searchText = searchView.getText().toString();

                    // Text of 3 to 15 characters is accepted. "98" and any 16-character text are
                    // refused with a snackbar; "987" starts a search.
                    if (searchText.length() < 3 || searchText.length() > 15) {
                        try {
                            ShowSnackbar("Please enter more than three chracters.");
                        } catch (Exception e) {
                        }
                    } else {
                        searching = true;
                        cl.show();
                        // pageIndex is reset before the search, though search_member itself does
                        // not send it.
                        pageIndex = 0;
                        search_member(searchText);
                    }
                }
                // Returning false leaves the action unconsumed, so the EditText's default handling
                // still runs after the search.
                return false;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());

                searchText = searchView.getText().toString();

                // Uses the same 3 to 15 character rule as the keyboard search action.
                if (searchText.length() < 3 || searchText.length() > 15) {
                    try {
                        ShowSnackbar("Please enter more than three chracters.");
                    } catch (Exception e) {
                    }
                } else {
                    searching = true;
                    cl.show();
                    pageIndex = 0;
                    search_member(searchText);
                }
            }
        });
        return rootView;
    }
}
