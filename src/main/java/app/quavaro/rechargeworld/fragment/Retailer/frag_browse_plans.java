package app.quavaro.rechargeworld.fragment.Retailer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.quavaro.rechargeworld.Activity.Browse_Plans;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.adapters.Retailer.browse_plans_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class frag_browse_plans extends Fragment {
    View rootView;
    Browse_Plans browsePlansActivity;
    LinearLayoutManager layoutManager;
    RecyclerView plansRecycler;
    RelativeLayout noDataLayout;
    /**
     * Owned by this fragment and rebuilt on each load from the activity's full Plans list.
     */
    ArrayList<HashMap<String, String>> plans = new ArrayList<HashMap<String, String>>();
    String plansType,rechargeType;

    //adapter for prepaid data
    private void runAdapter_prepaid(String planType) {
        //clear all previous data
        if(plans != null){
            plans.clear();
        }

        //get data on the basis of selected plan type
        for(int i=0;i<browsePlansActivity.Plans.size();i++){
            // Keeps only the plans whose recharge_short_description exactly matches this tab's
            // type.
            if(browsePlansActivity.Plans.get(i).get("recharge_short_description").contentEquals(planType)){
                plans.add(browsePlansActivity.Plans.get(i));
            }
        }
        //check if data is availble or not
        if(plans.size() == 0){
            //check if data is fetched from server or not
            if(browsePlansActivity.Plans.size() != 0){
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }


        // The "prepaid" flag tells the adapter which row style to use.
        browse_plans_adapter mAdapter = new browse_plans_adapter(getContext(), plans,"prepaid");
        plansRecycler.setAdapter(mAdapter);
    }
    //adapter dth
    private void runAdapter_dth(String planType) {
        //clear all previous data
        if(plans != null){
            plans.clear();
        }

        //get data on the basis of selected plan type
        for(int i=0;i<browsePlansActivity.Plans.size();i++){
            if(browsePlansActivity.Plans.get(i).get("recharge_short_description").contentEquals(planType)){
                plans.add(browsePlansActivity.Plans.get(i));
            }
        }

        //check if data is availble or not
        if(plans.size() == 0){
            //check if data is fetched from server or not
            if(browsePlansActivity.Plans.size() != 0){
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        browse_plans_adapter mAdapter = new browse_plans_adapter(getContext(), plans,"dth");
        plansRecycler.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate view
        rootView = inflater.inflate(R.layout.frag_browse_plans, container, false);

        //reference to parent activity
        browsePlansActivity = (Browse_Plans) getActivity();

        //change font style
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        //initialize view
        plansRecycler = (RecyclerView) rootView.findViewById(R.id.rv);
        noDataLayout= (RelativeLayout) rootView.findViewById(R.id.Nodata);

        //adapter layout recycler
        layoutManager = new LinearLayoutManager(getContext());
        plansRecycler.setLayoutManager(layoutManager);

        browsePlansActivity.toolbar.setVisibility(View.VISIBLE);
        browsePlansActivity.linear_scroll.setVisibility(View.VISIBLE);

        //get arguments passed to this fragment
        plansType = getArguments().getString("type");
        rechargeType= getArguments().getString("rtype");


        //if prepaid plan data shown,if dth plan shown then diff adapter
        if(rechargeType.contentEquals("prepaid")){
            runAdapter_prepaid(plansType);
        }else{
            runAdapter_dth(plansType);
        }
        return rootView;
    }
}
