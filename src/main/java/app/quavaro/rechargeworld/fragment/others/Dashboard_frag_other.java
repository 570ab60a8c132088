/*
 * The home screen for this account type. It sets the activity heading to the app name and fills a
 * ViewFlipper with one white TextView per stored notice, each showing a formatted date followed by
 * a message. Four tiles open the revert, transfer report, send balance and user list screens
 * through Dashboard.load_fragment, each with a new fragment instance.
 */
package app.quavaro.rechargeworld.fragment.others;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Dashboard_frag_other extends Fragment{

    View rootView;
    ViewFlipper viewFlipper;
    RelativeLayout revertLayout, transferReportLayout, sendBalanceLayout, userListLayout;
    JSONArray holidayArray;
    SharedPreferences preferences;
    Dashboard dashboard;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_other_new, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewflipper);
        revertLayout=(RelativeLayout)rootView.findViewById(R.id.revert);
        transferReportLayout=(RelativeLayout)rootView.findViewById(R.id.transfer_report);
        sendBalanceLayout=(RelativeLayout)rootView.findViewById(R.id.send_balance);
        userListLayout=(RelativeLayout)rootView.findViewById(R.id.user_list);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        dashboard.heading.setTextSize(14);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        try {
            // "holiday_array" is expected to be a JSON array of objects with "dateTime" (epoch
            // seconds as a string) and "message". Until Login has saved one there are no notices.
            holidayArray = new JSONArray(preferences.getString("holiday_array","[]"));
            for(int i=0; i<holidayArray.length(); i++) {
                // Each flipper entry is the formatted date, a blank line, then the notice message.
                String dates =getDate(holidayArray.getJSONObject(i).getString("dateTime").toString())+"\n\n"+holidayArray.getJSONObject(i).getString("message").toString();
                SpannableString ss = new SpannableString(dates);
                // The first 11 characters are enlarged 1.7 times. "MMM-dd-yyyy" is 3+1+2+1+4 = 11
                // characters, so the span covers the month-day-year part and leaves the weekday at
                // normal size.
                ss.setSpan(new RelativeSizeSpan(1.7f), 0,11, 0);
                TextView tv = new TextView(getContext());
                tv.setTextColor(Color.WHITE);
                tv.setText(ss);
                tv.setTextSize(17);
                tv.setTypeface(Typeface.DEFAULT);
                viewFlipper.addView(tv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each tile creates a fresh fragment on every tap, so no screen state carries over between
        // visits.
        revertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revert_balance revert_balance=new revert_balance();
                ((Dashboard) getActivity()).load_fragment(revert_balance);
            }
        });
        transferReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_transfer_report transfer_report=new frag_transfer_report();
                ((Dashboard) getActivity()).load_fragment(transfer_report);
            }
        });
        sendBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Balance_transfer balance_transfer=new Balance_transfer();
                ((Dashboard) getActivity()).load_fragment(balance_transfer);
            }
        });
        userListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_user_list user_list=new frag_user_list();
                ((Dashboard) getActivity()).load_fragment(user_list);
            }
        });
        return rootView;
    }

    /**
     * Expects s to be a String of whole epoch seconds; any other CharSequence fails the cast. The
     * value is multiplied by 1000 to get milliseconds, so "90" becomes 90000 ms. The result has a
     * trailing space after the weekday.
     */
    public String getDate(CharSequence s) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong((String) s)*1000);
        String date = DateFormat.format("MMM-dd-yyyy, EEEE ", cal).toString();
        return date;
    }
}
