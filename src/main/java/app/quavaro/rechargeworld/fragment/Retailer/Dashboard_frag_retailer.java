/*
 * Shows the retailer home screen as a grid of service tiles inside the Dashboard activity.
 * Creating the view sets the activity heading, calls ReplaceFont, and writes "Recharge" into the
 * static frag_sendpayment_request.request_for. Each click builds a new fragment for that service
 * and passes it to Dashboard.load_fragment, which does the navigation. Several tiles share a
 * comingsoon screen, and the money transfer tile starts the remitter flow that the beneficiary
 * screens continue. The host must be a Dashboard, since both setup and every click cast
 * getActivity() to it.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.fragment.common.frag_sendpayment_request;

/**
 * Holds no state between views; all wiring happens in onCreateView and is repeated whenever the
 * view is recreated.
 */
public class Dashboard_frag_retailer extends Fragment {
    /**
     * Tile views are assigned once per onCreateView, and each receives exactly one click listener
     * below.
     */
    RelativeLayout prepaidLayout,postpaidLayout,dthLayout,dataCardLayout,gasLayout,electricityLayout,apsLayout,
            trainLayout,flightLayout,busLayout,hotelLayout,moneyTransferLayout,landlineLayout,insuranceLayout,waterLayout,
            panLayout;
    View rootView;
    Dashboard dashboard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment manager adds the
        // returned view to the container itself.
        rootView=inflater.inflate(R.layout.dashboard_frag_retailer,container,false);
        // The font replacement runs on every view creation, before any tile is looked up.
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");

        // Every id must exist in dashboard_frag_retailer; a missing one makes findViewById return
        // null, and the setOnClickListener call below then throws a NullPointerException.
        prepaidLayout=rootView.findViewById(R.id.prepaid);
        postpaidLayout=rootView.findViewById(R.id.postpaid);
        dataCardLayout=rootView.findViewById(R.id.data_card);
        dthLayout=rootView.findViewById(R.id.dth_);
        gasLayout=rootView.findViewById(R.id.gas);
        electricityLayout=rootView.findViewById(R.id.electricity);
        apsLayout=rootView.findViewById(R.id.aps);
        flightLayout=rootView.findViewById(R.id.flight);
        panLayout=rootView.findViewById(R.id.pan);
        hotelLayout=rootView.findViewById(R.id.hotel);
        busLayout=rootView.findViewById(R.id.bus);
        trainLayout=rootView.findViewById(R.id.train);
        landlineLayout=rootView.findViewById(R.id.landline);
        waterLayout=rootView.findViewById(R.id.water);
        insuranceLayout=rootView.findViewById(R.id.insurance);
        moneyTransferLayout=rootView.findViewById(R.id.moneytransfer);

        // Throws ClassCastException if this fragment is hosted by any activity other than
        // Dashboard, because heading is a field of that activity.
        dashboard=(Dashboard)getActivity();
        dashboard.heading.setText(getResources().getText(R.string.app_name));
        // setTextSize(float) is in scaled pixels; this screen uses 14 while the beneficiary
        // screens set 16.
        dashboard.heading.setTextSize(14.0f);

        // This static value is overwritten each time this view is built, so a payment request
        // screen opened later reads "Recharge" unless another screen has replaced it in the
        // meantime.
        frag_sendpayment_request.request_for= "Recharge";

        // Every click creates a new fragment instance, so no screen state carries over between
        // visits. The activity is read again at click time instead of through the dashboard field.
        prepaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepaid prepaid=new prepaid();
                ((Dashboard)getActivity()).load_fragment(prepaid);
            }
        });
        postpaidLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postpaid postpaid=new postpaid();
                ((Dashboard)getActivity()).load_fragment(postpaid);
            }
        });
        dataCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datacard datacard=new datacard();
                ((Dashboard)getActivity()).load_fragment(datacard);
            }
        });
        dthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dth dth=new dth();
                ((Dashboard)getActivity()).load_fragment(dth);
            }
        });
        gasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gasbill gasbill=new gasbill();
                ((Dashboard)getActivity()).load_fragment(gasbill);
            }
        });
        electricityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                electricity elec=new electricity();
                ((Dashboard)getActivity()).load_fragment(elec);
            }
        });
        // The aps, flight, pan, hotel, train, landline and insurance tiles all lead to the same
        // comingsoon placeholder.
        apsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comingsoon comingsoon=new comingsoon();
                ((Dashboard)getActivity()).load_fragment(comingsoon);
            }
        });
        flightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon comingsoon=new comingsoon();
                ((Dashboard)getActivity()).load_fragment(comingsoon);
            }
        });
        panLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon comingsoon=new comingsoon();
                ((Dashboard)getActivity()).load_fragment(comingsoon);
            }
        });
        hotelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon comingsoon=new comingsoon();
                ((Dashboard)getActivity()).load_fragment(comingsoon);
            }
        });
        // The bus tile opens its own bus fragment, unlike the flight, hotel and train tiles.
        busLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bus bus=new bus();
                ((Dashboard)getActivity()).load_fragment(bus);
            }
        });
        trainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon comingsoon=new comingsoon();
                ((Dashboard)getActivity()).load_fragment(comingsoon);
            }
        });
        landlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon comingsoon=new comingsoon();
                ((Dashboard)getActivity()).load_fragment(comingsoon);
            }
        });
        waterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                water water=new water();
                ((Dashboard)getActivity()).load_fragment(water);
            }
        });
        insuranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comingsoon comingsoon=new comingsoon();
                ((Dashboard)getActivity()).load_fragment(comingsoon);
            }
        });
        // Money transfer begins at remitter_number, whose static getmobile and Beneficiary_list
        // are later read by add_beneficiary and beneficiary_list.
        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remitter_number remitter_number=new remitter_number();
                ((Dashboard)getActivity()).load_fragment(remitter_number);
            }
        });





        // The listeners hold only the fragment, so each click resolves the current activity.
        return rootView;
    }
}
