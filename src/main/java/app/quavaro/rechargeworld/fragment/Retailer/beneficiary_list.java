/*
 * Shows the beneficiaries held in the static remitter_number.Beneficiary_list through
 * beneficiary_list_adapter, and sets the Dashboard heading. The list must already be filled, for
 * example by add_beneficiary.getbeneficiarylist, before this view is built. The add button opens
 * add_beneficiary, whose success path loads a new instance of this screen.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.adapters.Retailer.beneficiary_list_adapter;

public class beneficiary_list extends Fragment {
    View rootView;
    /**
     * These static fields are overwritten on every view creation, so they refer to the most
     * recently created instance and can be read from other classes without a reference to this
     * fragment.
     */
    public static RelativeLayout rl;
    public static Dashboard dashboard;
    RecyclerView recyclerView;
    CustomLoader loader;
    LinearLayoutManager layoutManager;
    ImageView addRequestButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.beneficiary_list, container, false);
        rl = (RelativeLayout) rootView.findViewById(R.id.rl);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        addRequestButton = (ImageView) rootView.findViewById(R.id.add_request);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Beneficiary List");
        dashboard.heading.setTextSize(16.0f);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is attached only when the list has entries; with an empty list the
        // RecyclerView has no adapter and shows nothing.
        if (remitter_number.Beneficiary_list.size() > 0) {
            runAdapter();
        }

        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_beneficiary add_beneficiary=new add_beneficiary();
                ((Dashboard)getActivity()).load_fragment(add_beneficiary);
            }
        });



        return rootView;
    }
    /**
     * The adapter is built over the shared static list and replaces any adapter set before.
     */
    private void runAdapter() {
        beneficiary_list_adapter adapter = new beneficiary_list_adapter(getContext(), remitter_number.Beneficiary_list);
        recyclerView.setAdapter(adapter);
    }
}
