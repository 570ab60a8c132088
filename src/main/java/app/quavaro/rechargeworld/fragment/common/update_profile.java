/*
 * Shows and edits the signed-in user's profile inside the Dashboard activity. On creation it reads
 * the user's id, token, auth key and type from shared preferences, then posts to the profile
 * endpoint. The response fills the form and the state spinner, and keeps the full city list in
 * memory. Picking a state rebuilds the city spinner from that list, and the two spinner listeners
 * record the chosen ids that update_profile sends. Submit checks each field in a fixed order and
 * posts the update only if every check passes; on success it loads a dashboard fragment chosen by
 * user type.
 */
package app.quavaro.rechargeworld.fragment.common;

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
import app.quavaro.rechargeworld.fragment.Retailer.Dashboard_frag_retailer;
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
    /**
     * City id from the loaded profile; the state listener compares each matching city against it
     * to choose the initial city.
     */
    String profileCityId;
    /**
     * Every state from the last profile response, in server order; it backs the state spinner's
     * adapter.
     */
    List<State> states;
    /**
     * Cities of the state now selected, rebuilt on every state selection and shown by the city
     * spinner.
     */
    List<City> cities;
    /**
     * Three parallel lists over every city in the response: index i in each describes the same
     * city, so all three must be appended together.
     */
    List<String> cityIds, cityNames, cityStateIds;

    ArrayAdapter stateAdapter, cityAdapter;

    EditText fname, lname, adr, pinNo, alternateNo, emailField, panNo;
    String firstName, lastName, alternateNumber, address, pin, panNumber;
    String emailAddress;
    Spinner state, city;
    Button submit;

    SharedPreferences preferences;
    String userId, token, authKey, userType;
    CustomLoader customLoader;
    String emailPattern;
    /**
     * Scratch values for the state listener: cityCount counts matching cities, and selectedCity
     * holds the 1-based count at which the profile's city appeared. Both are reset after each use.
     */
    int cityCount = 0, selectedCity;
    String stateId, stateName, cityId, cityName, cityStateId;
    /**
     * selectedStateId and selectedCityId are written only by the spinner listeners and sent by
     * update_profile; profileStateId comes from the server.
     */
    String profileStateId, selectedStateId, selectedCityId;

    Dashboard dashboard;
    RelativeLayout rl;
    LinearLayout ll;

    /**
     * Builds a {"Multi": {userId, tokenNumber}} body and posts it with the auth key header; the
     * caller shows customLoader first, and both callbacks cancel it.
     */
    private void GetProfileDetails() {
        final JSONObject datawraper = new JSONObject();
        final JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("tokenNumber", token);
            datawraper.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posting parameters to the URL
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetProfileDetails))
                .addJSONObjectBody(datawraper)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        customLoader.cancel();
                        // The five lists are created on the first response and cleared on later
                        // ones, so a reload does not append duplicate states or cities.
                        if (states == null && cities == null && cityIds == null && cityNames == null && cityStateIds == null) {
                            states = new ArrayList<>();
                            cities = new ArrayList<>();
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
                            JSONObject multi = new JSONObject(response.toString());
                            JSONObject jsonObject1 = multi.getJSONObject("Multi");
                            String res_value = jsonObject1.getString("response");
                            String mess_value = jsonObject1.getString("Message");
                            if (res_value.equals("Success")) {
                                // Stores both balances in preferences synchronously with commit,
                                // then shows them on the dashboard.
                                preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance").toString()).putString("utilityBalance", jsonObject1.getString("utilityBalance").toString()).commit();
                                // Formats to two decimals: a currentBalance of "1234.5" is shown
                                // as "1234.50". A non-numeric value throws here, outside the
                                // JSONException catch.
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));
                                JSONObject userdata = jsonObject1.getJSONObject("data");
                                profileStateId = userdata.getString("stateId");
                                profileCityId = userdata.getString("cityId");
                                fname.setText(userdata.getString("companyName").toString());
                                lname.setText(userdata.getString("lastName").toString());
                                adr.setText(userdata.getString("address").toString());
                                pinNo.setText(userdata.getString("pincode").toString());
                                emailField.setText(userdata.getString("emailId").toString());
                                panNo.setText(userdata.getString("panNumber").toString());
                                // An alternate number of "0" is treated as absent, so the field
                                // stays empty rather than showing 0.
                                if(!userdata.getString("alternateNumber").toString().contentEquals("0"))
                                    alternateNo.setText(userdata.getString("alternateNumber").toString());
                                JSONArray stateData = jsonObject1.getJSONArray("state");

                                for (int i = 0; i < stateData.length(); i++) {
                                    JSONObject state_obj = stateData.getJSONObject(i);
                                    stateId = state_obj.getString("stateId");
                                    stateName = state_obj.getString("stateName");

                                    states.add(new State(stateId, stateName));
                                }
                                try {
                                    // State's toString returns its name, so the spinner shows
                                    // names while the items keep their ids.
                                    stateAdapter = new ArrayAdapter<State>(getContext(), R.layout.support_simple_spinner_dropdown_item, states);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    state.setAdapter(stateAdapter);
                                    // The position is taken as the state id minus one; for
                                    // example, stateId "5" selects the fifth state in the list.
                                    state.setSelection(Integer.parseInt(profileStateId) - 1);

                                    // The city arrays are filled after the state adapter is set;
                                    // the state listener reads these lists to build the city
                                    // spinner.
                                    JSONArray cityData = jsonObject1.getJSONArray("city");
                                    for (int i = 0; i < cityData.length(); i++) {
                                        JSONObject city_obj = cityData.getJSONObject(i);
                                        cityId = city_obj.getString("cityId");
                                        cityName = city_obj.getString("cityName");
                                        cityStateId = city_obj.getString("stateId");

                                        cityIds.add(cityId);
                                        cityNames.add(cityName);
                                        cityStateIds.add(cityStateId);
                                    }

                                } catch (Exception e) {

                                }
                            } else {
                                // Only "Fail" shows the server message; any other response value
                                // is ignored without feedback.
                                if (res_value.equals("Fail")) {
                                    try {
                                        ShowSnackbar(mess_value);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        customLoader.cancel();
                    }
                });

    }

    /**
     * Hides the snackbar's own text and inserts the custom layout at index 0 with the message
     * centred in white. It is anchored to the dashboard's cl view, so the fragment must be
     * attached to a Dashboard.
     */
    private void ShowSnackbar(String message) {
        Snackbar snack = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snack.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView tv1 = (TextView) snackView.findViewById(R.id.tv);
        tv1.setText(message);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snack.show();
    }

    /**
     * Sends the values that the submit handler copied from the form, plus the state and city ids
     * recorded by the spinner listeners; it must only be called after those fields are set.
     */
    private void update_profile() {
        final JSONObject datawraper = new JSONObject();
        final JSONObject jsonObject1 = new JSONObject();

        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("companyName", firstName);
            jsonObject1.put("lastName", lastName);
            jsonObject1.put("emailId", emailAddress);
            jsonObject1.put("alternateNumber", alternateNumber);
            jsonObject1.put("pincode", pin);
            jsonObject1.put("panNumber", panNumber);
            jsonObject1.put("address", address);
            jsonObject1.put("stateId", selectedStateId);
            jsonObject1.put("cityId", selectedCityId);
            jsonObject1.put("tokenNumber", token);
            datawraper.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posting parameters to the URL
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UpdateProfile))
                .addJSONObjectBody(datawraper)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        customLoader.cancel();
                        try {
                            JSONObject multi = new JSONObject(response.toString());
                            JSONObject jsonObject1 = multi.getJSONObject("Multi");
                            String res_value = jsonObject1.getString("response");
                            String mess_value = jsonObject1.getString("Message");
                            if (res_value.equals("Success")) {
                                // Only currentBalance is saved and shown here, prefixed with ₹ and
                                // without the two-decimal formatting used on load.
                                preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance").toString()).commit();
                                dashboard.balance.setText("₹ " + jsonObject1.getString("currentBalance").toString());
                                try {
                                    ShowSnackbar(mess_value);
                                } catch (Exception e) {
                                }
                                // Retailers return to the retailer dashboard and every other user
                                // type to the general one; clearBackstack is called after either
                                // load.
                                if(userType.contentEquals("Retailer")){
                                    dashboard.load_fragment(new Dashboard_frag_retailer());
                                    dashboard.clearBackstack();
                                }else{
                                    dashboard.load_fragment(new Dashboard_frag_other());
                                    dashboard.clearBackstack();
                                }
                            } else {
                                if (res_value.equals("Fail")) {
                                    try {
                                        ShowSnackbar(mess_value);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        customLoader.cancel();
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and keeps references to its views, which the network callbacks later
        // fill and read.
        rootView = inflater.inflate(R.layout.edit_profile, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(),
                "SERIF", "fonts/sansserif.ttf");

        fname = (EditText) rootView.findViewById(R.id.fname);
        lname = (EditText) rootView.findViewById(R.id.lname);
        alternateNo = (EditText) rootView.findViewById(R.id.mobile);
        adr = (EditText) rootView.findViewById(R.id.address);
        pinNo = (EditText) rootView.findViewById(R.id.pin);
        submit = (Button) rootView.findViewById(R.id.submit);
        customLoader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        state = (Spinner) rootView.findViewById(R.id.state);
        city = (Spinner) rootView.findViewById(R.id.city);

        emailField = (EditText) rootView.findViewById(R.id.mail_id);
        rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        ll = (LinearLayout) rootView.findViewById(R.id.ll);
        panNo = (EditText) rootView.findViewById(R.id.pan);

        // The domain is one or more dot-separated parts of letters, digits and hyphens.
        emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

        // Casting the host to Dashboard ties this fragment to that activity; heading, balance and
        // cl are all reached through it.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16f);
        // Reads the session values written elsewhere under "Mypreference"; a missing key yields
        // null, which is sent as-is in the request bodies.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        token = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        // The loader is shown only when a request is actually made, and it is cancelled in both
        // callbacks of GetProfileDetails.
        if (Utils.isNetworkConnectedAvail(getContext()) == true) {
            customLoader.show();
            GetProfileDetails();
        } else
            ShowSnackbar("No Internet Connection.");
        // Touching the container hides the keyboard; returning true consumes the touch event.
        ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        // Runs whenever a state is chosen, including the selection made after the profile loads.
        // It rebuilds the city spinner for that state and records the state id for the update.
        state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items are State objects, so the cast matches what GetProfileDetails put in the
                // adapter.
                State s = (State) parent.getItemAtPosition(position);
                selectedStateId = s.stateId;

                // cities may still be null when this runs before any profile response has arrived.
                if (cities == null) {
                    cities = new ArrayList<>();
                }else
                cities.clear();

                // Collect the cities of the chosen state and remember the position of the profile's city
                for (int i = 0; i < cityStateIds.size(); i++) {
                    // For example, if the profile city is the third city matching this state,
                    // selectedCity becomes 3 and the spinner later selects position 2.
                    if (cityStateIds.get(i).contentEquals(s.stateId)) {
                        String cityId = cityIds.get(i);
                        String cityName = cityNames.get(i);
                        cities.add(new City(cityId, cityName));
                        cityCount++;
                        if(cityId.contentEquals(profileCityId)){
                            selectedCity = cityCount;
                        }
                    }

                }
                //Force to update size. The size may vary dynamically.
                cityAdapter = new ArrayAdapter<City>(getContext(), R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                city.setAdapter(cityAdapter);
              city.setSelection(selectedCity-1);
                // With no match selectedCity is 0 and both calls ask for position -1, which the
                // spinner ignores: it keeps the first city that setAdapter selected and reports it.
                if(selectedCity <= cities.size())
                    city.setSelection(selectedCity-1);
                // These values are fields, so they must be reset here; otherwise the next state's
                // count would continue from this one and point past its list.
                cityCount = 0;
                selectedCity = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Records the id behind the chosen city; this is the only place that sets selectedCityId.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                City c = (City) parent.getItemAtPosition(position);
                selectedCityId = c.cityId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Copies every field into member strings, then runs the checks in order. The first failing
        // check shows its message and stops, and the update is posted only when all of them pass.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                alternateNumber = alternateNo.getText().toString();
                firstName = fname.getText().toString();
                lastName = lname.getText().toString();
                address = adr.getText().toString();
                pin = pinNo.getText().toString();
                emailAddress = emailField.getText().toString();
                panNumber = panNo.getText().toString();

                if (firstName.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if (lastName.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                } else if (alternateNumber.length() != 0 && alternateNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (panNumber.length() == 0) {
                    ShowSnackbar("Please enter PAN number");
                } else if (panNumber.length()!= 0 && panNumber.length() < 10) {
                    ShowSnackbar("Please enter a valid PAN number");
                } else if (emailAddress.length() == 0) {
                    ShowSnackbar("Please enter your email address.");
                } else if (!emailAddress.matches(emailPattern)) {
                    ShowSnackbar("Invalid email address.");
                    customLoader.cancel();
                } else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pin.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pin.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else {
                    // Connectivity is rechecked at submit time, since it may have changed since
                    // the profile loaded.
                    if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                        customLoader.show();
                        update_profile();
                    } else
                        ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }

    /**
     * A spinner item pairing a city id with its display name; toString returns the name so
     * ArrayAdapter shows it.
     */
    class City {
        String cityId;
        String cityName;

        public City(String id, String name) {
            this.cityId = id;
            this.cityName = name;
        }

        @Override
        public String toString() {
            return cityName;
        }
    }

    /**
     * A spinner item pairing a state id with its display name; the state listener reads stateId to
     * filter cities, and toString supplies the shown text.
     */
    class State {
        String stateId;
        String stateName;

        public State(String id, String name) {
            this.stateId = id;
            this.stateName = name;
        }

        @Override
        public String toString() {
            return stateName;
        }
    }
}
