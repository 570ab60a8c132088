/*
 * Sets the Dashboard heading to the app name and fills the layout's ViewFlipper with one white
 * TextView per notice stored in the "holiday_array" preference. Each page shows the notice date
 * from getDate, enlarged, then a blank line and the message.
 */
package app.quavaro.rechargeworld.fragment.APIuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_api extends Fragment {
    View view;
    Dashboard dashboard;
    JSONArray holidays;
    SharedPreferences preferences;
    ViewFlipper flipper;
    /**
     * Turns Unix seconds held as a String into "MMM-dd-yyyy, EEEE " text, keeping the trailing
     * space. For example, "0" in a UTC zone with English names gives "Jan-01-1970, Thursday ".
     */
    public String getDate(CharSequence time) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong((String) time) * 1000);
        String date = DateFormat.format("MMM-dd-yyyy, EEEE ", calendar).toString();
        return date;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard_other_api, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
       flipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(14);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // Notices come from the "holiday_array" preference, and each needs a dateTime in Unix
            // seconds and a message. A JSONException stops the loop but keeps the pages already
            // added. Until Login has saved one there are no notices.
            holidays = new JSONArray(preferences.getString("holiday_array", "[]"));
            for(int i =0; i< holidays.length(); i++){
                String combined_msg = getDate(holidays.getJSONObject(i).getString("dateTime").toString())+"\n\n"+holidays.getJSONObject(i).getString("message").toString();
                SpannableString spanText = new SpannableString(combined_msg);
                // Characters 0 to 11 are the "MMM-dd-yyyy" part when the month is three letters,
                // as in "Jan-01-1970", so only the date is scaled 1.7 times and the weekday and
                // message keep the 17sp size.
                spanText.setSpan(new RelativeSizeSpan(1.7f), 0, 11, 0); // set size
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setText(spanText);
                tv.setTextSize(17.0f);
                tv.setTypeface(Typeface.DEFAULT);
                // Pages are added in array order, so the flipper starts on the first notice.
                flipper.addView(tv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
