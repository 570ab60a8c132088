/*
 * Exercises the Dashboard's side-menu reports and request screens: recharge history with its tabs,
 * search, paging and pull to refresh; complaints; the ledger; payment requests for a Retailer and
 * an API user; commission rates, operator-wise commission and operator codes. Each test logs in,
 * opens a screen from the menu and waits for its fragment class with inherited helpers, then
 * checks row texts, snackbars and the backend's stored records. Many tests also go offline, stop
 * or restart the backend, or leave a screen before its reply, and then require the Dashboard to
 * stay usable. The local helpers at the end produce gestures Robolectric does not run by itself:
 * scrolling a list to its end, confirming a date picker, and a pull to refresh whose settle
 * animation is ended by reflection.
 */
package app.quavaro.rechargeworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Calendar;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.fragment.APIuser.operator_code;
import app.quavaro.rechargeworld.fragment.Retailer.complain_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.complaint_list_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.frag_recharge_history_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.operators_commission;
import app.quavaro.rechargeworld.fragment.common.Add_request;
import app.quavaro.rechargeworld.fragment.common.account_report_;
import app.quavaro.rechargeworld.fragment.common.commisionRate;
import app.quavaro.rechargeworld.fragment.common.contact_us;
import app.quavaro.rechargeworld.fragment.common.frag_sendpayment_request;
import app.quavaro.rechargeworld.fragment.common.new_paymentrequest;
import app.quavaro.rechargeworld.fragment.others.Balance_transfer;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;

/** Reports and requests from the side menu: recharge history, complaints, ledger, payment requests, commission. */
public class ReportsTest extends ScreenJobTest {

    /** Job 1, opened first in a fresh app: each recharge once, newest first. */
    @Test
    public void rechargeHistoryListsNewestFirstKeepsUtilityApartFindsANumberAndReloadsOnPull() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        // The default tab holds the three mobile and DTH recharges; the utility recharge is kept
        // out of it.
        assertEquals(3, rows(dashboard));
        // Row 0 is the newest recharge, a failed Jio one. startsWith allows fields after the ones
        // checked, and the row text is also the failure message.
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("9876543210 ₹149.00 Jio Failure"));
        assertTrue(row(dashboard, 1), row(dashboard, 1).startsWith("1012345678 ₹349.00 Tata Play Success"));
        assertTrue(row(dashboard, 2), row(dashboard, 2).startsWith("9812345678 ₹299.00 Airtel Success"));

        tap(dashboard, R.id.utility);
        await(dashboard, frag_recharge_history_retailer.class);
        assertEquals(1, rows(dashboard));
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("100200299 ₹1200.00 ELECTRICITY Success"));
        // Utility rows hide their Complain button.
        assertEquals(View.GONE, rowView(dashboard, 0).findViewById(R.id.Btn).getVisibility());

        tap(dashboard, R.id.defaulttab);
        await(dashboard, frag_recharge_history_retailer.class);
        // A full ten-digit number, which matches a single recharge.
        enter(dashboard, R.id.searchview, "9812345678");
        tap(dashboard, R.id.search_icon);
        await(dashboard, frag_recharge_history_retailer.class);
        assertEquals(1, rows(dashboard));
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("9812345678 ₹299.00 Airtel"));

        // The pull reloads the unfiltered list, and the search box is cleared.
        pullDown(dashboard);
        await(dashboard, frag_recharge_history_retailer.class);
        assertEquals(3, rows(dashboard));
        assertEquals("", text(dashboard, R.id.searchview));
    }

    /** Scrolling to the end asks for the next page again after a search and after a page that failed. */
    @Test
    public void historyPagesOnScrollAfterASearchAndAfterAFailedPage() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        // A search replaces the list and the default tab is then chosen again, so paging must
        // still work after a search.
        enter(dashboard, R.id.searchview, "9812345678");
        tap(dashboard, R.id.search_icon);
        await(dashboard, frag_recharge_history_retailer.class);
        tap(dashboard, R.id.defaulttab);
        await(dashboard, frag_recharge_history_retailer.class);
        // The bottom spinner showing is taken as proof that a page was requested.
        assertTrue(scrollAsksForNextPage(dashboard));
        await(dashboard, frag_recharge_history_retailer.class);

        // With the backend stopped, the page request fails, but it must still be sent.
        backend.stop();
        assertTrue(scrollAsksForNextPage(dashboard));
        await(dashboard, frag_recharge_history_retailer.class);
        startBackend();
        // The restarted backend knows no session and refuses the page; what counts is that it is asked for.
        assertTrue(scrollAsksForNextPage(dashboard));
        await(dashboard, frag_recharge_history_retailer.class);
        // Three rows remain, so neither the failed page nor the refused page added or removed
        // rows.
        assertEquals(3, rows(dashboard));
    }

    /** Job 2: a history row's Complain button, then the complaint list. */
    @Test
    public void complaintAboutARechargeIsThenInTheComplaintList() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        // Row 0 is the failed Jio recharge, whose id the backend stores as 5003.
        rowView(dashboard, 0).findViewById(R.id.Btn).performClick();
        await(dashboard, complain_retailer.class);
        enter(dashboard, R.id.complain, "Failed, but the amount was taken.");
        tap(dashboard, R.id.submit);
        await(dashboard, frag_recharge_history_retailer.class);
        // Id 1, because this is the backend's first complaint.
        assertEquals("Your complaint has been registered. Complaint id 1.", snackbar(dashboard));
        JSONObject complaint = backend.complaints().get(0);
        assertEquals("5003", complaint.getString("rechargeId"));
        assertEquals("Failed, but the amount was taken.", complaint.getString("complain"));

        click(dashboard, R.id.complain_list_ret);
        await(dashboard, complaint_list_retailer.class);
        assertEquals(1, rows(dashboard));
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("Complaint: Failed, but the amount was taken."));
        // A new complaint is listed as Pending.
        assertTrue(row(dashboard, 0), row(dashboard, 0).contains("Status: Pending"));
    }

    /** A complaint sent offline says so and leaves the form usable; one left before its reply is kept and the history shown. */
    @Test
    public void complaintSentOfflineOrLeftBeforeItsReplyLeavesAUsableScreen() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        rowView(dashboard, 0).findViewById(R.id.Btn).performClick();
        await(dashboard, complain_retailer.class);
        enter(dashboard, R.id.complain, "Failed, but the amount was taken.");
        // The application's ConnectivityManager is changed through its Robolectric shadow; the
        // current network info is saved so it can be restored below.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(dashboard, R.id.submit);
        // Nothing is sent offline; only the snackbar appears, and the form stays usable.
        assertEquals("No Internet Connection", snackbar(dashboard));
        assertUsable(dashboard);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        // The complaint reaches the backend although the screen was left, and the history is shown
        // afterwards.
        waitFor(() -> backend.complaints().size() == 1);
        await(dashboard, frag_recharge_history_retailer.class);
        assertUsable(dashboard);
    }

    /** Rows show only their own solve date; a page that failed to load is asked for again on the next scroll. */
    @Test
    public void complaintListShowsEachRowsOwnSolveDateAndScrollsOnAfterAFailedPage() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        // Eight complaints are filed on row 0, each opened with waitFor rather than await.
        for (int i = 1; i <= 8; i++) {
            rowView(dashboard, 0).findViewById(R.id.Btn).performClick();
            waitFor(() -> screen(dashboard) instanceof complain_retailer);
            enter(dashboard, R.id.complain, "Complaint " + i);
            tap(dashboard, R.id.submit);
            await(dashboard, frag_recharge_history_retailer.class);
        }
        // Index 7 is the eighth complaint; only it gets a solved status, a solver and a solve
        // date.
        backend.complaints().get(7).put("status", "Solved").put("solveBy", "Admin").put("solveDate", "1767268800");

        click(dashboard, R.id.complain_list_ret);
        await(dashboard, complaint_list_retailer.class);
        for (int i = 0; i < 8; i++) {
            TextView solved = rowView(dashboard, i).findViewById(R.id.solved_date);
            // Only row 0 shows a date and every other row is empty, so the newest complaint comes
            // first and no row shows another row's date.
            assertEquals("row " + i, i == 0 ? "01-01-2026 " : "", solved.getText().toString());
        }

        RecyclerView list = list(dashboard);
        View more = screen(dashboard).getView().findViewById(R.id.loadItemsLayout_recyclerView);
        failedPageIsAskedAgain(list, more);
        assertUsable(dashboard);
    }

    /** Job 3: the distributor's two transfers, one from each wallet, in the ledger of yesterday and today and in its utility tab. */
    @Test
    public void ledgerShowsTheEntriesOfTheChosenDaysAndTheUtilityTabItsOwn() {
        Dashboard dashboard = login("9000000003", "distributor3");
        // 250 goes from the main wallet and 100 from the utility wallet, both to retailer
        // 9000000001.
        sendBalance(dashboard, false, "250");
        sendBalance(dashboard, true, "100");
        // The balances after the transfers, 5000 less 250 and 3000 less 100, so the wallets
        // started at 5000 and 3000.
        assertEquals("4750.00", text(dashboard, R.id.balance));
        assertEquals("2900.00", text(dashboard, R.id.u_balance));

        click(dashboard, R.id.ll_accreport);
        await(dashboard, account_report_.class);
        tap(dashboard, R.id.from_);
        // From yesterday to today, a range that contains today's transfers.
        pickDate(-1);
        tap(dashboard, R.id.to_);
        pickDate(0);
        tap(dashboard, R.id.search);
        await(dashboard, account_report_.class);
        // One row: the utility transfer is kept out of the main ledger.
        assertEquals(1, rows(dashboard));
        String entry = row(dashboard, 0);
        assertTrue(entry, entry.startsWith("Ravi Mobile Point"));
        assertTrue(entry, entry.contains("Balance Transfer"));
        // The 250 sent and the main balance of 4750 left.
        assertTrue(entry, entry.contains("0.00 250.00 ₹ 4750.00"));

        tap(dashboard, R.id.utility);
        await(dashboard, account_report_.class);
        assertEquals(1, rows(dashboard));
        entry = row(dashboard, 0);
        assertTrue(entry, entry.startsWith("Ravi Mobile Point"));
        // The utility tab has its own row: the 100 debit to the retailer and the 2900 left.
        assertTrue(entry, entry.contains("9000000001 Debit ₹ 100.00 Balance ₹ 2900.00"));
    }

    /** Back from the ledger while its utility page loads: the Dashboard is left usable. */
    @Test
    public void ledgerLeftWhileItsUtilityPageLoadsLeavesTheDashboardUsable() {
        Dashboard dashboard = login("9000000003", "distributor3");
        click(dashboard, R.id.ll_accreport);
        await(dashboard, account_report_.class);
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.utility));
        waitFor(() -> !busy(dashboard));
        assertUsable(dashboard);
    }

    /** Job 4 for a Retailer (parentId 103): Add_request, to the parent. */
    @Test
    public void retailersRequestToTheParentIsListedPendingUnderItsTab() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.payment_req);
        await(dashboard, frag_sendpayment_request.class);
        // The default tab shows the one request the backend starts with.
        assertEquals(1, rows(dashboard));
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("State Bank of India Amount: ₹ 1000.00"));

        tap(dashboard, R.id.utility);
        await(dashboard, frag_sendpayment_request.class);
        // The utility tab starts empty, so the request added from it becomes its only row.
        assertEquals(0, rows(dashboard));
        tap(dashboard, R.id.add_request);
        await(dashboard, Add_request.class);
        // Bank spinner position 1, which the backend stores as bankId "2" and the list shows as
        // HDFC Bank.
        choose(dashboard, R.id.bank, 1);
        enter(dashboard, R.id.ref_no, "UTR0000777001");
        enter(dashboard, R.id.amount, "2500");
        enter(dashboard, R.id.remark, "Deposited at HDFC");
        tap(dashboard, R.id.submit);
        await(dashboard, frag_sendpayment_request.class);
        assertEquals("Your payment request of Rs 2500.00 has been sent.", snackbar(dashboard));
        assertEquals(1, rows(dashboard));
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("HDFC Bank Amount: ₹ 2500.00"));
        // A new request shows the pending icon, compared by drawable resource id.
        assertEquals(R.drawable.ic_status_pending, statusIcon(dashboard, 0));
        // Index 0 is the request the backend starts with; index 1 is the new one.
        JSONObject request = backend.paymentRequests().get(1);
        // The request goes to the retailer's parent, 103, and is marked Utility because it was
        // added from the utility tab.
        assertEquals("103", request.getString("toUserId"));
        assertEquals("2", request.getString("bankId"));
        assertEquals("Utility", request.getString("requestFor"));
        assertEquals("Pending", request.getString("status"));

        // The default tab still lists only the earlier State Bank request.
        tap(dashboard, R.id.defaulttab);
        await(dashboard, frag_sendpayment_request.class);
        assertEquals(1, rows(dashboard));
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("State Bank of India"));
    }

    /** Job 4 for an ApiUser (parentId "1"): new_paymentrequest, to the admin; no tab is chosen on the first open of a fresh app. */
    @Test
    public void apiUsersRequestToTheAdminNamesBankAndAccountAndIsListedOnceAfterARestart() throws Exception {
        Dashboard dashboard = login("9000000002", "apiuser2");
        click(dashboard, R.id.send_paymnt_request);
        await(dashboard, frag_sendpayment_request.class);
        // The API user has no requests yet.
        assertEquals(0, rows(dashboard));
        tap(dashboard, R.id.add_request);
        await(dashboard, new_paymentrequest.class);
        choose(dashboard, R.id.bank, 2);
        // Choosing bank position 2 fills the account spinner, and its selected account is checked.
        assertEquals("000405012345", ((Spinner) screen(dashboard).getView().findViewById(R.id.acc)).getSelectedItem().toString());
        enter(dashboard, R.id.ref_no, "UTR0000888002");
        enter(dashboard, R.id.amount, "5000");
        enter(dashboard, R.id.remark, "NEFT to ICICI");
        tap(dashboard, R.id.submit);
        await(dashboard, frag_sendpayment_request.class);
        assertEquals("Your payment request of Rs 5000.00 has been sent to the admin.", snackbar(dashboard));
        assertEquals(1, rows(dashboard));
        assertTrue(row(dashboard, 0), row(dashboard, 0).startsWith("ICICI Bank Amount: ₹ 5000.00"));
        assertEquals(R.drawable.ic_status_pending, statusIcon(dashboard, 0));
        JSONObject request = backend.paymentRequests().get(1);
        // The API user's request goes to user "1", names the chosen account as accountId "3", and
        // is stored for Recharge.
        assertEquals("1", request.getString("toUserId"));
        assertEquals("3", request.getString("accountId"));
        assertEquals("Recharge", request.getString("requestFor"));

        // After freshStart and a new login, the list must show the request once, not twice.
        freshStart();
        Dashboard restarted = login("9000000002", "apiuser2");
        click(restarted, R.id.send_paymnt_request);
        await(restarted, frag_sendpayment_request.class);
        assertEquals(1, rows(restarted));
    }

    /** Back before a reply on the payment request screens: a sent request is listed and the Dashboard is usable. */
    @Test
    public void paymentRequestScreensLeftBeforeTheReplyLeaveTheDashboardUsable() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.payment_req);
        await(dashboard, frag_sendpayment_request.class);
        tap(dashboard, R.id.add_request);
        await(dashboard, Add_request.class);
        enter(dashboard, R.id.ref_no, "UTR0000777002");
        enter(dashboard, R.id.amount, "1500");
        enter(dashboard, R.id.remark, "Cash deposit");
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        // Two requests: the one the backend started with and this one, sent although the form was
        // left.
        waitFor(() -> backend.paymentRequests().size() == 2);
        await(dashboard, frag_sendpayment_request.class);
        assertEquals(2, rows(dashboard));

        // The utility tab is left while it loads, and the wait lasts until the Dashboard is no
        // longer busy.
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.utility));
        waitFor(() -> !busy(dashboard));
        assertUsable(dashboard);

        // A second Dashboard, for the API user, using the same backend.
        Dashboard api = login("9000000002", "apiuser2");
        click(api, R.id.send_paymnt_request);
        await(api, frag_sendpayment_request.class);
        tap(api, R.id.add_request);
        await(api, new_paymentrequest.class);
        choose(api, R.id.bank, 2);
        enter(api, R.id.ref_no, "UTR0000888003");
        enter(api, R.id.amount, "5000");
        enter(api, R.id.remark, "NEFT to ICICI");
        leaveBeforeTheReply(api, () -> tap(api, R.id.submit));
        waitFor(() -> backend.paymentRequests().size() == 3);
        await(api, frag_sendpayment_request.class);
        // The API user's list shows only its own request, not the retailer's two.
        assertEquals(1, rows(api));
    }

    /** A page that failed for want of the server is asked for again on the next scroll to the end. */
    @Test
    public void requestListAsksAgainForAPageThatFailed() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.payment_req);
        await(dashboard, frag_sendpayment_request.class);
        // Five requests with distinct references UTR0000777101 to UTR0000777105, added to the
        // backend's one, give six rows.
        for (int i = 1; i <= 5; i++) {
            tap(dashboard, R.id.add_request);
            waitFor(() -> screen(dashboard) instanceof Add_request);
            enter(dashboard, R.id.ref_no, "UTR000077710" + i);
            enter(dashboard, R.id.amount, "100");
            enter(dashboard, R.id.remark, "Deposit " + i);
            tap(dashboard, R.id.submit);
            await(dashboard, frag_sendpayment_request.class);
        }
        assertEquals(6, rows(dashboard));
        backend.stop();
        // Scrolling 5000 px reaches the end, and the touch block is taken as the next page being
        // requested.
        list(dashboard).scrollBy(0, 5000);
        assertTrue("the scroll to the end asked for the next page", touchBlocked(dashboard));
        waitFor(() -> !touchBlocked(dashboard));
        // Scrolling up 100 px first lets the following scroll reach the end again and ask for the
        // page a second time.
        list(dashboard).scrollBy(0, -100);
        list(dashboard).scrollBy(0, 5000);
        assertTrue("the next scroll to the end asked again", touchBlocked(dashboard));
        waitFor(() -> !touchBlocked(dashboard));
        assertUsable(dashboard);
    }

    /** Job 5: commission_rate. */
    @Test
    public void marginRatesShowEachOperatorsRate() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.commission_rate);
        await(dashboard, commisionRate.class);
        // 17 operators; row 10 shows a flat amount in ₹ instead of a percentage.
        assertEquals(17, rows(dashboard));
        assertEquals("Operator Airtel Rate 2.50%", row(dashboard, 0));
        assertEquals("Operator BSES Rajdhani Rate 2.00₹", row(dashboard, 10));
    }

    /** Job 5: operators_comm, over the successful recharges only. */
    @Test
    public void operatorWiseCommissionShowsWhatEachOperatorsRechargesEarned() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.operators_comm);
        await(dashboard, operators_commission.class);
        assertEquals(3, rows(dashboard));
        // Airtel's 2.50% of 299.00 is 7.475, shown as ₹7.48; the failed Jio recharge has no row.
        assertEquals("Operator: Airtel Recharge amount: 299.00 Commission: ₹7.48", row(dashboard, 0));
        assertEquals("Operator: Tata Play Recharge amount: 349.00 Commission: ₹10.47", row(dashboard, 1));
        // BSES Rajdhani's flat rate gives 2.00 whatever the 1200.00 recharge amount.
        assertEquals("Operator: BSES Rajdhani Recharge amount: 1200.00 Commission: ₹2.00", row(dashboard, 2));
    }

    /** Job 5: operator_code, each value beside its own label. */
    @Test
    public void operatorCodesShowEachOperatorsCodeAndService() {
        Dashboard dashboard = login("9000000002", "apiuser2");
        click(dashboard, R.id.operator_code);
        await(dashboard, operator_code.class);
        assertEquals(17, rows(dashboard));
        assertEquals("Operator Airtel Code ATP Service PRE-PAID", row(dashboard, 0));
        // Row 16 is the last of the 17.
        assertEquals("Operator Mahanagar Gas Code MGL Service GAS", row(dashboard, 16));
    }

    /** Back to commission rates or operator codes builds their view and fetches again. */
    @Test
    public void ratesAndCodesComeBackListedOnce() {
        Dashboard dashboard = login("9000000002", "apiuser2");
        click(dashboard, R.id.operator_code);
        await(dashboard, operator_code.class);
        click(dashboard, R.id.commission_rate);
        await(dashboard, commisionRate.class);
        // Back returns to operator_code, which must show 17 rows again, not an appended second
        // set.
        dashboard.onBackPressed();
        await(dashboard, operator_code.class);
        assertEquals(17, rows(dashboard));

        click(dashboard, R.id.commission_rate);
        await(dashboard, commisionRate.class);
        click(dashboard, R.id.contactus);
        await(dashboard, contact_us.class);
        dashboard.onBackPressed();
        await(dashboard, commisionRate.class);
        assertEquals(17, rows(dashboard));
    }

    /** Back before a refusal comes: rates, codes and bank accounts show it on the Dashboard, usable. */
    @Test
    public void ratesCodesAndAccountsLeftBeforeARefusalShowIt() throws Exception {
        Dashboard dashboard = login("9000000002", "apiuser2");
        // Setting the backend's user record to Cancel makes it refuse this account's requests.
        backend.user("9000000002").put("status", "Cancel");
        // Each of the three menu screens is opened and left before its refusal arrives.
        for (int item : new int[]{R.id.commission_rate, R.id.operator_code, R.id.bank_detail}) {
            leaveBeforeTheReply(dashboard, () -> click(dashboard, item));
            // The wait lasts until the loader is gone, then the Dashboard must be usable.
            waitFor(() -> !loaderShowing());
            assertUsable(dashboard);
        }
        // The last snackbar is the backend's refusal text.
        assertEquals("Your account is not active.", snackbar(dashboard));
    }

    /** A new user with no rows: each empty first page releases the loader and the touch block. */
    @Test
    public void newRetailerWithNoRowsGetsUsableEmptyLists() {
        // retailer4 has no recharges, requests or ledger rows, so each first page is empty.
        Dashboard dashboard = login("9000000004", "retailer4");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        assertEquals(0, rows(dashboard));
        tap(dashboard, R.id.utility);
        await(dashboard, frag_recharge_history_retailer.class);
        assertEquals(0, rows(dashboard));
        tap(dashboard, R.id.defaulttab);
        await(dashboard, frag_recharge_history_retailer.class);
        // A valid ten-digit number, so the search reaches the backend and gets an empty page.
        enter(dashboard, R.id.searchview, "9812345678");
        tap(dashboard, R.id.search_icon);
        await(dashboard, frag_recharge_history_retailer.class);
        assertEquals(0, rows(dashboard));

        click(dashboard, R.id.payment_req);
        await(dashboard, frag_sendpayment_request.class);
        assertEquals(0, rows(dashboard));

        click(dashboard, R.id.ll_accreport);
        await(dashboard, account_report_.class);
        tap(dashboard, R.id.utility);
        await(dashboard, account_report_.class);
        assertEquals(0, rows(dashboard));
    }

    /** No tab is chosen while offline; the pull that then loads the history asks for its first page once. */
    @Test
    public void historyOpenedOfflineLoadsOnceOnPull() {
        Dashboard dashboard = login("9000000001", "retailer1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline when the menu item is tapped, so the history opens with only the snackbar and no
        // tab chosen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(dashboard, R.id.recharge_report);
        assertEquals("No Internet Connection", snackbar(dashboard));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, a search for a number with no recharges leaves the list empty.
        enter(dashboard, R.id.searchview, "9000000000");
        tap(dashboard, R.id.search_icon);
        await(dashboard, frag_recharge_history_retailer.class);
        assertEquals(0, rows(dashboard));
        pullDown(dashboard);
        await(dashboard, frag_recharge_history_retailer.class);
        // The pull loads the three recharges once, not doubled.
        assertEquals(3, rows(dashboard));
    }

    /** The search's and the ledger's own checks, and the backend's refusal of the dates. */
    @Test
    public void reportsNameAMissingOrWrongEntry() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        // Five digits fail the local check; the list keeps its three rows.
        enter(dashboard, R.id.searchview, "98123");
        tap(dashboard, R.id.search_icon);
        assertEquals("Please enter a valid number.", snackbar(dashboard));
        assertEquals(3, rows(dashboard));

        click(dashboard, R.id.ll_accreport);
        await(dashboard, account_report_.class);
        // Searching with no dates picked is caught locally.
        tap(dashboard, R.id.search);
        assertEquals("Please enter a valid date.", snackbar(dashboard));
        tap(dashboard, R.id.from_);
        // From tomorrow to today passes the local check, and the backend's refusal is shown.
        pickDate(1);
        tap(dashboard, R.id.to_);
        pickDate(0);
        tap(dashboard, R.id.search);
        await(dashboard, account_report_.class);
        assertEquals("The from date must not be after the to date.", snackbar(dashboard));
    }

    /** The forms' empty-field messages, and the backend's refusal of a used reference. */
    @Test
    public void requestAndComplaintFormsNameAnEmptyFieldAndTheServersRefusal() {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.recharge_report);
        await(dashboard, frag_recharge_history_retailer.class);
        rowView(dashboard, 0).findViewById(R.id.Btn).performClick();
        await(dashboard, complain_retailer.class);
        // An empty complaint is caught locally.
        tap(dashboard, R.id.submit);
        assertEquals("Please enter complain.", snackbar(dashboard));

        click(dashboard, R.id.payment_req);
        await(dashboard, frag_sendpayment_request.class);
        tap(dashboard, R.id.add_request);
        await(dashboard, Add_request.class);
        // The reference is left empty, so the local check names it.
        enter(dashboard, R.id.amount, "1000");
        enter(dashboard, R.id.remark, "Again");
        tap(dashboard, R.id.submit);
        assertEquals("Please enter reference Id.", snackbar(dashboard));
        enter(dashboard, R.id.ref_no, "UTR0000123456");
        tap(dashboard, R.id.submit);
        // This reference is already used by the backend's first request, so it refuses; the form
        // stays and no request is added.
        waitFor(() -> "The reference UTR0000123456 was already used.".equals(snackbar(dashboard)));
        assertTrue(screen(dashboard) instanceof Add_request);
        assertEquals(1, backend.paymentRequests().size());
    }

    /** Sends balance to retailer 9000000001 from the distributor's home tile, from the main or the utility wallet. */
    private void sendBalance(Dashboard dashboard, boolean utility, String amount) {
        // Opens Balance_transfer from the distributor's home tile.
        tap(dashboard, R.id.send_balance);
        waitFor(() -> screen(dashboard) instanceof Balance_transfer);
        if (utility) {
            // Choosing the utility tab sends from the utility wallet; otherwise the main wallet is
            // used.
            tap(dashboard, R.id.utility);
        }
        enter(dashboard, R.id.mobile, "9000000001");
        enter(dashboard, R.id.amount, amount);
        enter(dashboard, R.id.remark, "Stock");
        tap(dashboard, R.id.submit);
        // A successful transfer returns to the home fragment.
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
    }

    /** Scrolls the list up and down to its end; true if that sent a page request (the bottom spinner shows). */
    private static boolean scrollAsksForNextPage(Dashboard dashboard) {
        View screen = screen(dashboard).getView();
        RecyclerView list = screen.findViewById(R.id.rv);
        // Scrolling to the top first means the following scroll always moves the list, even if it
        // was already at the end.
        list.scrollBy(0, -5000);
        list.scrollBy(0, 5000);
        // The page request is seen through the bottom spinner's visibility.
        return screen.findViewById(R.id.loadItemsLayout_recyclerView).getVisibility() == View.VISIBLE;
    }

    /** Confirms the date picker that is open, set that many days from today. */
    private static void pickDate(int daysFromToday) {
        // The dialog opened by the tap just before must be a DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years, so -1 on the first of a month gives the last
        // day of the month before.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm posted on the main looper, so the chosen date is in place before
        // the next step.
        ShadowLooper.idleMainLooper();
    }

    private static int statusIcon(Dashboard dashboard, int row) {
        // Robolectric's shadow gives the resource id the drawable was loaded from, to compare with
        // R.drawable constants.
        return shadowOf(((ImageView) rowView(dashboard, row).findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Pulls the list down past the refresh distance and lets go. The spinner then settles with a view
     * animation whose last frame starts the refresh; Robolectric draws no frames, so the end of that
     * animation is called here.
     */
    private static void pullDown(Dashboard dashboard) {
        SwipeRefreshLayout swipe = screen(dashboard).getView().findViewById(R.id.swipe_refresh_layout);
        // All the events share this down time, so they form one gesture.
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Touches down near the top at the middle of the width.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px each, at 10 ms steps, carry the touch from y 10 to y 610, a 600
            // px pull.
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        // Lifts at y 610, 110 ms after the touch down.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue("the pull was not taken as a refresh", swipe.isRefreshing());
        try {
            // View.onAnimationEnd is protected, so it is reached by reflection on View and made
            // accessible.
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                // Only children with an animation set have it ended; the others are skipped.
                if (swipe.getChildAt(i).getAnimation() != null) {
                    animationEnd.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure.
            throw new AssertionError(e);
        }
        // Runs the work posted when the refresh starts, so the reload has been requested before
        // the test goes on.
        ShadowLooper.idleMainLooper();
    }
}
