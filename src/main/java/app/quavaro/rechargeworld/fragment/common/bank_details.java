package app.quavaro.rechargeworld.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.adapters.common.bank_detail_adapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen that shows the user's bank details from bankDetailsList and reads the stored credentials
 * at creation.
 */
public class bank_details extends Fragment {

    View rootView;

    RelativeLayout rlLayout;

    String uid, tokenNumber, auth;

    SharedPreferences preferences;

    CustomLoader loader;

    RecyclerView recyclerView;

    RelativeLayout noDataLayout;

    Dashboard dashboard;

    ArrayList<HashMap<String, String>> bankDetailsList = new ArrayList<>();

    /**
     * Custom snackbar: the stock text is hidden and the custom layout is inserted at index 0.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Get snackbar layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView text = layout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = snackView.findViewById(R.id.image);

        // Set message
        TextView textViewMessage = snackView.findViewById(R.id.tv);
        textViewMessage.setText(msg);
        textViewMessage.setGravity(Gravity.CENTER);
        textViewMessage.setTextColor(Color.WHITE);

        // Set Padding for Snackbar
        layout.setPadding(10, 0, 0, 0);

        // Add the view at index position to snackbar layout
        layout.addView(snackView, 0);

        snackbar.show();
    }

    /**
     * Builds a new adapter over the same list on each call. Changes to bankDetailsList appear only
     * after this is called again.
     */
    private void runAdapter() {
        bank_detail_adapter adapter = new bank_detail_adapter(getContext(), bankDetailsList);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_details, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        recyclerView = rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rlLayout = rootView.findViewById(R.id.rl);
        noDataLayout = rootView.findViewById(R.id.Nodata);

        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Bank Details");
        dashboard.heading.setTextSize(16);


        preferences = getContext().getSharedPreferences("Mypreference",
                Context.MODE_PRIVATE);

        // A missing key leaves the field null, because null is the default passed to getString.
        uid = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        auth = preferences.getString("authoKey", null);

        return rootView;
    }
}
