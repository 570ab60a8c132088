/*
 * A fragment form that loads the signed-in user's profile from the server, fills its text fields
 * and state and city spinners, checks the edited values, and posts them back. onCreateView reads
 * userId, tokenNumber, authoKey and userType from the "Mypreference" preferences and starts
 * GetProfileDetails. Its reply fills the state list and three parallel city lists. Choosing a
 * state filters those city lists into the city spinner. The spinner listeners copy the chosen ids
 * into stateId and cityId, which update_profile sends along with the text fields when submit
 * passes validation. Both requests wrap their body in a "Multi" object and read their reply from
 * one.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class update_profile extends Fragment {
    View rootView;
    EditText firstNameEdit, lastNameEdit, emailEdit, mobileEdit, addressEdit, pinEdit, panEdit;
    Button submitButton;
    /**
     * Form values copied from the fields on submit, plus scratch values used while parsing the
     * profile reply; savedStateId and savedCityId hold the ids returned with the profile and
     * decide which spinner entries start selected.
     */
    String companyName, lastName, alternateNumber, address, emailId, stateName, stateId, cityId, pincode, panNumber,tempStateId,tempCityId,tempCityStateId,savedStateId,savedCityId,tempCityName;
    Dashboard dashboardActivity;
    RelativeLayout relativeLayout;
    LinearLayout linearLayout;
    SharedPreferences preferences;
    Spinner stateSpinner,citySpinner;
    String userId,tokenNumber, authKey,userType,emailPattern;
    CustomLoader loader;
    ArrayAdapter stateAdapter,cityAdapter;
    /**
     * states backs the state spinner; cities holds only the City objects for the currently
     * selected state and is rebuilt on every state selection.
     */
    List<State> states;
    List<City> cities;
    /**
     * cityIds, cityNames and cityStateIds are parallel lists: index i in each describes the same
     * entry of the reply's "city" array, so they are always appended and cleared together.
     */
    List<String> cityIds;
    List<String> cityNames;
    List<String> cityStateIds;
    /**
     * cityCounter counts matching cities while the state listener scans, so it acts as a 1-based
     * position; selectedCityPosition keeps the count at which savedCityId matched. Both go back to
     * 0 after each state selection.
     */
    int cityCounter=0;
    int selectedCityPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.edit_profile,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        firstNameEdit=(EditText)rootView.findViewById(R.id.fname);
        lastNameEdit=(EditText)rootView.findViewById(R.id.lname);
        mobileEdit=(EditText)rootView.findViewById(R.id.mobile);
        addressEdit=(EditText)rootView.findViewById(R.id.address);
        pinEdit=(EditText)rootView.findViewById(R.id.pin);
        submitButton=(Button)rootView.findViewById(R.id.submit);
        loader =new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        stateSpinner=(Spinner)rootView.findViewById(R.id.state);
        citySpinner=(Spinner)rootView.findViewById(R.id.city);
        emailEdit=(EditText)rootView.findViewById(R.id.mail_id);
        relativeLayout =(RelativeLayout)rootView.findViewById(R.id.rl);
        linearLayout=(LinearLayout)rootView.findViewById(R.id.ll);
        panEdit=(EditText)rootView.findViewById(R.id.pan);
        // The domain is one or more dot-separated parts of letters, digits and hyphens.
        emailPattern="[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

        // The cast requires the host activity to be Dashboard; its heading, balance, ubalance and
        // cl views are used throughout this fragment.
        dashboardActivity=(Dashboard)getActivity();
        dashboardActivity.heading.setText("Update Profile");
        dashboardActivity.heading.setTextSize(16f);

        // SharedPreferences.getString returns the given default, here null, for a missing key, and
        // these values are sent to the server as they are.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        tokenNumber=preferences.getString("tokenNumber",null);
        authKey=preferences.getString("authoKey",null);
        userType=preferences.getString("userType",null);

        // The loader shown here is cancelled by GetProfileDetails on both the response and the
        // error path.
        if(Utils.isNetworkConnectedAvail(getContext())){
            loader.show();
            GetProfileDetails();
        }else {
            ShowSnackbar("No Internet Connection.");

        }

        // Touching the form background hides the keyboard; returning true consumes the touch.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // Rebuilds the city spinner for the chosen state. Example: if savedCityId is the
              // second city whose state id matches, cityCounter is 2 when it matches, so
              // selectedCityPosition becomes 2 and index 1 is selected.
              State state=(State)parent.getItemAtPosition(position);
                stateId=state.id;
                // The loop below reads cityStateIds, cityIds and cityNames, so it depends on
                // GetProfileDetails having filled them from the "city" array.
                if (cities == null) {
                    cities = new ArrayList<>();
                } else {
                    cities.clear();
                }

                for (int i = 0; i < cityStateIds.size(); i++) {
                    if (cityStateIds.get(i).contentEquals(state.id)) {
                        String id1 = cityIds.get(i);
                        String name = cityNames.get(i);
                        cities.add(new City(id1, name));
                        cityCounter++;
                        // Compared for every matching city; if several share savedCityId, the last
                        // one wins.
                        if(id1.contentEquals(savedCityId)){
                            selectedCityPosition=cityCounter;
                        }
                    }
                }
                // A fresh adapter over cities on each selection; the spinner shows City.toString,
                // which is the name.
                cityAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);
                // selectedCityPosition counts from 1 while spinner positions count from 0, hence
                // the minus one.
                citySpinner.setSelection(selectedCityPosition-1);
                if(selectedCityPosition<=cities.size()) {
                    citySpinner.setSelection(selectedCityPosition - 1);
                }
                // Reset so the next state selection counts from zero and does not keep a match
                // from this one.
                cityCounter=0;
                selectedCityPosition=0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                City city=(City)parent.getItemAtPosition(position);
                // cityId changes only here, so update_profile sends whichever city the spinner
                // currently shows.
                cityId=city.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order; the first one that fails shows its message and
                // nothing is sent. The request goes out only when every check passes.
                Utils.hideSoftKeyboard(getActivity());
                alternateNumber=mobileEdit.getText().toString();
                companyName = firstNameEdit.getText().toString();
                lastName = lastNameEdit.getText().toString();
                address = addressEdit.getText().toString();
                pincode = pinEdit.getText().toString();
                emailId=emailEdit.getText().toString();
                panNumber=panEdit.getText().toString();
                if (companyName.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if (lastName.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                }
                else if (alternateNumber.length() != 0 && alternateNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if (panNumber.length() == 0) {
                    ShowSnackbar("Please enter PAN number");
                }
                else if (panNumber.length() != 0 && panNumber.length() < 10) {
                    ShowSnackbar("Please enter a valid PAN number");
                }
                else if (emailId.length() == 0) {
                    ShowSnackbar("Please enter your email address.");
                }
                else if(!emailId.matches(emailPattern)){
                    ShowSnackbar("Invalid email address.");
                    loader.cancel();
                }
                  else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                }
                  else {
                    // The loader shown here is cancelled in update_profile's response or error
                    // callback.
                    if(Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        update_profile();
                    }else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }

            }
        });


        return rootView;
    }
    /**
     * Builds {"Multi": {...}} from the values captured by the submit handler and the ids set by
     * the spinner listeners, then posts it with the stored key in an "Authentication" header. The
     * URL joins the http and server resources, then the folder and endpoint resources, separated
     * by "/".
     */
    private void update_profile(){
        JSONObject parent = new JSONObject();
        JSONObject child=new JSONObject();

        try {
            child.put("userId",userId);
            child.put("companyName",companyName);
            child.put("lastName",lastName);
            child.put("emailId",emailId);
            child.put("alternateNumber",alternateNumber);
            child.put("pincode",pincode);
            child.put("panNumber",panNumber);
            child.put("address",address);
            child.put("stateId",stateId);
            child.put("cityId",cityId);
            child.put("tokenNumber",tokenNumber);
            parent.put("Multi",child);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+ getString(R.string.server)+"/"+getString(R.string.folder)+"/"+ getString(R.string.UpdateProfile))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing so the loader closes whatever the reply
                        // contains.
                        loader.cancel();
                        try {
                            JSONObject multiObject = new JSONObject(response.toString());
                            // A reply without "Multi", "response" or "Message" throws
                            // JSONException, which the outer catch swallows, leaving the screen
                            // unchanged.
                            JSONObject jsonObject = multiObject.getJSONObject("Multi");
                            String response1 = jsonObject.getString("response");
                            String Message = jsonObject.getString("Message");

                            if(response1.equals("Success")){
                                // On success the new currentBalance is stored in preferences and
                                // shown on the dashboard with a rupee sign in front.
                                preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString()).commit();
                                dashboardActivity.balance.setText("\u20B9 "+jsonObject.getString("currentBalance").toString());
                                try {

                                    ShowSnackbar(Message);
                                }catch (Exception e){

                                }
                                // After a successful update the dashboard that matches the user
                                // type is loaded, through the Dashboard held since onCreateView,
                                // also once the user has left. The back stack is cleared so Back
                                // does not reopen the edit form.
                                if(userType.contentEquals("Retailer")){
                                    dashboardActivity.load_fragment(new Dashboard_frag_retailer());
                                    dashboardActivity.clearBackstack();
                                }
                                else {
                                    dashboardActivity.load_fragment(new Dashboard_frag_other());
                                    dashboardActivity.clearBackstack();
                                }

                            }else if(response1.equals("Fail")){
                                try {
                                    ShowSnackbar(Message);
                                }catch (Exception e){

                                }
                            }
                        }catch (JSONException e){

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a failed request only the loader is dismissed; no message is shown.
                        loader.cancel();
                    }
                });
    }
    /**
     * Shows a message in a long Snackbar anchored to the Dashboard's cl view. The built-in text is
     * hidden and the custom snackbar_custom view is inserted at index 0 of the snackbar layout,
     * with the message centred in white. Used for validation errors and server messages alike.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboardActivity.cl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout= (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackbartv=(TextView)snackbarLayout.findViewById(R.id.snackbar_text);
        snackbartv.setVisibility(View.INVISIBLE);
        View snackbarView=LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom,null);
        ImageView imageView=(ImageView)snackbarView.findViewById(R.id.image);
        TextView tv=(TextView)snackbarView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackbarView,0);
        snackbar.show();
    }
    // The saved state id is used to preselect the state spinner (position = id - 1); the saved city id preselects the city spinner.

    private void GetProfileDetails(){

        // Sends userId and tokenNumber inside "Multi" to the GetProfileDetails endpoint, using the
        // same URL pattern and header as update_profile.
        JSONObject parent = new JSONObject();
        JSONObject child=new JSONObject();
        try {
            child.put("userId",userId);
            child.put("tokenNumber",tokenNumber);
            parent.put("Multi",child);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+ getString(R.string.server)+"/"+getString(R.string.folder)+"/"+ getString(R.string.GetProfileDetails))
                .addJSONObjectBody(parent)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The five lists are created together on the first reply and cleared on
                        // later ones, so the lists always start empty before parsing.
                        if (states == null && cities==null  && cityIds == null && cityNames == null && cityStateIds==null) {
                            states = new ArrayList<>();
                            cities=new ArrayList<>();
                            cityNames = new ArrayList<>();
                            cityStateIds = new ArrayList<>();
                            cityIds = new ArrayList<>();
                        } else {
                            states.clear();
                            cities.clear();
                            cityIds.clear();
                            cityStateIds.clear();
                            cityNames.clear();
                        }
                        try {
                            JSONObject multiObject = new JSONObject(response.toString());
                            JSONObject jsonObject = multiObject.getJSONObject("Multi");
                            String response1 = jsonObject.getString("response");
                            String Message = jsonObject.getString("Message");

                            if(response1.equals("Success")){
                                preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                        .putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                // Unlike update_profile, both balances are shown with two decimals
                                // here; e.g. "1500.5" displays as "1500.50".
                                dashboardActivity.balance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                dashboardActivity.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                savedStateId=jsonObject1.getString("stateId");
                                savedCityId=jsonObject1.getString("cityId");
                                firstNameEdit.setText(jsonObject1.getString("companyName").toString());
                                lastNameEdit.setText(jsonObject1.getString("lastName").toString());
                                addressEdit.setText(jsonObject1.getString("address").toString());
                                pinEdit.setText(jsonObject1.getString("pincode").toString());
                                emailEdit.setText(jsonObject1.getString("emailId").toString());
                                panEdit.setText(jsonObject1.getString("panNumber").toString());

                                // An alternate number of "0" leaves the mobile field empty, which
                                // the optional-mobile check on submit accepts.
                                if(!jsonObject1.getString("alternateNumber").toString().contentEquals("0")){
                                    mobileEdit.setText(jsonObject1.getString("alternateNumber").toString());
                                }

                                // States are added in reply order, so a state's spinner position
                                // is its index in this array.
                                JSONArray jsonArray=jsonObject.getJSONArray("state");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject2=jsonArray.getJSONObject(i);
                                    tempStateId=jsonObject2.getString("stateId");
                                    stateName=jsonObject2.getString("stateName");
                                    states.add(new State(tempStateId,stateName));
                                }
                                // Any exception in this block, including a non-numeric
                                // savedStateId, is swallowed; the city lists may then be left
                                // partly filled.
                                try{
                                    stateAdapter=new ArrayAdapter(getContext(),R.layout.support_simple_spinner_dropdown_item,states);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stateSpinner.setAdapter(stateAdapter);
                                    // Example: savedStateId "5" selects index 4, which is the
                                    // saved state only when the reply lists states in id order
                                    // starting at 1.
                                    stateSpinner.setSelection(Integer.parseInt(savedStateId)-1);

                                    // The city lists are filled after the state selection is
                                    // requested; the state listener reads them when the spinner
                                    // delivers its selection.
                                    JSONArray jsonArray1=jsonObject.getJSONArray("city");
                                    for(int i=0;i<jsonArray1.length();i++){
                                        JSONObject jsonObject2=jsonArray1.getJSONObject(i);
                                        tempCityId=jsonObject2.getString("cityId");
                                        tempCityName=jsonObject2.getString("cityName");
                                        tempCityStateId=jsonObject2.getString("stateId");
                                        cityIds.add(tempCityId);
                                        cityNames.add(tempCityName);
                                        cityStateIds.add(tempCityStateId);
                                    }
                                }catch (Exception e){

                                }
                            }else if(response1.equals("Fail")){
                                try{
                                    ShowSnackbar(Message);
                                }catch (Exception e){

                                }
                            }
                        }catch (JSONException e){

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                    }
                });
    }
    /**
     * Pairs a state id with its name; toString returns the name so the ArrayAdapter shows names
     * while the listener reads id.
     */
    class State {
        String id,name;

        public State(String id, String name) {
            this.id = id;
            this.name = name;
        }
        public String toString(){return name;}
    }
    /**
     * Same shape as State: the spinner shows the name and the city listener takes id for the
     * update request.
     */
    class City{
        String id,name;

        public City(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String toString(){return name;}
    }

}
