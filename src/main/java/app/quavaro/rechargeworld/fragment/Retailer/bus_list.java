/*
 * Shows a list screen with a RecyclerView filled by a bus_list_adapter, and a filter icon that
 * opens a full-screen translucent dialog. onCreateView inflates the layout, reads the stored user
 * id, token and key from the "Mypreference" store, and gives the list a vertical
 * LinearLayoutManager before attaching the adapter. It then wires the filter icon to show the
 * dialog and the dialog's rl layout to dismiss it. The nested AlertDialog keeps its views in
 * static fields, so every instance shares one rl reference, which the most recently built dialog
 * sets.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Classes.CustomLoader;
import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.adapters.Retailer.bus_list_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class bus_list extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    LinearLayoutManager layoutManager;
    CustomLoader loader;
    ImageView filterButton;
    private boolean loading = true;
    Parcelable recyclerState;
    private AlertDialog dialog;
    SharedPreferences preferences;
    String userId;
    String tokenNumber;
    String authKey;
    Dashboard dashboard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_list,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF", "fonts/Arial Narrow.ttf");
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        filterButton = (ImageView)rootView.findViewById(R.id.filter);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        // The dialog is built here, before the listener at the end of this method, because its
        // constructor is what assigns the static rl that the listener is attached to.
        dialog = new AlertDialog(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        // Each getString returns null when its key has never been stored, so these fields can be
        // null on a fresh install.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        runAdapter();
        filterButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                dialog.show();
                                            }
                                        });
        // rl is static, so this reaches the field through the instance. A tap anywhere on that
        // layout closes the filter dialog.
        dialog.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });




        return rootView;


    }
    /**
     * Builds a Snackbar with empty text and hides its built-in text view. It then inflates
     * snackbar_custom, shows msg there, centred and in white, and places that view in front of the
     * snackbar's own content.
     */
    private void ShowSnackbar(String msg){
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView)
                snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10,0,0,0);
        // Index 0 puts the custom view before the snackbar's existing children, so it is drawn as
        // the first entry of the layout.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * A Dialog whose content is the filter_dialog layout. Its view fields are static, so they are
     * shared by all instances and keep the views of the last dialog constructed.
     */
    public static class AlertDialog extends Dialog {
        public static Button ok;
        public static TextView heading;
        public static Button cancel;
        public static RelativeLayout rl;
        public static EditText otp;



        public AlertDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            // The content view must be set before findViewById, because the lookup below searches
            // this layout.
            setContentView(R.layout.filter_dialog);
            rl = (RelativeLayout)findViewById(R.id.rl);


        }
    }
    /**
     * Creates a new adapter on each call and attaches it, then hands recyclerState to the layout
     * manager so a saved scroll position, if any, is applied to the new adapter.
     */
    private void runAdapter() {
        bus_list_adapter adapter = new bus_list_adapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
    }
}
