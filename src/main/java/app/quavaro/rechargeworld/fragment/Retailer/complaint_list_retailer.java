/*
 * Loads the retailer's complaints page by page from the server and shows them in a RecyclerView
 * that fetches more as the user scrolls. onCreateView resets the static pageIndex to 0, clears the
 * list and fetches the first page if online. It also installs a scroll listener that asks for the
 * next page once the last item is on screen. Each "Success" reply appends its rows to complains,
 * rebuilds the adapter over the whole list, restores the saved scroll position and advances
 * pageIndex. The balances returned with each page are saved and shown on the Dashboard. The
 * loading flag gates the scroll-triggered requests.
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
import app.quavaro.rechargeworld.adapters.Retailer.complain_retailer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_retailer extends Fragment {


    View rootView;
    SharedPreferences preferences;
    String userId, tokenNumber,authKey;
    /**
     * Accumulates every page loaded since the view was created. Each row maps the eight field
     * names read in get_complain to their string values.
     */
    ArrayList<HashMap<String, String>> complains = new ArrayList<>();
    LinearLayoutManager layoutManager;
    /**
     * Static, so it is shared by all instances of this fragment. It is the index of the next page
     * to request and rises by one only on a "Success" reply.
     */
    static int pageIndex;
    CustomLoader loader;
    RecyclerView recyclerView;
    /**
     * Acts as a one-request-at-a-time gate. The scroll listener sets it to false before fetching,
     * and any parsed or unparsed response, or a failed request, sets it back to true.
     */
    private boolean loading = true;
    /**
     * Filled from the layout manager on each downward scroll and used only for the end-of-list
     * test.
     */
    int firstVisible, visibleCount, totalCount;
    /**
     * Scroll state saved on every scroll event and reapplied after the adapter is rebuilt, so
     * adding a page does not jump the list back to the top.
     */
    Parcelable recyclerState;
    RelativeLayout loadLayout;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complaint_list_retailer,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");
        // Starting again at page 0 matches clearing complains just below. The list and the index
        // must be reset together, or pages would be skipped or repeated.
        pageIndex = 0;
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        loadLayout = (RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        if(complains!=null)
            complains.clear();
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        Boolean status = Utils.isNetworkConnectedAvail(getContext());
        if (status) {
            loader.show();
            get_complain(loading);
        } else
            ShowSnackbar("No Internet Connection");
        // The listener is attached even when offline. It checks connectivity again on each scroll,
        // so paging starts once a connection exists.
        recyclerview_scroller();


        return rootView;
    }

    private void get_complain(boolean load) {
        // The index is sent as a string. For example, after two successful pages pageIndex is 2
        // and the body carries "index":"2".
        String index = Integer.toString(pageIndex);
        JSONObject jsonObject =new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId",userId)
                    .put("index",index)
                    .put("tokenNumber",tokenNumber);

            jsonObject.put("Multi",jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.Complains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The footer spinner is hidden on every reply. INVISIBLE keeps its space
                        // in the layout.
                        loadLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String main_status = jsonObject1.getString("response");
                                if (main_status.equals("Success")) {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                    preferences.edit().putString("currentBalance",jsonObject1.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject1.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));
                                    // getString throws JSONException if any of the eight keys is
                                    // missing. Rows added before that point stay in the list, but
                                    // the adapter is not rebuilt and pageIndex is not advanced for
                                    // that page.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject item = jsonArray.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("complainId", item.getString("complainId"));
                                        map.put("rechargeId", item.getString("rechargeId"));
                                        map.put("solveBy", item.getString("solveBy"));
                                        map.put("complain", item.getString("complain"));
                                        map.put("status", item.getString("status"));
                                        map.put("adminRemark", item.getString("adminRemark"));
                                        map.put("addDate", item.getString("addDate"));
                                        map.put("solveDate", item.getString("solveDate"));

                                        complains.add(map);
                                    }


                                    // An empty "data" array on the first page leaves no adapter
                                    // attached. pageIndex still rises by one.
                                    if (complains.size() > 0)
                                        runAdapter();
                                    // Advancing only on "Success" means a "Fail" reply or a failed
                                    // request leaves the index unchanged, so the next scroll asks
                                    // for the same page again.
                                    pageIndex++;
                                } else if(main_status.equals("Fail")){
                                    String message = jsonObject1.getString("Message");
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception e){

                                    }

                                }

                            }
                        } catch (JSONException e) {

                        }

                        // Set after the try block so that every reply, parsed or not, opens the
                        // gate again.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadLayout.setVisibility(View.INVISIBLE);
                        // As after a reply, so a failed page can be asked for again on the next
                        // scroll.
                        loading = true;
                    }

                });
    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The state is saved before any check, including on upward scrolls, so the last
                // saved position is applied when the adapter is rebuilt.
                recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
                Boolean status = Utils.isNetworkConnectedAvail(getContext());
                if (status) {
                    // Only downward scrolls can start a fetch. Scrolling up never loads a page.
                    if (dy > 0) {
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // The test is true when the last visible position reaches the item
                            // count. For example, with 10 items loaded and 6 visible starting at
                            // position 4, 6 + 4 = 10 >= 10 fetches the next page.
                            if ((visibleCount + firstVisible) >= totalCount) {
                                // reached the end of the list: load the next page
                                loading = false;
                                loadLayout.setVisibility(View.VISIBLE);
                                get_complain(loading);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Same custom snackbar as the other retailer screens, anchored to the Dashboard's cl layout.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView)
                snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Builds a new adapter over the whole complains list, so each page redraws all rows. The saved
     * scroll state is then restored so the position survives the swap.
     */
    private void runAdapter() {
        complain_retailer_adapter adapter = new complain_retailer_adapter(getContext(), complains);
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
    }


}
