/*
 * Collects free-text feedback. The submit handler rejects an empty field and, with a network
 * available, shows the loader and calls sendFeedback, which posts the text with the stored user id
 * and token to the AddFeedBack endpoint. The identity values are read from "Mypreference" in
 * onCreateView and shared through fields with the click handler and the response callback. A
 * "Success" reply thanks the user and replaces the screen with a dashboard chosen by user type; a
 * "Fail" reply shows the server's message.
 */
package app.quavaro.rechargeworld.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.fragment.APIuser.Dashboard_frag_api;
import app.quavaro.rechargeworld.fragment.Retailer.Dashboard_frag_retailer;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback extends Fragment {

    View rootView;
    /**
     * The click handler sets feedbackText just before sendFeedback reads it. The other strings are
     * loaded once in onCreateView and are null when missing from preferences.
     */
    String feedbackText ,userId,tokenNumber,authKey, userType;
    EditText feedbackField;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    Dashboard dashboard;


    /**
     * Anchored to the activity's cl view, but the inflater comes from getContext(), so the
     * fragment must still be attached.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSB = (TextView) layout.findViewById(R.id.snackbar_text);
        textViewSB.setVisibility(View.INVISIBLE);

        LayoutInflater flater = LayoutInflater.from(getContext());
        View snackview = flater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView textview = (TextView) snackview.findViewById(R.id.tv);
        textview.setText(message);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackview, 0);
        snackbar.show();

    }

    /**
     * The body is {"Multi": {"userId", "message", "tokenNumber"}}, sent with the stored key in the
     * Authentication header. org.json leaves out any key put with a null value.
     */
    private void sendFeedback(){
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();

        try {
            childObj.put("userId", userId);
            childObj.put("message", feedbackText);
            childObj.put("tokenNumber", tokenNumber);
            parentObj.put("Multi", childObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(
                getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddFeedBack)+"")
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closes the loader shown by the click handler before anything else, so it
                        // goes away on every reply.
                        loader.cancel();
                        try {
                            // There is no has("Multi") check here. A reply without it throws
                            // JSONException, which the catch ignores, so nothing is shown.
                            JSONObject childObjRes = new JSONObject(response.toString());
                            JSONObject jsonObject = childObjRes.getJSONObject("Multi");

                            String responseStatus = jsonObject.getString("response");
                            // "Message" is read before the status is checked, so even a "Success"
                            // reply must carry it. Otherwise the catch skips both the thanks and
                            // the navigation.
                            String message = jsonObject.getString("Message");
                            if (responseStatus.equals("Success"))
                            {
                                try{
                                    // A fixed thanks text is shown instead of the server's
                                    // message. The try lets navigation go ahead even if the
                                    // snackbar cannot be built.
                                    ShowSnackbar("Thankyou for your feedback.");
                                }catch(Exception ex){

                                }

                                // These are exact, case-sensitive matches: "Retailer" and
                                // "ApiUser" get their own dashboards, and any other type falls to
                                // Dashboard_frag_other.
                                if(userType.contentEquals("Retailer")){
                                    dashboard.load_fragment(new Dashboard_frag_retailer());
                                    dashboard.clearBackstack();
                                }
                                else if(userType.contentEquals("ApiUser")) {
                                    dashboard.load_fragment(new Dashboard_frag_api());
                                    dashboard.clearBackstack();

                                }
                                else{
                                    dashboard.load_fragment(new Dashboard_frag_other());
                                    dashboard.clearBackstack();
                                }
                            }else if (responseStatus.equals("Fail"))
                            {
                                try{
                                    ShowSnackbar(message);
                                }catch(Exception ex){

                                }
                            }
                        } catch (JSONException ex) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.feedback, container, false);
        feedbackField = rootView.findViewById(R.id.feedback);
        submitButton = rootView.findViewById(R.id.submit);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        dashboard= (Dashboard) getActivity();
        dashboard.heading.setText("Feedback");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        userType = preferences.getString("userType",null);




        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackText=feedbackField.getText().toString();
                // Only emptiness is checked, so a single space (length 1) passes and is sent.
                if(feedbackText.length()==0){
                    ShowSnackbar("Please enter your feedback.");
                }else {

                    // Without a connection nothing is sent and the loader is not shown.
                    if(Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();
                        sendFeedback();
                    }
                    else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });


        return rootView;
    }
}
