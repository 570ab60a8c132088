/*
 * Shows the user's complaints in a RecyclerView, loading them page by page from the server as the
 * user scrolls down. onCreateView resets the static pageIndex to 0, clears the list, reads the
 * credentials from preferences, and requests the first page. After that, the scroll listener asks
 * for the next page when the end of the list comes into view. Each successful response appends
 * rows to complaintList, rebuilds the adapter while restoring the saved scroll position, refreshes
 * the stored and shown balances, and advances pageIndex. The loading flag keeps scrolling from
 * starting a second request until the pending one has answered.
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

public class complaint_list_other extends Fragment {

    View rootView;
    ImageView addRequestButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Filled in onScrolled from layoutManager and used only for the end-of-list test.
     */
    int firstVisibleItem, visibleCount, itemCount;

    /**
     * Each row is a map of the eight string fields read from a response item. It grows across
     * pages, is handed whole to the adapter, and is cleared in onCreateView.
     */
    ArrayList<HashMap<String, String>> complaintList = new ArrayList<>();
    /**
     * Static, so every instance of this class shares one counter. It is sent as "index" and
     * incremented after each success; e.g. the first request sends "0" and, once it succeeds, the
     * next scroll sends "1".
     */
    static  int pageIndex;
    /**
     * Gate against overlapping page loads. It is cleared when a scroll starts a request and set
     * back to true in onResponse and onError.
     */
    private boolean loading = true;
    /**
     * The layout manager state is captured on each scroll and restored after the adapter is
     * replaced, so the list keeps its position instead of jumping to the top. It stays null until
     * the first scroll.
     */
    Parcelable recyclerState;
    //String...
    String userId;
    String tokenNumber;
    /**
     * These are read from preferences in onCreateView and may be null if a key is absent.
     */
    String authKey;
    //sharedPreference
    SharedPreferences preferences;
    //RelativeLayout...
    RelativeLayout parentLayout,loadingLayout;
    //loader
    CustomLoader loader;
    Dashboard dashboard;
    public complaint_list_other() {
    }
    /**
     * Works like the snackbar in complain_other but is anchored on dashboard.cl. The whole body is
     * inside a try, so any failure to show it is swallowed.
     */
    private void ShowSnackbar(String msg) {
        try{
            Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

            // Get the Snackbar's layout view
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

            // Hide the text
            TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);

            // Inflate our custom view
            View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
            ImageView icon = (ImageView) snackView.findViewById(R.id.image);
            TextView messageText = (TextView) snackView.findViewById(R.id.tv);

            messageText.setText(msg);
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextColor(Color.WHITE);
            layout.setPadding(10, 0, 0, 0);
            // Add the view to the Snackbar's layout
            layout.addView(snackView, 0);
            // Show the Snackbar
            snackbar.show();
        }catch (Exception  e){

        }
    }

    /**
     * Posts userId, the current pageIndex as a string, and tokenNumber under "Multi" to the
     * Complains endpoint, and appends the returned page to complaintList.
     */
    private void get_complain(boolean load){
        String index = Integer.toString(pageIndex);
        JSONObject jsonObject=new JSONObject();
        JSONObject multiObject=new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("index", index);
            multiObject.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi",multiObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.Complains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The full-screen loader and the bottom loadingLayout are both hidden,
                        // whichever of them this request used.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            if (response.has("Multi")) {
                                JSONObject joMulti = new JSONObject(response.toString()).getJSONObject("Multi");
                                String status=joMulti.getString("response");
                                if(status.equals("Success")){
                                    // The balances from each page response overwrite the stored
                                    // ones before the rows are read.
                                    preferences.edit()
                                            .putString("currentBalance", joMulti.getString("currentBalance").toString())
                                            .putString("utilityBalance",joMulti.getString("utilityBalance").toString())
                                            .commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(joMulti.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(joMulti.getString("utilityBalance").toString())));
                                    // If "data" is missing, getJSONArray throws; the catch then
                                    // skips pageIndex++, but loading is still reset below.
                                    JSONArray jsonArray=joMulti.getJSONArray("data");
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                                        HashMap<String,String> hashMap=new HashMap<>();
                                        // A missing key makes getString throw and abandons the
                                        // rest of this page. Rows already added stay in
                                        // complaintList, but runAdapter and pageIndex++ are
                                        // skipped.
                                        hashMap.put("complainId",jsonObject.getString("complainId"));
                                        hashMap.put("rechargeId",jsonObject.getString("rechargeId"));
                                        hashMap.put("solveBy",jsonObject.getString("solveBy"));
                                        hashMap.put("complain",jsonObject.getString("complain"));
                                        hashMap.put("status",jsonObject.getString("status"));
                                        hashMap.put("adminRemark",jsonObject.getString("adminRemark"));
                                        hashMap.put("addDate",jsonObject.getString("addDate"));
                                        hashMap.put("solveDate",jsonObject.getString("solveDate"));
                                        complaintList.add(hashMap);
                                    }
                                    // The adapter is only rebuilt when there are rows, so an empty
                                    // first page leaves the RecyclerView without an adapter.
                                    if(complaintList.size()>0){
                                        runAdapter();
                                    }
                                    // pageIndex advances even when "data" was empty, so the next
                                    // scroll asks for the following index.
                                    pageIndex++;
                                }else if(status.equals("Fail")){
                                    String message=joMulti.getString("Message");
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception ex){}
                                    ShowSnackbar(message);
                                }
                            }
                        } catch (JSONException e1) {
                        }
                        // The gate reopens after success, "Fail", any other status and parse
                        // errors, so scrolling can try again.
                        loading = true;
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // pageIndex is unchanged on error, so the next qualifying scroll requests
                        // the same page again.
                        loading = true;
                    }
                });
    }

    private void recyclerview_scroller(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The state is saved on every scroll callback, upward ones included, before the
                // network check.
                recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
                if(Utils.isNetworkConnectedAvail(getContext())){
                    // Only downward scrolls (dy > 0) can trigger a load.
                    if(dy>0){
                        visibleCount = layoutManager.getChildCount();
                        itemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if(loading){
                            // This fires when the visible rows reach the end; e.g. 5 visible,
                            // first at 15, 20 items gives 20 >= 20 and loads, while first at 14
                            // gives 19 and does not.
                            if((visibleCount+firstVisibleItem)>=itemCount){
                                // The gate is cleared before the request so further scroll events
                                // do nothing until a callback sets it back to true.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                get_complain(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    private void runAdapter(){
        // A new adapter is built over the full accumulated list each time, and the saved state is
        // then reapplied to keep the scroll position.
        complain_retailer_adapter adapter=new complain_retailer_adapter(getContext(),complaintList);
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.complaint_list_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        // The static counter is reset here so a new screen starts from the first page, not where
        // an earlier instance stopped.
        pageIndex=0;
        addRequestButton=(ImageView)rootView.findViewById(R.id.add_request);

        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv);

        dashboard=(Dashboard) getActivity();
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        preferences=getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);

        // Clearing avoids duplicate rows when the view is rebuilt on an instance that already
        // holds a list.
        if(complaintList!=null){
            complaintList.clear();
        }

        dashboard=(Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);
        // This is kept in a field because the scroll listener reads its counts.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Without a network, no first request is made and the list stays empty; the scroll
        // listener also checks the network before loading.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            get_complain(loading);
        }else{
            ShowSnackbar("No Internet Connection");
        }

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the complaint form; after a successful submit, that form loads a fresh
                // instance of this list.
                dashboard.load_fragment(new complain_other());
            }
        });
        //initializing recycler scroller:
        recyclerview_scroller();
        return rootView;
    }
}
