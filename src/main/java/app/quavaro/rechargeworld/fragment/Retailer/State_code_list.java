/*
 * Lists zones inside the Browse_Plans activity by pairing two string-array resources by index into
 * maps with "zone_name" and "zone_code" keys. The list is handed to the state_code adapter. While
 * it is shown, the host's toolbar and linear_scroll are hidden.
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

import app.quavaro.rechargeworld.Activity.Browse_Plans;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.adapters.Retailer.state_code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class State_code_list extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    Browse_Plans browsePlans;
    /**
     * The list is created with the fragment instance and is not cleared in onCreateView, so every
     * view creation on the same instance appends another full set of rows.
     */
    ArrayList<HashMap<String,String>> zoneList=new ArrayList();
    List<String> zoneNames,zoneCodes;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.state_code,container,false);
        browsePlans=(Browse_Plans) getActivity();
        // Nothing in this fragment makes these views visible again.
        browsePlans.toolbar.setVisibility(View.GONE);
        browsePlans.linear_scroll.setVisibility(View.GONE);

        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/Arial Narrow.ttf");

        recyclerView=(RecyclerView) rootView.findViewById(R.id.rv);
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        zoneNames= Arrays.asList(getResources().getStringArray(R.array.Zone_name));
        zoneCodes=Arrays.asList(getResources().getStringArray(R.array.Zone_code));

        // The loop is bounded by the name array, so the code array must be at least as long. For
        // example, with 3 names and 2 codes, zoneCodes.get(2) throws IndexOutOfBoundsException.
        for (int I=0;I<zoneNames.size();I++){
            HashMap<String,String> zoneData=new HashMap<>();
            zoneData.put("zone_name",zoneNames.get(I));
            zoneData.put("zone_code",zoneCodes.get(I));
            zoneList.add(zoneData);
        }

        // The adapter receives the list of maps and reads each row by the two keys set above.
        state_code adapter=new state_code(getContext(),zoneList);
        recyclerView.setAdapter(adapter);


        return rootView;
    }
}
