/*
 * Shows the first bus-ticket screen. It sets the dashboard heading and fills a date label with
 * today's date. A date picker lets the user choose today or a later travel date. The next icon
 * then opens bus_list with that date. The selectedDate field is set at creation and overwritten by
 * each pick, and the next-icon listener reads whatever it holds when tapped.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class bus extends Fragment{
    View rootView;
    TextView dateText;
    LinearLayout calendarLayout;
    ImageView nextIcon;
    /**
     * Text shown in dateText and handed to bus_list, in the "d MMM,EEE" form; for a Tuesday, 5
     * March it reads "5 Mar,Tue".
     */
    String selectedDate;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_first_page, container,false);

        dateText = (TextView) rootView.findViewById(R.id.calendar);
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.calIcon);
        nextIcon = (ImageView) rootView.findViewById(R.id.next);
        // The host activity must be a Dashboard, or this cast throws ClassCastException; its
        // heading is then retitled for this screen.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Bus Tickets");
        dashboard.heading.setTextSize(16);

        Date date=Calendar.getInstance().getTime();
        // This formatter uses the device's default locale, while updateFromDate uses Locale.US, so
        // month and day names can differ before and after the first pick.
        SimpleDateFormat simpleDateFormat1= new SimpleDateFormat("d MMM,EEE");//EEE for day name
        selectedDate = simpleDateFormat1.format(date.getTime());
        dateText.setText(selectedDate);

        // Starts at the current moment and keeps the last picked date, so the picker reopens on
        // that date and not on today.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date_from = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(myCalendar);
            }
        };

        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog d = new DatePickerDialog(getContext(), date_from,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The earliest date allowed is today, whatever date was picked last.
                d.getDatePicker().setMinDate(System.currentTimeMillis());
                d.show();
            }
        });

        nextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bus_list gets the chosen travel date as its "date" argument.
                bus_list bus_list_fragment = new bus_list();
                Bundle bundle = new Bundle();
                bundle.putString("date", selectedDate);
                bus_list_fragment.setArguments(bundle);
                Dashboard d = (Dashboard) getActivity();
                d.load_fragment(bus_list_fragment);
            }
        });
        return rootView;
    }

    /**
     * Rewrites selectedDate and the label with the same pattern as the initial text, so the next
     * icon always forwards the date last shown.
     */
    private void updateFromDate(Calendar cal_from) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM,EEE", Locale.US);
        selectedDate = dateFormat.format(cal_from.getTime());
        dateText.setText(selectedDate);
    }
}
