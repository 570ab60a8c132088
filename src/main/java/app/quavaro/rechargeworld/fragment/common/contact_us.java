/*
 * A static contact screen: inflates the contactus_new layout, swaps the default serif font, and
 * sets the host activity's heading to "Contact Us" at size 16.
 */
package app.quavaro.rechargeworld.fragment.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;

public class contact_us extends Fragment {

    View rootView;

    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contactus_new, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");
        // The cast requires a Dashboard host; any other activity throws ClassCastException here.
        dashboard= (Dashboard) getActivity();
        dashboard.heading.setText("Contact Us");
        dashboard.heading.setTextSize(16);

        return rootView;
    }
}
