/*
 * Exercises the Distributor role's member jobs (registration, member list search and status
 * toggling, sending and reverting balance, the transfer and member-recharge reports, received
 * payment requests and complaints) through a logged-in Dashboard against the backend fixture from
 * JobTest. Tests act on the current fragment's views with view, get, enter and tap, wait for
 * results with waitFor, and check the screen against backend records. Several tests hold the
 * backend's monitor, or use leaveBeforeTheReply or leaveBeforeAFailure, so that a reply arrives
 * after a tab switch or a back press; the app must then stay usable. The distributor and both
 * members start at 5000.00 main and 3000.00 utility balance.
 */
package app.quavaro.rechargeworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Login.Login;
import app.quavaro.rechargeworld.Login.Sign_up;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;
import app.quavaro.rechargeworld.fragment.others.complaint_list_other;
import app.quavaro.rechargeworld.fragment.others.frag_receivedpayment_request_other;
import app.quavaro.rechargeworld.fragment.others.send_balance;

/** The jobs of the member-managing role (Distributor), run from its menu items and home tiles. */
public class MemberManagementTest extends JobTest {

    /**
     * Mobile numbers of the seeded distributor and of its two members, which the member list
     * shows.
     */
    static final String DISTRIBUTOR = "9000000003", RAVI = "9000000001", SUNIL = "9000000004";

    @Before
    public void freshProcess() {
        // A new process starts with the remembered tab unset.
        frag_receivedpayment_request_other.request_for = null;
    }

    @Test
    public void registeredMemberLogsInWithTheSentPassword() throws Exception {
        // Pressing submit must return to the home fragment and show a message naming the new
        // member's role.
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.member_reg);
        enter(d, R.id.name, "Asha Store");
        enter(d, R.id.mobile, "9000000055");
        enter(d, R.id.address, "5 Hill Road");
        enter(d, R.id.pin, "110005");
        tap(d, R.id.submit);
        waitFor(() -> screen(d) instanceof Dashboard_frag_other);
        assertShown(d, "Asha Store added as Retailer. The login password has been sent to 9000000055.");

        JSONObject member = backend.user("9000000055");
        // 103 is the distributor's id, the same userId its complaints carry, so the new member
        // hangs under it.
        assertEquals("103", member.getString("parentId"));
        String sms = backend.lastSms("9000000055");
        // The password is cut from the SMS as the text after its last space, minus the message's
        // final character.
        Dashboard memberHome = login("9000000055", sms.substring(sms.lastIndexOf(' ') + 1, sms.length() - 1));
        // cname_tv shows the role, so the member must have logged in as a Retailer.
        assertEquals("Retailer", text(memberHome, R.id.cname_tv));
    }

    @Test
    public void memberListSearchesByNumberAndItsButtonCancelsAndActivates() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.member_list);
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> count(list) == 2);
        // SUNIL must come before RAVI in the first page.
        assertEquals(SUNIL, cell(list, 0, R.id.phone));
        assertEquals(RAVI, cell(list, 1, R.id.phone));

        enter(d, R.id.searchview, SUNIL);
        tap(d, R.id.search_icon);
        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("Sunil Telecom", ((TextView) row.findViewById(R.id.name)).getText().toString());
        TextView button = row.findViewById(R.id.bttn);
        // The button shows the member's current status; one tap turns Active into Cancel and the
        // next turns it back.
        assertEquals("Active", button.getText().toString());

        button.performClick();
        // Both the backend record and the button label are awaited, since the label changes only
        // once the reply has come.
        waitFor(() -> "Cancel".equals(backend.user(SUNIL).optString("status")) && button.getText().toString().equals("Cancel"));
        assertShown(d, "The status of Sunil Telecom is now Cancel.");
        // A cancelled member's login must be refused with its own message and start no activity.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.Username, SUNIL);
        type(login, R.id.pswd, "retailer4");
        click(login, R.id.submit_login);
        waitFor(() -> snackbars(login).contains("Your account has been cancelled. Please contact your distributor."));
        assertNull(shadowOf(login).peekNextStartedActivity());

        button.performClick();
        waitFor(() -> "Active".equals(backend.user(SUNIL).optString("status")) && button.getText().toString().equals("Active"));
        // The reactivated member must be able to log in again.
        login(SUNIL, "retailer4");
    }

    /** Offline, a tapped status button comes back at once with the message. */
    @Test
    public void statusButtonTappedOfflineComesBack() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        View row = memberRow(d, SUNIL);
        ConnectivityManager connectivity = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap must only show the message, leaving the button visible
        // and the row's loader gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row.findViewById(R.id.bttn).performClick();
        assertShown(d, "No Internet Connection.");
        assertEquals(View.VISIBLE, row.findViewById(R.id.bttn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.loaderSmall).getVisibility());
    }

    /** A row scrolled away and back after its status changed shows the new status. */
    @Test
    public void aChangedStatusOutlivesScrollingAway() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        memberRow(d, SUNIL).findViewById(R.id.bttn).performClick();
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> "Cancel".equals(cell(list, 0, R.id.bttn)));
        // Reaching the end asks for the next page; waiting for the footer to leave VISIBLE marks
        // that load as done, and scrolling back rebinds row 0 from the adapter's data.
        scrollToEnd(list);
        waitFor(() -> view(d, R.id.loadItemsLayout_recyclerView).getVisibility() != View.VISIBLE);
        list.scrollBy(0, -10000);
        assertEquals("Cancel", cell(list, 0, R.id.bttn));
    }

    /** A search that finds nobody empties the list; scrolling a search's rows adds no other members. */
    @Test
    public void searchResultsReplaceTheListAndAreNotPaged() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        // Registers nine more members, 9000000010 to 9000000018, making eleven in all, so the
        // first page of ten leaves more to page.
        for (int i = 10; i < 19; i++) {
            click(d, R.id.member_reg);
            enter(d, R.id.name, "Shop " + i);
            enter(d, R.id.mobile, "90000000" + i);
            enter(d, R.id.address, i + " Market Road");
            enter(d, R.id.pin, "110001");
            tap(d, R.id.submit);
            waitFor(() -> screen(d) instanceof Dashboard_frag_other);
        }
        click(d, R.id.member_list);
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> count(list) == 10);
        // The last member registered comes first.
        assertEquals("9000000018", cell(list, 0, R.id.phone));
        enter(d, R.id.searchview, "Nobody");
        tap(d, R.id.search_icon);
        waitFor(() -> snackbars(d).contains("No records found."));
        // A search with no result must leave no row at position 0, not the rows shown before.
        assertNull(row(list, 0));

        enter(d, R.id.searchview, SUNIL);
        tap(d, R.id.search_icon);
        waitFor(() -> count(list) == 1);
        scrollToEnd(list);
        // After a search, reaching the end must hide the footer without adding rows, so the full
        // list does not page into a search result.
        waitFor(() -> view(d, R.id.loadItemsLayout_recyclerView).getVisibility() == View.INVISIBLE);
        assertEquals(1, count(list));
        assertEquals(SUNIL, cell(list, 0, R.id.phone));
    }

    /** A page that fails on the network does not end paging: the next scroll asks again. */
    @Test
    public void memberListAsksAgainAfterAFailedPage() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.member_list);
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> count(list) == 2);
        pageFailsThenIsAskedAgain(d, list);
    }

    @Test
    public void sendBalanceFromAMemberRowOnBothTabs() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        // The row's transfer button opens send balance with that member's number already filled
        // in.
        memberRow(d, SUNIL).findViewById(R.id.transfer).performClick();
        assertEquals(SUNIL, get(d, R.id.mobile));
        enter(d, R.id.amount, "100");
        tap(d, R.id.submit);
        // 100 leaves the distributor's 5000.00 main balance (4900.00) and reaches SUNIL's
        // (5100.00); the home balance must show the new value.
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.balance).equals("4900.00"));
        assertEquals("5100.00", backend.user(SUNIL).getString("currentBalance"));
        assertShown(d, "Rs 100.00 transferred to Sunil Telecom.");

        memberRow(d, SUNIL).findViewById(R.id.transfer).performClick();
        // The utility tab moves utility balance instead: 3000.00 − 50 gives 2950.00 for the
        // distributor and 3050.00 for SUNIL, while main balances keep their values.
        tap(d, R.id.utility);
        enter(d, R.id.amount, "50");
        tap(d, R.id.submit);
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.u_balance).equals("2950.00"));
        assertEquals("3050.00", backend.user(SUNIL).getString("utilityBalance"));
        assertEquals("4900.00", backend.user(DISTRIBUTOR).getString("currentBalance"));
        assertEquals("2950.00", backend.user(DISTRIBUTOR).getString("utilityBalance"));
    }

    /** The reply of a transfer that comes after the user left the screen still goes home. */
    @Test
    public void sendBalanceFromAMemberRowOutlivesLeavingBeforeTheReply() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        memberRow(d, SUNIL).findViewById(R.id.transfer).performClick();
        enter(d, R.id.amount, "100");
        leaveBeforeTheReply(d, () -> tap(d, R.id.submit));
        // Going home, the new balance and a closed loader must all hold together, even though the
        // reply came after leaving.
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.balance).equals("4900.00") && !loaderShowing());
        assertUsable(d);

        memberRow(d, SUNIL).findViewById(R.id.transfer).performClick();
        tap(d, R.id.utility);
        enter(d, R.id.amount, "50");
        // answered only once the user has gone back past the member list too
        leaveBeforeTheReply(d, () -> {
            tap(d, R.id.submit);
            d.onBackPressed();
        });
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.u_balance).equals("2950.00") && !loaderShowing());
        assertUsable(d);
    }

    @Test
    public void sendBalanceFromTheHomeTileShowsInTheTransferReport() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        tile(d, R.id.send_balance);
        enter(d, R.id.mobile, RAVI);
        enter(d, R.id.amount, "200");
        tap(d, R.id.submit);
        // 200 moves the distributor from 5000.00 to 4800.00 and RAVI from 5000.00 to 5200.00.
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.balance).equals("4800.00"));
        assertEquals("5200.00", backend.user(RAVI).getString("currentBalance"));
        assertShown(d, "Rs 200.00 transferred to Ravi Mobile Point.");

        tile(d, R.id.send_balance);
        tap(d, R.id.utility);
        enter(d, R.id.mobile, RAVI);
        enter(d, R.id.amount, "75");
        tap(d, R.id.submit);
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.u_balance).equals("2925.00"));
        assertEquals("3075.00", backend.user(RAVI).getString("utilityBalance"));

        // The report opens on the main tab with only the 200.00 transfer; the utility tab lists
        // only the 75.00 one.
        tile(d, R.id.transfer_report);
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> count(list) == 1);
        assertEquals("Ravi Mobile Point", cell(list, 0, R.id.name));
        assertEquals("₹ 200.00", cell(list, 0, R.id.amount));
        tap(d, R.id.utility);
        waitFor(() -> count(list) == 1 && cell(list, 0, R.id.amount).equals("₹ 75.00"));
        assertEquals(RAVI, cell(list, 0, R.id.mobile));
    }

    /** Transfers from the home tile whose replies come after the user left the screen. */
    @Test
    public void sendBalanceFromTheHomeTileOutlivesLeavingBeforeTheReply() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        tile(d, R.id.send_balance);
        enter(d, R.id.mobile, RAVI);
        enter(d, R.id.amount, "200");
        leaveBeforeTheReply(d, () -> tap(d, R.id.submit));
        waitFor(() -> text(d, R.id.balance).equals("4800.00"));
        assertUsable(d);

        tile(d, R.id.send_balance);
        tap(d, R.id.utility);
        enter(d, R.id.mobile, RAVI);
        enter(d, R.id.amount, "75");
        leaveBeforeTheReply(d, () -> tap(d, R.id.submit));
        waitFor(() -> text(d, R.id.u_balance).equals("2925.00"));
        assertUsable(d);
        assertTrue(screen(d) instanceof Dashboard_frag_other);
    }

    /** Late replies of a tab or a screen left change nothing, and a failed page can be asked for again. */
    @Test
    public void transferReportKeepsToItsTabAndAsksAgainAfterAFailedPage() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        tile(d, R.id.send_balance);
        enter(d, R.id.mobile, RAVI);
        enter(d, R.id.amount, "200");
        tap(d, R.id.submit);
        waitFor(() -> screen(d) instanceof Dashboard_frag_other);
        tile(d, R.id.send_balance);
        tap(d, R.id.utility);
        enter(d, R.id.mobile, RAVI);
        enter(d, R.id.amount, "75");
        tap(d, R.id.submit);
        waitFor(() -> screen(d) instanceof Dashboard_frag_other);

        synchronized (backend) { // the default tab's first page is answered only after the switch
            tile(d, R.id.transfer_report);
            tap(d, R.id.utility);
        }
        // Only the utility page may end up in the list; the main-tab page, answered after the
        // switch, must not replace it.
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> count(list) == 1 && cell(list, 0, R.id.amount).equals("₹ 75.00"));

        // Returning to the default tab and leaving before its page arrives must still end with the
        // loader closed.
        leaveBeforeTheReply(d, () -> tap(d, R.id.defaulttab));
        waitFor(() -> !loaderShowing());
        assertUsable(d);

        tile(d, R.id.transfer_report);
        RecyclerView again = view(d, R.id.rv);
        View footer = view(d, R.id.loadItemsLayout_recyclerView);
        waitFor(() -> count(again) == 1);
        failedPageIsAskedAgain(again, footer);

        leaveBeforeAFailure(d, () -> tap(d, R.id.utility));
        waitFor(() -> !loaderShowing());
        assertUsable(d);
    }

    @Test
    public void revertBalanceFromAMemberRowAndFromTheHomeTile() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        memberRow(d, SUNIL).findViewById(R.id.revert).performClick();
        assertEquals(SUNIL, get(d, R.id.mobile));
        enter(d, R.id.amount, "300");
        tap(d, R.id.submit);
        // Revert moves balance the other way: 300 from SUNIL (5000.00 to 4700.00) to the
        // distributor (5000.00 to 5300.00).
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.balance).equals("5300.00"));
        assertEquals("4700.00", backend.user(SUNIL).getString("currentBalance"));
        assertShown(d, "Rs 300.00 reverted from Sunil Telecom.");

        // From the home tile the number is typed by hand; utility 100 from RAVI leaves him 2900.00
        // and the distributor 3100.00.
        tile(d, R.id.revert);
        tap(d, R.id.utility);
        enter(d, R.id.mobile, RAVI);
        enter(d, R.id.amount, "100");
        tap(d, R.id.submit);
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.u_balance).equals("3100.00"));
        assertEquals("2900.00", backend.user(RAVI).getString("utilityBalance"));
        assertShown(d, "Rs 100.00 reverted from Ravi Mobile Point.");
        assertUsable(d);
    }

    /** Back pressed before a revert's Fail reply: its message still shows and the app stays usable. */
    @Test
    public void revertLeftBeforeItsReplyStillShowsTheMessage() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        tile(d, R.id.revert);
        enter(d, R.id.mobile, SUNIL);
        // 99999 exceeds the member's balance, so the reply is a Fail whose text must still reach
        // the snackbar after leaving.
        enter(d, R.id.amount, "99999");
        leaveBeforeTheReply(d, () -> tap(d, R.id.submit));
        waitFor(() -> snackbars(d).contains("The member does not have that much main balance."));
        assertUsable(d);
    }

    @Test
    public void memberRechargeReportShowsTheRechargesInTheRangeOnBothTabs() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.member_recharge_report);
        RecyclerView list = view(d, R.id.rv);
        // Offsets count days from today, so the range is the last four days; dates and number are
        // entered again after the tab switch.
        pickDate(d, R.id.from_, -4);
        pickDate(d, R.id.to_, 0);
        enter(d, R.id.searchview, RAVI);
        tap(d, R.id.search_icon);
        waitFor(() -> count(list) == 2);
        // RAVI's main-tab recharges in that range are Jio then Tata Play; the utility tab holds
        // one ELECTRICITY bill.
        assertEquals("Jio", cell(list, 0, R.id.operator));
        assertEquals("Tata Play", cell(list, 1, R.id.operator));
        assertEquals("Ravi Mobile Point", cell(list, 0, R.id.name));

        tap(d, R.id.utility);
        pickDate(d, R.id.from_, -4);
        pickDate(d, R.id.to_, 0);
        enter(d, R.id.searchview, RAVI);
        tap(d, R.id.search_icon);
        waitFor(() -> count(list) == 1);
        assertEquals("ELECTRICITY", cell(list, 0, R.id.operator));
        assertEquals("₹1200.00", cell(list, 0, R.id.amount));
    }

    /** A late reply of the tab left is dropped; replies after leaving the screen close the loader. */
    @Test
    public void memberRechargeReportOutlivesATabSwitchOrLeavingBeforeTheReply() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.member_recharge_report);
        RecyclerView list = view(d, R.id.rv);
        synchronized (backend) { // the default search is answered only after the utility one
            pickDate(d, R.id.from_, -4);
            pickDate(d, R.id.to_, 0);
            enter(d, R.id.searchview, RAVI);
            tap(d, R.id.search_icon);
            tap(d, R.id.utility);
            pickDate(d, R.id.from_, -4);
            pickDate(d, R.id.to_, 0);
            enter(d, R.id.searchview, RAVI);
            tap(d, R.id.search_icon);
        }
        // Only the utility result may be shown, although the main-tab reply arrives last.
        waitFor(() -> count(list) == 1 && cell(list, 0, R.id.operator).equals("ELECTRICITY"));

        leaveBeforeTheReply(d, () -> tap(d, R.id.search_icon));
        waitFor(() -> !loaderShowing());
        assertUsable(d);

        click(d, R.id.member_recharge_report);
        pickDate(d, R.id.from_, -4);
        pickDate(d, R.id.to_, 0);
        enter(d, R.id.searchview, RAVI);
        // A failing search whose reply comes after leaving must also close the loader.
        leaveBeforeAFailure(d, () -> tap(d, R.id.search_icon));
        waitFor(() -> !loaderShowing());
        assertUsable(d);
    }

    @Test
    public void receivedRequestIsSettledFromItsRow() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.rcvd_payment_request);
        RecyclerView list = view(d, R.id.rv);
        // The one seeded request is from RAVI for 1000.00; its send button opens send_balance with
        // number and amount filled in.
        waitFor(() -> count(list) == 1);
        assertEquals("Ravi Mobile Point", cell(list, 0, R.id.name));
        row(list, 0).findViewById(R.id.send).performClick();
        assertTrue(screen(d) instanceof send_balance);
        assertEquals(RAVI, get(d, R.id.mobile));
        assertEquals("1000.00", get(d, R.id.amount));
        tap(d, R.id.submit);
        // Settling moves 1000.00 (distributor 5000.00 to 4000.00, RAVI to 6000.00) and marks the
        // request Success.
        waitFor(() -> screen(d) instanceof Dashboard_frag_other && text(d, R.id.balance).equals("4000.00"));
        assertEquals("6000.00", backend.user(RAVI).getString("currentBalance"));
        assertEquals("Success", backend.paymentRequests().get(0).getString("status"));

        click(d, R.id.rcvd_payment_request);
        RecyclerView settled = view(d, R.id.rv);
        waitFor(() -> count(settled) == 1);
        // A settled request hides its send button and shows the remark Approved.
        assertEquals(View.GONE, row(settled, 0).findViewById(R.id.send).getVisibility());
        assertEquals("Approved", cell(settled, 0, R.id.premark));
    }

    /** Back before a tab's reply leaves the app usable; a failed page does not end paging. */
    @Test
    public void receivedRequestsSurviveBackAndAFailedPage() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.rcvd_payment_request);
        waitFor(() -> count(view(d, R.id.rv)) == 1);
        leaveBeforeTheReply(d, () -> tap(d, R.id.utility));
        waitFor(() -> !loaderShowing());
        assertUsable(d);

        click(d, R.id.rcvd_payment_request);
        RecyclerView list = view(d, R.id.rv);
        // Reopening shows the tab chosen last, held in request_for, which has no requests, so the
        // default tab is tapped to get the one request back.
        waitFor(() -> count(list) == 0 && !loaderShowing());
        tap(d, R.id.defaulttab);
        waitFor(() -> count(list) == 1);
        pageFailsThenIsAskedAgain(d, list);
        assertUsable(d);
    }

    @Test
    public void generalComplaintLeadsToTheComplaintList() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.complaint_other);
        enter(d, R.id.complain, "Transfers are slow today");
        tap(d, R.id.submit);
        // Submitting leads to the complaint list, where the new complaint shows as Pending with id
        // 1 and is stored under the distributor's id 103.
        waitFor(() -> screen(d) instanceof complaint_list_other);
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> count(list) == 1);
        assertShown(d, "Your complaint has been registered. Complaint id 1.");
        assertEquals("Transfers are slow today", cell(list, 0, R.id.complain));
        assertEquals("Pending", cell(list, 0, R.id.status));
        assertEquals("Transfers are slow today", backend.complaints().get(0).getString("complain"));
        assertEquals("103", backend.complaints().get(0).getString("userId"));

        // A page that fails on the network does not end paging of the complaints.
        pageFailsThenIsAskedAgain(d, list);
    }

    /** A new distributor has no members, transfers, requests or member recharges. */
    @Test
    public void aUserWithNoRowsGetsUsableEmptyScreens() throws Exception {
        // A freshly signed-up distributor has no rows anywhere, so each screen must load empty and
        // leave the app usable.
        Dashboard d = newDistributor("9000000066");

        click(d, R.id.rcvd_payment_request);
        assertEmptyAndUsable(d);

        tile(d, R.id.transfer_report);
        assertEmptyAndUsable(d);
        tap(d, R.id.utility);
        assertEmptyAndUsable(d);

        click(d, R.id.member_recharge_report);
        // Even over a 30-day range the search for RAVI finds nothing for this distributor.
        pickDate(d, R.id.from_, -30);
        pickDate(d, R.id.to_, 0);
        enter(d, R.id.searchview, RAVI);
        tap(d, R.id.search_icon);
        assertEmptyAndUsable(d);
        tap(d, R.id.utility);
        pickDate(d, R.id.from_, -30);
        pickDate(d, R.id.to_, 0);
        enter(d, R.id.searchview, RAVI);
        tap(d, R.id.search_icon);
        assertEmptyAndUsable(d);
    }

    @Test
    public void emptyFieldsAreNamedBeforeAnythingIsSent() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        click(d, R.id.member_reg);
        // Each form is sent with one required field empty; the asserts at the end require that
        // none reached the backend.
        enter(d, R.id.mobile, "9000000077");
        tap(d, R.id.submit);
        assertShown(d, "Please enter name.");

        tile(d, R.id.send_balance);
        enter(d, R.id.mobile, RAVI);
        tap(d, R.id.submit);
        assertShown(d, "Please enter some amount.");

        tile(d, R.id.revert);
        enter(d, R.id.amount, "10");
        tap(d, R.id.submit);
        assertShown(d, "Please enter mobile number.");

        click(d, R.id.member_list);
        // Two characters are below the search's minimum length.
        enter(d, R.id.searchview, "90");
        tap(d, R.id.search_icon);
        assertShown(d, "Please enter more than three chracters.");

        click(d, R.id.member_recharge_report);
        // No dates were picked, so the date check fires before the search is sent.
        enter(d, R.id.searchview, RAVI);
        tap(d, R.id.search_icon);
        assertShown(d, "Please enter a valid date.");

        click(d, R.id.complaint_other);
        tap(d, R.id.submit);
        assertShown(d, "Please enter complain.");

        assertNull(backend.user("9000000077"));
        assertEquals("5000.00", backend.user(DISTRIBUTOR).getString("currentBalance"));
        assertTrue(backend.complaints().isEmpty());
    }

    @Test
    public void theBackendsFailMessagesAreShown() throws Exception {
        Dashboard d = login(DISTRIBUTOR, "distributor3");
        // Each case gets a backend Fail text: a duplicate number, an account that is not this
        // distributor's member, 99999 over either balance, and a from date after the to date.
        click(d, R.id.member_reg);
        enter(d, R.id.name, "Twice");
        enter(d, R.id.mobile, SUNIL);
        enter(d, R.id.address, "1 Road");
        enter(d, R.id.pin, "110001");
        tap(d, R.id.submit);
        waitFor(() -> snackbars(d).contains("The mobile number " + SUNIL + " is already registered."));

        tile(d, R.id.send_balance);
        enter(d, R.id.mobile, "9000000002");
        enter(d, R.id.amount, "10");
        tap(d, R.id.submit);
        waitFor(() -> snackbars(d).contains("9000000002 is not your member."));

        memberRow(d, SUNIL).findViewById(R.id.transfer).performClick();
        enter(d, R.id.amount, "99999");
        tap(d, R.id.submit);
        waitFor(() -> snackbars(d).contains("Insufficient main balance."));
        assertUsable(d);

        memberRow(d, SUNIL).findViewById(R.id.revert).performClick();
        enter(d, R.id.amount, "99999");
        tap(d, R.id.submit);
        waitFor(() -> snackbars(d).contains("The member does not have that much main balance."));

        click(d, R.id.member_recharge_report);
        pickDate(d, R.id.from_, 0);
        pickDate(d, R.id.to_, -1);
        enter(d, R.id.searchview, RAVI);
        tap(d, R.id.search_icon);
        waitFor(() -> snackbars(d).contains("The from date must not be after the to date."));
        assertUsable(d);
        // No failed transfer or revert may have changed SUNIL's main balance.
        assertEquals("5000.00", backend.user(SUNIL).getString("currentBalance"));
    }

    // ---------------------------------------------------------------- helpers

    private Dashboard newDistributor(String mobile) {
        // Signs up with userType index 3, the choice this helper relies on for a distributor; the
        // looper is idled so the selections apply before typing, and the started activity marks
        // the sign-up reply.
        Sign_up signUp = Robolectric.buildActivity(Sign_up.class).setup().get();
        ((Spinner) signUp.findViewById(R.id.userType)).setSelection(3);
        ((Spinner) signUp.findViewById(R.id.commissionType)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(signUp, R.id.name, "New Distributors");
        type(signUp, R.id.mobile, mobile);
        type(signUp, R.id.password, "newdist");
        type(signUp, R.id.password_confirm, "newdist");
        click(signUp, R.id.submit);
        waitFor(() -> shadowOf(signUp).getNextStartedActivity() != null);
        return login(mobile, "newdist");
    }

    /**
     * Scrolls the list to its end while the server is down, and again once it is back: the list
     * asks for the page again. The restarted server knows no session, so it answers with this
     * message.
     */
    private void pageFailsThenIsAskedAgain(Dashboard d, RecyclerView list) {
        View loadingRow = view(d, R.id.loadItemsLayout_recyclerView);
        backend.stop();
        scrollToEnd(list);
        // The footer shows while the failing request is pending and turns INVISIBLE when the
        // failure ends it; paging must stay on so the second scroll asks again.
        assertEquals(View.VISIBLE, loadingRow.getVisibility());
        waitFor(() -> loadingRow.getVisibility() == View.INVISIBLE);
        startBackend();
        scrollToEnd(list);
        waitFor(() -> snackbars(d).contains("Your session is not valid. Please login again."));
    }



    /** Opens the member list from the home tile and returns the row of that member. */
    private View memberRow(Dashboard d, String mobile) {
        // Only rows that count reports are scanned; a number not among them fails the test with an
        // AssertionError.
        tile(d, R.id.user_list);
        RecyclerView list = view(d, R.id.rv);
        waitFor(() -> count(list) > 0);
        for (int i = 0; i < count(list); i++) {
            if (cell(list, i, R.id.phone).equals(mobile)) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row for " + mobile);
    }




    /** Goes home and taps a tile of the role's home screen. */
    private static void tile(Dashboard d, int id) {
        // Going home first puts the tile in the current fragment's view, where tap looks for it.
        click(d, R.id.home_ll);
        tap(d, id);
    }

    private static <T extends View> T view(Dashboard d, int id) {
        // Searches only the current fragment's view, not the whole activity; a fragment without a
        // view yet throws NullPointerException here.
        Fragment screen = screen(d);
        return screen.getView().findViewById(id);
    }

    private static String get(Dashboard d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private static void pickDate(Dashboard d, int id, int days) {
        tap(d, id);
        // Opens the field's date dialog, sets the latest dialog to today plus days (negative for
        // the past) and confirms; Calendar.add carries over month and year ends, and idling
        // delivers the date to the field.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int count(RecyclerView list) {
        // Idling first lets posted adapter updates land; -1 means no adapter yet, which no wait
        // condition here accepts.
        ShadowLooper.idleMainLooper();
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out by hand at 480×4000 pixels so rows are bound without a window; a
        // position with no laid-out row gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String cell(RecyclerView list, int position, int id) {
        // Throws NullPointerException when the row or the view with that id is missing.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void assertShown(Dashboard d, String message) {
        // Checks once without waiting, so callers use it after a wait whose condition comes with
        // the reply.
        assertTrue(snackbars(d) + " lacks " + message, snackbars(d).contains(message));
    }

    private static void assertEmptyAndUsable(Dashboard d) {
        RecyclerView list = view(d, R.id.rv);
        // getLatestDialog gives null when no dialog was ever shown, which would throw here; after
        // the wait the app must be usable and the list empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertUsable(d);
        assertEquals(0, count(list));
    }
}
