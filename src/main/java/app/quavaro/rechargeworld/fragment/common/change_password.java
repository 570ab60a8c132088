/*
 * Lets a signed-in user change their password. The submit handler checks the three text fields.
 * Only when they pass and a network is available does it show the loader and call update_password,
 * which posts the old and new password with the stored user id and token, then reads the reply.
 * The identity values come from the "Mypreference" shared preferences in onCreateView and sit in
 * fields that the click handler and the response callback share. A "Success" reply stores and
 * shows the returned balances, shows the server message and replaces the screen with a dashboard
 * picked by user type; a "Fail" reply only shows the message.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.fragment.Retailer.Dashboard_frag_retailer;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class change_password extends Fragment {

    View rootView;
    /**
     * The three password strings are written by the click handler just before update_password
     * runs, and update_password reads them. userId, tokenNumber, authKey and userType are loaded
     * once in onCreateView and are null when the preference was never saved.
     */
    String oldPassword, newPassword,confirmPassword,userId,tokenNumber,authKey,userType;
    EditText oldPasswordField,newPasswordField,confirmPasswordField;
    Button submitButton;
    Dashboard dashboard;
    /**
     * Snackbars from this screen attach to this layout's own view, not to a view of the activity.
     */
    RelativeLayout snackbarAnchor;
    SharedPreferences preferences;
    CustomLoader loader;


    /**
     * Builds a snackbar with empty text and hides its stock text view. It then inserts a custom
     * view from snackbar_custom, which holds the message in centred white text. The fragment must
     * still be attached, because the inflater comes from getContext().
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(snackbarAnchor, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSB = (TextView) layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE, so the stock text view still keeps its space in the layout.
        textViewSB.setVisibility(View.INVISIBLE);

        LayoutInflater flater = LayoutInflater.from(getContext());
        View snackview = flater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView textview = (TextView) snackview.findViewById(R.id.tv);
        textview.setText(message);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        // Index 0 places the custom view ahead of the snackbar's own children.
        layout.addView(snackview, 0);
        snackbar.show();

    }


    /**
     * Sends {"Multi": {"userId", "password", "newPassword", "tokenNumber"}} to the UpdatePassword
     * endpoint, with the stored key in the Authentication header. In org.json, putting a null
     * value removes the key, so a preference that was never saved is left out of the body rather
     * than sent as null.
     */
    private void update_password(){
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();

        try {

            childObj.put("userId", userId);
            childObj.put("password", oldPassword);
            childObj.put("newPassword", newPassword);
            childObj.put("tokenNumber", tokenNumber);

            parentObj.put("Multi", childObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the string resources as http + server + "/" + folder + "/" +
        // UpdatePassword.
        AndroidNetworking.post(
                getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UpdatePassword)+"")
                .addJSONObjectBody(parentObj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The click handler showed the loader; both callbacks close it first, so
                        // it goes away whatever the reply.
                        loader.cancel();
                        // Any field missing from the reply, such as "Message" or a balance, makes
                        // getString throw JSONException. The catch below ignores it, so nothing
                        // further happens on screen.
                        try {
                            // A reply without a "Multi" object is ignored, and so is a status
                            // other than exactly "Success" or "Fail".
                            if (response.has("Multi"))
                            {
                                JSONObject childObjRes = new JSONObject(response.toString());
                                JSONObject jsonObject = childObjRes.getJSONObject("Multi");
                                String responseStatus = jsonObject.getString("response");
                                if (responseStatus.equals("Success"))
                                {
                                    String message= jsonObject.getString("Message");
                                    // The balances are saved before they are shown, and commit()
                                    // writes them synchronously. Each shown value is parsed as a
                                    // float and formatted with "%.2f", so "1234.5" appears as
                                    // "1234.50".
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString())
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    // The try means that a failure while building the snackbar
                                    // does not stop the navigation that follows.
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception ex){

                                    }

                                    // contentEquals is case-sensitive, so only "Retailer" gets the
                                    // retailer dashboard and every other type gets
                                    // Dashboard_frag_other.
                                    if(userType.contentEquals("Retailer")){
                                        dashboard.load_fragment(new Dashboard_frag_retailer());
                                        dashboard.clearBackstack();
                                    }
                                    else{
                                        dashboard.load_fragment(new Dashboard_frag_other());
                                        dashboard.clearBackstack();
                                    }
                                }else if (responseStatus.equals("Fail"))
                                {
                                    String message= jsonObject.getString("Message");
                                    try{
                                        ShowSnackbar(message);
                                    }catch (Exception ex){

                                    }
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
        rootView = inflater.inflate(R.layout.change_password, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        submitButton = rootView.findViewById(R.id.submit);
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        oldPasswordField = rootView.findViewById(R.id.oldP);
        newPasswordField = rootView.findViewById(R.id.newP);
        confirmPasswordField = rootView.findViewById(R.id.confirmP);
        snackbarAnchor = rootView.findViewById(R.id.rl);
        dashboard= (Dashboard) getActivity();
        dashboard.heading.setText("Change Password");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        userType = preferences.getString("userType",null);


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                oldPassword = oldPasswordField.getText().toString();
                newPassword = newPasswordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();
                // The checks run in this order and stop at the first failure: empty old password,
                // empty new password, empty confirmation, new password shorter than 6 characters,
                // then mismatch. For example, a new password of "abc12" confirmed as "abc12" fails
                // on length (5 characters) before matching is checked, while "abcdef" against
                // "abcdeg" fails on the mismatch.
                if(oldPassword.length()==0){
                    ShowSnackbar("Please enter old password.");
                }
                else if(newPassword.length()==0){
                    ShowSnackbar("Please enter new password.");
                }
                else if(confirmPassword.length()==0){
                    ShowSnackbar("Please enter new password again.");
                }else if(newPassword.length()<6){
                    ShowSnackbar("Password should be of minimum 6 characters.");
                }
                else if(!newPassword.contentEquals(confirmPassword)){
                    ShowSnackbar("Password do not matched.");
                }
                else {

                    // Without a connection no request is made and the loader is never shown.
                    if(Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();
                        update_password();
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
