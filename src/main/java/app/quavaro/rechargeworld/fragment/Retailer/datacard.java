/*
 * Fragment for the data card recharge screen. It inflates fragment_datacard, applies the serif
 * font replacement and sets the Dashboard heading.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;

public class datacard extends Fragment {

    View rootView;
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_datacard,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");
        // The host activity is assumed to be a Dashboard. The cast fails for any other activity,
        // and the heading could not be set.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Datacard Recharge");
        // Sets the heading to 16, the size the other retailer screens use.
        dashboard.heading.setTextSize(16);
        return rootView;

    }
}
