/*
 * Fetches and lists the recharge offers for the operator and mobile number that the caller passes
 * in the intent. onCreate reads the user's ids and auth key from the "Mypreference" preferences
 * and the intent extras, shows the loader, then calls check_prepaid_offer. That method posts a
 * JSON request, and its listener refills the static Plans list from the reply and binds it to the
 * RecyclerView through runAdapter. Both network callbacks cancel the loader, so it must be shown
 * before the request goes out.
 */
package app.quavaro.rechargeworld.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.quavaro.rechargeworld.Classes.Constants;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.adapters.Retailer.offer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity {
    public LinearLayout linear_scroll;
    String authKey, userId, tokenNumber, requestFrom;
    RelativeLayout backButton;
    public RelativeLayout toolbar;
    public LinearLayout plans_layout;
    SharedPreferences preferences;
    CustomLoader loader;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    String operatorId, mobileNumber;

    /**
     * The body is {"Multi": {userId, operator, mobileNumber, tokenNumber}}, because
     * Constants.projectKey is "Multi". It is sent with the stored auth key in an "Authentication"
     * header, and the reply is handled asynchronously on the listener below.
     */
    private void check_prepaid_offer() {


        JSONObject mainObj = new JSONObject();
        JSONObject multi = new JSONObject();

        try {
            multi.put("userId", userId);
            multi.put("operator", operatorId);
            multi.put("mobileNumber", mobileNumber);
            multi.put("tokenNumber", tokenNumber);
            mainObj.put(Constants.projectKey, multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the concatenation http + server + "/" + folder + "/" + RofferApi, all taken
        // from string resources.
        final String apiUrl = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RofferApi);
        AndroidNetworking.post(apiUrl)
                .addJSONObjectBody(mainObj)  // posting json
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The loader is closed first, so it goes away whichever branch below runs.
                        loader.cancel();
                        // Plans is static and outlives this activity, so it is emptied on every
                        // reply to keep offers from an earlier screen out of this one.
                        if (Plans != null) {
                            Plans.clear();
                        }
                        try {
                            // A reply without a "Multi" object leaves the list empty and the
                            // screen open, with no message.
                            if (response.has("Multi")) {
                                JSONObject mainObject = new JSONObject(response.toString());
                                JSONObject multiObj = mainObject.getJSONObject("Multi");

                                String responseStatus = multiObj.getString("response");
                                String message = multiObj.getString("Message");

                                // Only "Success" and "Fail" are acted on. Any other status leaves
                                // Plans empty and no adapter is set.
                                if (responseStatus.equals("Success")) {
                                    JSONArray jsonArray = multiObj.getJSONArray("records");

                                    // Each record becomes a map with the keys "rs" and "desc",
                                    // which offer_adapter reads. A record missing either key
                                    // throws, which ends the loop, skips runAdapter and shows the
                                    // generic toast, while the records added before it stay in
                                    // Plans.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        HashMap<String, String> offer = new HashMap<>();
                                        offer.put("rs", obj.getString("rs"));
                                        offer.put("desc", obj.getString("desc"));
                                        Plans.add(offer);
                                    }

                                    runAdapter();
                                } else if (responseStatus.equals("Fail")) {
                                    // On "Fail" the server's own message is shown and the screen
                                    // closes.
                                    Utils.showToast(getApplicationContext(), message, 1000);
                                    finish();
                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(getApplicationContext(), "Something went wrong. Please try again.", 1000);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network error only the loader is closed. No message appears and no
                        // adapter is bound.
                        loader.cancel();
                    }
                });


    }

    private void runAdapter() {
        // A new adapter is built over the shared Plans list each time, and requestFrom is handed
        // on to it.
        offer_adapter adapter = new offer_adapter(Offers.this, Plans, requestFrom);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", Constants.fontstyle);
        recyclerView = findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        backButton = findViewById(R.id.back);
        plans_layout = findViewById(R.id.ll);
        toolbar = findViewById(R.id.toolbar);
        linear_scroll = findViewById(R.id.linear_scrollbar);
        loader = new CustomLoader(Offers.this, android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        // Each of these is null if login never stored it.
        userId = preferences.getString(Constants.userId, null);
        tokenNumber = preferences.getString(Constants.tokenNumber, null);
        authKey = preferences.getString(Constants.authoKey, null);

        // The extras come from the starting intent and are null when the caller omits them.
        operatorId = getIntent().getStringExtra("operator_id");
        mobileNumber = getIntent().getStringExtra("mobile_no");
        requestFrom = getIntent().getStringExtra("requestFrom");
        // The loader is shown before the request so that onResponse and onError have something to
        // cancel.
        loader.show();


        check_prepaid_offer();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button calls finish directly, so it skips the exit animation that
                // onBackPressed applies.
                finish();
            }
        });
    }

    /**
     * Plans is static, so every instance of this screen and its adapter share the same list until
     * the next reply clears it.
     */
    public static ArrayList<HashMap<String, String>> Plans = new ArrayList<>();
    public static ArrayList<String> rec_type = new ArrayList<>();

}
