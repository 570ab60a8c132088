/*
 * Lets the user pick a circle and then a plan type, and lists that type's plans. onCreate reads
 * the session values from preferences and the operator and screen type from the intent, then shows
 * the circle list. get_request posts the chosen circle, and a successful reply fills the static
 * Plans and rec_type lists and calls set_tabs, which builds the tab row and hands the first type
 * to show_plans. show_plans swaps the matching plan fragment into R.id.frame each time a tab is
 * tapped. The two static lists are the state shared between the request callback, the tab row and
 * whatever reads them later.
 */
package app.quavaro.rechargeworld.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Classes.Constants;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.Retailer.state_code;
import app.quavaro.rechargeworld.fragment.Retailer.State_code_list;
import app.quavaro.rechargeworld.fragment.Retailer.frag_browse_plans;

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
 * Plan browser, started by prepaid and dth with the extras "PlanCode" (the operator's
 * instantPayCode) and "searchbar" ("prepaid" or "dth"). It opens on the circle list
 * (State_code_list); the picked circle's plans are fetched and shown one plan type per tab
 * (frag_browse_plans). Tapping a plan's price fills the amount and finishes this screen.
 */
public class Browse_Plans extends AppCompatActivity {
    /**
     * Row that set_tabs fills with one TextView per plan type; show_plans walks its children and
     * casts each to TextView, so it must hold only those tabs.
     */
    public LinearLayout linear_scroll;
    /**
     * Read once in onCreate: authKey, userId and tokenNumber come from preferences and may be
     * null, while planCode and searchbar come from the intent extras.
     */
    String authKey, userId, tokenNumber, planCode, searchbar;
    RelativeLayout backButton;
    public RelativeLayout toolbar;
    SharedPreferences preferences;

    /**
     * Called by the state_code adapter with the tapped circle's code; the adapter shows
     * state_code.loader right after this returns, and both callbacks cancel it.
     */
    public void get_request(String zoneCode) {

        // The request body is {projectKey: {userId, operator, circle, tokenNumber}}; org.json's
        // put removes a key whose value is null, so a missing preference leaves that field out
        // rather than sending null.
        JSONObject mainObj = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            multi.put("operator", planCode);
            multi.put("circle", zoneCode);
            multi.put("tokenNumber", tokenNumber);
            mainObj.put(Constants.projectKey, multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is http + server + "/" + folder + "/" + BrowsePlans, all taken from string
        // resources, so changing the endpoint means editing resources, not this code.
        final String apiUrl = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.BrowsePlans);
        // The call returns at once, and the listener runs when the reply or an error arrives.
        AndroidNetworking.post(apiUrl)
                .addJSONObjectBody(mainObj)  // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Both callbacks dismiss state_code.loader first, so it closes whatever
                        // the reply contains.
                        state_code.loader.cancel();
                        // Every reply, including a Fail or one without Multi, empties both lists
                        // before parsing, so plans from an earlier circle never mix with this one.
                        Plans.clear();
                        rec_type.clear();
                        try {
                            if (response.has("Multi")) {
                                JSONObject mainObject = new JSONObject(response.toString());
                                JSONObject multiObj = mainObject.getJSONObject("Multi");

                                // Both response and Message must be present even on Success; if
                                // either is missing, getString throws into the catch, and the
                                // lists stay empty.
                                String responseStatus = multiObj.getString("response");
                                String message = multiObj.getString("Message");

                                if (responseStatus.equals("Success")) {
                                    JSONArray jsonArray = multiObj.getJSONArray("data");

                                    // Each element becomes one map with five fields. A missing
                                    // field throws and stops the loop, leaving the plans read so
                                    // far in Plans but drawing no tabs, since set_tabs only runs
                                    // after the loop.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> plan = new HashMap<>();
                                        plan.put("recharge_short_description", obj.getString("recharge_short_description"));
                                        plan.put("recharge_talktime", obj.getString("recharge_talktime"));
                                        plan.put("recharge_description", obj.getString("recharge_description"));
                                        plan.put("recharge_validity", obj.getString("recharge_validity"));
                                        plan.put("recharge_value", obj.getString("recharge_value"));
                                        Plans.add(plan);

                                        // One tab per plan type, in the order the types first appear.
                                        if (!rec_type.contains(plan.get("recharge_short_description"))) {
                                            // Example: the types Topup, Data, Topup give rec_type
                                            // [Topup, Data] and three entries in Plans. The match
                                            // is exact, so "data" and "Data" would make two tabs.
                                            rec_type.add(plan.get("recharge_short_description"));
                                        }
                                    }

                                    // An empty data array leaves rec_type empty, so no tabs are
                                    // drawn and the circle list stays. set_tabs also needs at
                                    // least one tab for its getChildAt(0).
                                    if (rec_type.size() > 0) {
                                        set_tabs();
                                    }
                                } else if (responseStatus.equals("Fail")) {
                                    // Stays on the circle list, so another circle can be picked.
                                    Utils.showToast(getApplicationContext(), message, 1000);
                                }


                            }

                        } catch (JSONException e) {
                            // Parse errors are only logged: the loader is already gone and the
                            // user sees no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP error only closes the loader; the lists are not
                        // touched and the screen stays as it was.
                        state_code.loader.cancel();
                    }
                });


    }

    /**
     * Puts one tab per plan type in linear_scroll and shows the first type.
     */
    private void set_tabs() {
        // Clears the tabs of a previous circle, so a second successful request replaces the row
        // instead of appending to it.
        linear_scroll.removeAllViews();
        for (int i = 0; i < rec_type.size(); i++) {
            final TextView tab = new TextView(this);
            // Width 0 with weight 1 gives every tab an equal share of the row, so many types mean
            // narrow tabs.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(10, 20, 10, 20);
            tab.setText(rec_type.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // tab is final, so each listener keeps its own TextView, which show_plans
                    // matches by reference.
                    show_plans(tab);
                }
            });
            linear_scroll.addView(tab);
        }
        // Selects the first type right away, so plans appear without a tap; rec_type is non-empty
        // here because get_request checks its size first.
        show_plans((TextView) linear_scroll.getChildAt(0));
    }

    /**
     * Marks the selected tab active and shows frag_browse_plans for its plan type.
     */
    private void show_plans(TextView selectedTab) {
        // Matches by reference: the tapped tab gets the active background and white text, and
        // every other tab resets to white with the validity color, so exactly one tab looks
        // selected.
        for (int i = 0; i < linear_scroll.getChildCount(); i++) {
            TextView tab = (TextView) linear_scroll.getChildAt(i);
            if (tab == selectedTab) {
                tab.setBackgroundResource(R.color.active);
                tab.setTextColor(getResources().getColor(R.color.white));
            } else {
                tab.setBackgroundResource(R.color.white);
                tab.setTextColor(getResources().getColor(R.color.validity));
            }
        }

        Bundle bundle = new Bundle();
        // The fragment gets only the type name and searchbar as rtype, not the plans themselves.
        bundle.putString("type", selectedTab.getText().toString());
        bundle.putString("rtype", searchbar);
        frag_browse_plans fragment = new frag_browse_plans();
        fragment.setArguments(bundle);
        // replace without addToBackStack drops the circle list or the previous plan fragment, so
        // Back leaves the activity; tapping the current tab again rebuilds its fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the transition override then applies to that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_plans);
        // Runs right after setContentView, so this screen slides in from the right.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        // Points the process-wide SERIF typeface at the Constants.fontstyle asset. It runs after
        // setContentView, so it affects views that look SERIF up afterwards.
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", Constants.fontstyle);
        backButton = findViewById(R.id.back);
        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scrollbar);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        // Each value is null when the key was never saved; see get_request for how a null is sent.
        userId = preferences.getString(Constants.userId, null);
        tokenNumber = preferences.getString(Constants.tokenNumber, null);
        authKey = preferences.getString(Constants.authoKey, null);

        // Both extras are null if the starting intent lacks them. planCode becomes the operator
        // field of the request, and searchbar is passed to each plan fragment as rtype.
        planCode = getIntent().getStringExtra("PlanCode");
        searchbar = getIntent().getStringExtra("searchbar");

        // Starts on the circle list; no back stack, so Back closes the plan browser.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new State_code_list()).commit();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling finish() directly skips onBackPressed, so the out_from_left exit set
                // there does not apply to this button.
                finish();
            }
        });
    }

    /**
     * Static, so the list outlives this activity and is shared by every instance; it holds the
     * last reply's plans until the next reply clears it.
     */
    public static ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    /**
     * Distinct plan types in first-seen order; entry i is the text of tab i in linear_scroll.
     */
    public static ArrayList<String> rec_type = new ArrayList<>();

}
