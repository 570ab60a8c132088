/*
 * Fragment that only inflates the coming_soon layout and returns it as its view.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.quavaro.rechargeworld.R;

public class comingsoon extends Fragment  {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.coming_soon, container, false);

        return rootView;
    }

    /**
     * Holds the inflated view between calls.
     */
    View rootView;

}
