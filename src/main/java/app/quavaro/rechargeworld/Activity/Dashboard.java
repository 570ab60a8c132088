/*
 * Runs the signed-in user's main screen: a drawer menu whose items depend on the stored user type,
 * a balance header, and one frame where each menu item shows a fragment. onCreate reads the
 * session values from the "Mypreference" shared preferences and fills the header from the stored
 * balances. It then shows the menu items for "Retailer", "ApiUser" or any other type, and loads
 * that type's dashboard fragment. Tapping the balance header calls get_bal, which posts the user
 * id and token to the balance service and writes the returned balances to both the header and the
 * preferences. Menu screens are pushed onto the back stack with load_fragment, while dashboard
 * screens replace the frame without an entry; onBackPressed pops one entry at a time and sends the
 * task to the background when the stack is empty.
 */
package app.quavaro.rechargeworld.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.quavaro.rechargeworld.Classes.ReplaceFont;
import app.quavaro.rechargeworld.Login.Login;
import app.quavaro.rechargeworld.R;
import app.quavaro.rechargeworld.Utils.Utils;
import app.quavaro.rechargeworld.fragment.APIuser.Dashboard_frag_api;
import app.quavaro.rechargeworld.fragment.APIuser.operator_code;
import app.quavaro.rechargeworld.fragment.Retailer.Dashboard_frag_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.complaint_list_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.frag_recharge_history_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.operators_commission;
import app.quavaro.rechargeworld.fragment.common.account_report_;
import app.quavaro.rechargeworld.fragment.common.bank_details;
import app.quavaro.rechargeworld.fragment.common.change_password;
import app.quavaro.rechargeworld.fragment.common.commisionRate;
import app.quavaro.rechargeworld.fragment.common.contact_us;
import app.quavaro.rechargeworld.fragment.common.feedback;
import app.quavaro.rechargeworld.fragment.common.frag_sendpayment_request;
import app.quavaro.rechargeworld.fragment.common.update_profile;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;
import app.quavaro.rechargeworld.fragment.others.add_member;
import app.quavaro.rechargeworld.fragment.others.complain_other;
import app.quavaro.rechargeworld.fragment.others.frag_receivedpayment_request_other;
import app.quavaro.rechargeworld.fragment.others.frag_user_list;
import app.quavaro.rechargeworld.fragment.others.member_recharge_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and session values shared by onCreate, the click handlers and get_bal. The
 * session strings are read once in onCreate and get_bal does not update them; it updates the
 * preferences and the two header texts instead.
 */
public class Dashboard extends AppCompatActivity {
    public TextView heading,balance,ubalance;
    LinearLayout balanceValuesLayout;
    /**
     * Session values copied from preferences in onCreate. userType chooses both the menu items and
     * the dashboard fragment, and userId, tokenNumber and authKey make up each balance request.
     */
    String companyName,userType,utilityBalanceValue,currentBalance,authKey,userId,tokenNumber,parentId;
    TextView companyNameView;
    public DrawerLayout sidemenu;
    ProgressBar loader;
    LinearLayout homeLayout,memberRechargeReportLayout,  accountReportLayout,commissionRateLayout,operatorCodeLayout,bankDetailsLayout,feedbackLayout,contactUsLayout,
            sendPaymentRequestLayout,receivedPaymentRequestLayout,memberRegistrationLayout,
            memberListLayout,complaintOtherLayout,operatorsCommissionLayout,rechargeReportLayout,paymentRequestLayout,complaintListRetailerLayout,
            updateProfileLayout,changePasswordLayout,logoutLayout;
    RelativeLayout balanceLayout,drawerPanel,menuLayout;
    /**
     * ShowSnackbar attaches its snackbar to this view, and onCreate sets it before any balance
     * request can start.
     */
    public ConstraintLayout cl;
    /**
     * Opened in onCreate under the name "Mypreference". get_bal writes refreshed balances back
     * into it with commit, which saves them before returning.
     */
    SharedPreferences preferences;
    /**
     * Shows message in a long snackbar whose stock text is replaced by the snackbar_custom layout.
     * The built-in text view is made INVISIBLE rather than removed, and the inflated view is added
     * at index 0, so it sits before that hidden text inside the snackbar layout.
     */
    private void ShowSnackbar(String message)
    {
        Snackbar snackbar = Snackbar.make(cl,"", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent; it only becomes part of the snackbar when addView runs below.
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);

        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        // Only the left edge gets padding; the other three sides are set to zero.
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    // Fetches the current and utility balance for this user and token
    private void get_bal(){
        // Both ids are nested under one key, so the body has the shape
        // {"Multi":{"userId":…,"tokenNumber":…}}, the same wrapper key the reply handler looks
        // for.
        final JSONObject senddataobjj = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId",userId);
            Multi.put("tokenNumber",tokenNumber);
            senddataobjj.put("Multi",Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The address joins four string resources as http + server + "/" + folder + "/" +
        // GetBalance, and the stored authKey travels in the Authentication header.
        AndroidNetworking.post(getString( R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetBalance))
                .addJSONObjectBody(senddataobjj)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is hidden and the values are shown again on every reply,
                        // including ones without "Multi", and also in onError. A balance tap can
                        // therefore never leave the spinner running or the values hidden.
                        loader.setVisibility(View.GONE);
                        balanceValuesLayout.setVisibility(View.VISIBLE);
                        try {
                            if ( response.has("Multi") ) {
                                String resp,msg;


                                // Re-parses the reply text into a copy. obj2 is the inner "Multi"
                                // object that carries the status and the balances.
                                JSONObject obj1 = new JSONObject(response.toString());
                                JSONObject obj2 = obj1.getJSONObject("Multi");
                                // A response value other than "Success" or "Fail" leaves the
                                // header unchanged and shows nothing. A missing key throws
                                // JSONException, which the outer catch swallows; because the
                                // loader was already hidden at the top, the old values simply stay
                                // on screen.
                                resp = obj2.getString("response");
                                if(resp.equals("Success"))
                                {
                                    // The balances are saved before the texts are set, so the next
                                    // onCreate starts from these values rather than the ones
                                    // stored at login.
                                    preferences.edit().putString("currentBalance", obj2.getString("currentBalance").toString())
                                            .putString("utilityBalance",obj2.getString("utilityBalance").toString()).commit();

                                    // Formatted to two decimals. For example, a currentBalance of
                                    // "1250.5" parses to 1250.5 and shows as "1250.50".
                                    balance.setText(String.format("%.2f", Float.parseFloat(obj2.getString("currentBalance").toString())));
                                    ubalance.setText(String.format("%.2f", Float.parseFloat(obj2.getString("utilityBalance").toString())));
                                    balanceValuesLayout.setVisibility(View.VISIBLE);

                                }
                                else if(resp.equals("Fail")){
                                    // A "Fail" reply carries the server's text under "Message".
                                    // Any exception while building the snackbar is ignored, so the
                                    // reply handler still ends normally.
                                    msg = obj2.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    }catch (Exception e)
                                    {

                                    }

                                }
                            }

                        } catch (JSONException e) {
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        loader.setVisibility(View.GONE);
                        balanceValuesLayout.setVisibility(View.VISIBLE);
                    }

                });
    }


    /**
     * Popping the first entry inclusively removes every back-stack entry.
     * executePendingTransactions makes the pop finish before this returns. Pending transactions run
     * first as well, so the screen that load_fragment has just committed is on the back stack even
     * when Back had already emptied it. The back stack must be non-empty, or
     * getBackStackEntryAt(0) throws.
     */
    public void clearBackstack() {
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
        fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Replaces whatever is in the frame with no back-stack entry and no custom animation, so Back
     * cannot return to the screen it replaced. Each role's dashboard is loaded this way, both at
     * start-up and from the Home item.
     */
    public void load_firstfragment(Fragment fragment)
    {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        fm.beginTransaction().replace(R.id.frame,fragment).commit();
    }

    /**
     * Replaces the frame's content and records the transaction on the back stack, so onBackPressed
     * can undo it and bring the previous screen back. Every drawer item except Home and Logout
     * opens its screen this way.
     */
    public void load_fragment(Fragment fragment)
    {
        FragmentManager fm = getSupportFragmentManager();
        Utils.hideSoftKeyboard(this);
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit. A new screen slides in with
        // in_from_right while the old one leaves with out_from_left; on Back, the returning screen
        // uses nothing and the leaving one uses out_from_left.
        ft.setCustomAnimations(R.anim.in_from_right,R.anim.out_from_left,R.anim.nothing,R.anim.out_from_left);
        // With a null name, the entry can only be popped by its position in the stack, not by
        // name.
        ft.replace(R.id.frame, fragment).addToBackStack(null).commit();

    }
    /**
     * The drawer is closed on every Back press, so when the drawer is open a single press both
     * closes it and pops a screen if one is stacked. With an empty back stack the task goes to the
     * background instead of finishing, so the activity is not finished.
     */
    @Override
    public void onBackPressed()
    {
        sidemenu.closeDrawer(Gravity.START);
        if(getSupportFragmentManager().getBackStackEntryCount() > 0 )
        {
            getSupportFragmentManager().popBackStack();
        }

        else {
            // Passing true lets the task move even when Dashboard is not the root activity of its
            // task.
            this.moveTaskToBack(true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        // Called right after setContentView, this sets the slide animation used for entering this
        // activity.
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/Arial Narrow.ttf");
        sidemenu = (DrawerLayout) findViewById(R.id.drawer_layout);
        heading = (TextView) findViewById(R.id.heading);
        balance = (TextView) findViewById(R.id.balance);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_ll);
        ubalance = (TextView) findViewById(R.id.u_balance);
        homeLayout = (LinearLayout) findViewById(R.id.home_ll);
        balanceValuesLayout = (LinearLayout) findViewById(R.id.blnc);
        bankDetailsLayout = (LinearLayout) findViewById(R.id.bank_detail);
        contactUsLayout =(LinearLayout) findViewById(R.id.contactus);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback);
        operatorCodeLayout = (LinearLayout) findViewById(R.id.operator_code);
        accountReportLayout = (LinearLayout) findViewById(R.id.ll_accreport);
        memberRechargeReportLayout = (LinearLayout) findViewById(R.id.member_recharge_report);
        rechargeReportLayout = (LinearLayout) findViewById(R.id.recharge_report);
        paymentRequestLayout = (LinearLayout) findViewById(R.id.payment_req);
        commissionRateLayout = (LinearLayout) findViewById(R.id.commission_rate);
        complaintListRetailerLayout = (LinearLayout) findViewById(R.id.complain_list_ret);
        updateProfileLayout = (LinearLayout) findViewById(R.id.update_profile);
        changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
        logoutLayout = (LinearLayout) findViewById(R.id.logout);
        sendPaymentRequestLayout = (LinearLayout) findViewById(R.id.send_paymnt_request);
        receivedPaymentRequestLayout = (LinearLayout) findViewById(R.id.rcvd_payment_request);
        memberRegistrationLayout = (LinearLayout) findViewById(R.id.member_reg);
        memberListLayout = (LinearLayout) findViewById(R.id.member_list);
        complaintOtherLayout = (LinearLayout) findViewById(R.id.complaint_other);
        operatorsCommissionLayout = (LinearLayout) findViewById(R.id.operators_comm);
        drawerPanel = (RelativeLayout) findViewById(R.id.drawer);
        companyNameView = (TextView) findViewById(R.id.cname_tv);
        cl = (ConstraintLayout) findViewById(R.id.cl);
        loader = (ProgressBar) findViewById(R.id.loaderSmall);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_layout);
        // Every value below comes from the session saved under "Mypreference"; a missing key reads
        // as null.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        companyName = preferences.getString("companyName",null);
        currentBalance = preferences.getString("currentBalance",null);
        utilityBalanceValue = preferences.getString("utilityBalance",null);
        userType = preferences.getString("userType",null);
        authKey = preferences.getString("authoKey",null);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        parentId = preferences.getString("parentId",null);



        // The header label shows the user type string itself, for example "Retailer".
        companyNameView.setText(userType);

        // Both stored balances must be present and numeric before this activity starts, because
        // Float.parseFloat throws on null or on text that is not a number. For example, a stored
        // "75" is shown as "75.00".
        balance.setText(String.format("%.2f", Float.parseFloat(currentBalance)));
        ubalance.setText(String.format("%.2f", Float.parseFloat(utilityBalanceValue)));

        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old values are hidden while the refresh runs; get_bal shows them again when
                // the reply or the error comes.
                loader.setVisibility(View.VISIBLE);
                balanceValuesLayout.setVisibility(View.GONE);
                get_bal();
            }
        });


        // userType must not be null here, since contentEquals is called on it. "Retailer" and
        // "ApiUser" each get their own item set, and every other value gets the member-management
        // set. Items not made visible here keep whatever visibility the layout gives them.
        if(userType.contentEquals("Retailer")){
            accountReportLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            paymentRequestLayout.setVisibility(View.VISIBLE);
            operatorsCommissionLayout.setVisibility(View.VISIBLE);
            complaintListRetailerLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);

        }

        else if(userType.contentEquals("ApiUser")){
            accountReportLayout.setVisibility(View.VISIBLE);
            operatorsCommissionLayout.setVisibility(View.VISIBLE);
            rechargeReportLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            operatorCodeLayout.setVisibility(View.VISIBLE);
            complaintListRetailerLayout.setVisibility(View.VISIBLE);


        }
        else{
            accountReportLayout.setVisibility(View.VISIBLE);
            memberRechargeReportLayout.setVisibility(View.VISIBLE);
            sendPaymentRequestLayout.setVisibility(View.VISIBLE);
            receivedPaymentRequestLayout.setVisibility(View.VISIBLE);
            memberRegistrationLayout.setVisibility(View.VISIBLE);
            memberListLayout.setVisibility(View.VISIBLE);
            complaintOtherLayout.setVisibility(View.VISIBLE);
            updateProfileLayout.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);


        }

        // Logout and bank details are shown for every user type.
        logoutLayout.setVisibility(View.VISIBLE);
        bankDetailsLayout.setVisibility(View.VISIBLE);




        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sidemenu.openDrawer(Gravity.START);
            }
        });


        sidemenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
            @Override
            public void onDrawerOpened(View drawerView) {
            }
            @Override
            public void onDrawerClosed(View drawerView) {

            }
            @Override
            public void onDrawerStateChanged(int newState) {}
        });

        // The first screen follows the same three-way split as the menu. It is loaded with
        // load_firstfragment, so the back stack starts empty and Back from it moves the task to
        // the background.
        if(userType.contentEquals("Retailer")){
            load_firstfragment(new Dashboard_frag_retailer());
        }
        else if(userType.contentEquals("ApiUser")){
            load_firstfragment(new Dashboard_frag_api());
        }
        else { load_firstfragment(new Dashboard_frag_other());}

        // Home loads a new instance of the role's dashboard without pushing it onto the back
        // stack. Entries pushed earlier by load_fragment stay on the stack.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userType.contentEquals("Retailer")){
                    load_firstfragment(new Dashboard_frag_retailer());
                }
                else if(userType.contentEquals("ApiUser")){
                    load_firstfragment(new Dashboard_frag_api());
                }
                else { load_firstfragment(new Dashboard_frag_other());}
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        // Each item from here on opens a new instance of its screen with load_fragment and then
        // closes the drawer. Repeated taps therefore stack repeated entries, which Back pops one
        // by one.
        accountReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new account_report_());
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        memberRechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new member_recharge_report());
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        rechargeReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_recharge_history_retailer());
                sidemenu.closeDrawer(Gravity.START);

            }
        });

      contactUsLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              load_fragment(new contact_us());
              sidemenu.closeDrawer(Gravity.START);

          }
      });

      sendPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              load_fragment(new frag_sendpayment_request());
              sidemenu.closeDrawer(Gravity.START);

          }
      });

      // Opens the same fragment as sendPaymentRequestLayout; this is the item made visible for
      // Retailer.
      paymentRequestLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              load_fragment(new frag_sendpayment_request());
              sidemenu.closeDrawer(Gravity.START);

          }
      });

    commissionRateLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            load_fragment(new commisionRate());
            sidemenu.closeDrawer(Gravity.START);

        }
    });

    complaintListRetailerLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            load_fragment(new complaint_list_retailer());
            sidemenu.closeDrawer(Gravity.START);

        }
    });

    updateProfileLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            load_fragment(new update_profile());
            sidemenu.closeDrawer(Gravity.START);

        }
    });

    changePasswordLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            load_fragment(new change_password());
            sidemenu.closeDrawer(Gravity.START);

        }
    });

    feedbackLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            load_fragment(new feedback());
            sidemenu.closeDrawer(Gravity.START);

        }
    });

    logoutLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Writes the string "false" under the key "false" and leaves the other session keys,
            // such as userId and authKey, in place. finish then removes Dashboard, so Back from
            // Login does not return to it.
            preferences.edit().putString("false", "false").commit();
            Intent i = new Intent(Dashboard.this, Login.class);
            startActivity(i);
            finish();
            sidemenu.closeDrawer(Gravity.START);

        }
    });


        // Shown only for user types other than Retailer and ApiUser, like the member registration,
        // member list and complaint items below.
        receivedPaymentRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_receivedpayment_request_other());
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        memberRegistrationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new add_member());
                sidemenu.closeDrawer(Gravity.START);

            }
        });
        memberListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new frag_user_list());
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        complaintOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new complain_other());
                sidemenu.closeDrawer(Gravity.START);

            }
        });
        // operatorsCommissionLayout is made visible for Retailer and ApiUser only.
        operatorsCommissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new operators_commission());
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        // operatorCodeLayout is made visible for ApiUser only.
        operatorCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new operator_code());
                sidemenu.closeDrawer(Gravity.START);

            }
        });

        // bankDetailsLayout is shown for every user type, so all roles can reach this screen.
        bankDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load_fragment(new bank_details());
                sidemenu.closeDrawer(Gravity.START);

            }
        });


    }



}
