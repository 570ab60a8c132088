/*
 * Drives the Retailer's service screens end to end through the real UI under Robolectric. Each
 * test logs in, taps a home tile, and picks an operator by spinner position. It then fills the
 * text fields and submits. Finally it checks what the screen shows and what the backend recorded:
 * balances, the recharge log, SMS and outlet id. Prepaid, postpaid and DTH debit the main balance,
 * while electricity, water and gas debit the separate utility balance, so each test also checks
 * that the other balance is untouched. Checks that follow a reply go through waitFor; checks made
 * straight after a click rely on the screen rejecting input before sending anything.
 */
package app.quavaro.rechargeworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.quavaro.rechargeworld.Activity.Browse_Plans;
import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Activity.Offers;
import app.quavaro.rechargeworld.fragment.Retailer.Dashboard_frag_retailer;
import app.quavaro.rechargeworld.fragment.Retailer.bus;
import app.quavaro.rechargeworld.fragment.Retailer.bus_details;
import app.quavaro.rechargeworld.fragment.Retailer.bus_list;
import app.quavaro.rechargeworld.fragment.Retailer.comingsoon;
import app.quavaro.rechargeworld.fragment.Retailer.datacard;
import app.quavaro.rechargeworld.fragment.Retailer.electricity;
import app.quavaro.rechargeworld.fragment.Retailer.gasbill;
import app.quavaro.rechargeworld.fragment.Retailer.otp_outletid;
import app.quavaro.rechargeworld.fragment.Retailer.payment_bus;
import app.quavaro.rechargeworld.fragment.Retailer.prepaid;

/**
 * The Retailer's recharge and bill jobs, each started from its tile on the Retailer home screen
 * after logging in, with the operators that Login stored.
 */
public class RetailerServicesTest extends JobTest {

    // ---------------------------------------------------------------- prepaid

    @Test
    public void prepaidRechargeDebitsMainBalanceAndReturnsHome() throws Exception {
        // This retailer starts with a main balance of 5000.00, as the refusal test below shows, so
        // a 199 recharge must leave 5000.00 − 199 = 4801.00.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.prepaid);
        assertEquals("Prepaid Recharge", text(dashboard, R.id.heading));
        // Spinner position 1 on the prepaid screen is the operator the log later records as Jio.
        select(dashboard, 1);
        type(dashboard, R.id.number, "9876543210");
        type(dashboard, R.id.amount, "199");
        click(dashboard, R.id.submit);

        // The reply arrives asynchronously; a successful recharge replaces the form with the home
        // fragment, which is why the balance check waits for it.
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("4801.00", text(dashboard, R.id.balance));
        // The backend's stored balance must match the one shown on the home screen, so a
        // screen-only update would fail here.
        assertEquals("4801.00", backend.user("9000000001").getString("currentBalance"));
        JSONObject recharge = last(backend.recharges());
        assertEquals("Jio", recharge.getString("operatorName"));
        assertEquals("9876543210", recharge.getString("mobileNumber"));
        // The snackbar formats the amount with two decimals (199 becomes 199.00) and quotes the
        // recharge id the backend assigned, read back from the last log entry.
        assertTrue(snackbars(dashboard).contains("Recharge of Rs 199.00 for 9876543210 (Jio) successful. Recharge id "
                + recharge.getString("rechargeId") + "."));
    }

    /** Back before each reply: the recharge or bill still updates the balance and ends on a usable home screen. */
    @Test
    public void rechargesAndBillsAnsweredAfterBackStillEndHome() throws Exception {
        // Runs four jobs in a row on one login, so each expected balance builds on the one before.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.prepaid);
        select(dashboard, 1);
        type(dashboard, R.id.number, "9876543210");
        type(dashboard, R.id.amount, "199");
        // Submits and leaves the screen before the reply, as the method comment describes, then
        // relies on the late reply to update home.
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        // 5000.00 − 199 = 4801.00.
        waitFor(() -> "4801.00".equals(text(dashboard, R.id.balance)));

        tap(dashboard, R.id.postpaid);
        // Position 0 on postpaid is the operator the postpaid test logs as Airtel Postpaid.
        select(dashboard, 0);
        type(dashboard, R.id.number, "9812345678");
        type(dashboard, R.id.amount, "450.50");
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        // 4801.00 − 450.50 = 4350.50.
        waitFor(() -> "4350.50".equals(text(dashboard, R.id.balance)));

        tap(dashboard, R.id.dth_);
        select(dashboard, 0);
        type(dashboard, R.id.number, "1012345678");
        type(dashboard, R.id.amount, "349");
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        // 4350.50 − 349 = 4001.50.
        waitFor(() -> "4001.50".equals(text(dashboard, R.id.balance)));

        tap(dashboard, R.id.water);
        select(dashboard, 1);
        type(dashboard, R.id.consmer_no, "MCW-4471");
        type(dashboard, R.id.amount, "320");
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        // Water is paid from the utility balance, which starts at 3000.00, so it drops to 3000 −
        // 320 = 2680.00. The main balance of 4001.50 is not involved.
        waitFor(() -> "2680.00".equals(text(dashboard, R.id.u_balance)));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        // Besides landing on the home fragment, the screen must still accept input after all four
        // late replies.
        assertUsable(dashboard);
    }

    @Test
    public void prepaidWithoutAmountOrBalanceStaysAndSaysWhy() throws Exception {
        // Two refusals in one test: the first is caught on the screen itself, the second only by
        // the backend.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.prepaid);
        type(dashboard, R.id.number, "9876543210");
        click(dashboard, R.id.submit);
        // This is checked right after the click without waiting, so the empty amount must be
        // rejected before any request is sent.
        assertTrue(snackbars(dashboard).contains("Please enter some amount."));

        type(dashboard, R.id.amount, "6000");
        click(dashboard, R.id.submit);
        // 6000 exceeds the 5000.00 main balance, and this message only comes back in the reply,
        // hence waitFor.
        waitFor(() -> snackbars(dashboard).contains("Insufficient main balance."));
        // A refused recharge keeps the form open instead of going home, and neither the shown nor
        // the stored balance changes.
        assertTrue(screen(dashboard) instanceof prepaid);
        assertEquals("5000.00", text(dashboard, R.id.balance));
        assertEquals("5000.00", backend.user("9000000001").getString("currentBalance"));
        // The recharge log must still have the same fixed size after the refused attempt.
        assertEquals(4, backend.recharges().size());
    }

    @Test
    public void prepaidOffersListTheNumbersROffersAndFillTheAmount() throws Exception {
        // The R-Offers button sends the typed number to the backend and opens the Offers activity
        // with that number's offers.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.prepaid);
        type(dashboard, R.id.number, "9876543210");
        click(dashboard, R.id.our_offer);

        Offers offers = follow(dashboard, Offers.class);
        RecyclerView rows = offers.findViewById(R.id.rv);
        // Rows appear only once the offers reply has been bound, so the test waits until all three
        // are laid out.
        waitFor(() -> rows.getChildCount() == 3);
        // Amounts are shown with a rupee sign and a space, while the value copied back to the form
        // is the bare number.
        assertEquals(Arrays.asList("₹ 49", "₹ 265", "₹ 599"), texts(rows, R.id.amount));
        assertEquals("1GB/day, unlimited calls, 28 days", texts(rows, R.id.details).get(1));

        // Tapping the second row's amount closes Offers and writes 265 into the amount field of
        // the still-open prepaid form.
        rows.getChildAt(1).findViewById(R.id.amount).performClick();
        assertTrue(offers.isFinishing());
        assertEquals("265", text(dashboard, R.id.amount));
    }

    @Test
    public void offersTheBackendRefusesShowItsMessageAndClose() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.prepaid);
        // An 11-digit number, which the backend refuses.
        type(dashboard, R.id.number, "98765432101");
        click(dashboard, R.id.our_offer);

        Offers offers = follow(dashboard, Offers.class);
        // On a refusal, Offers finishes itself rather than showing an empty list, and the
        // backend's message is shown as a toast.
        waitFor(offers::isFinishing);
        assertEquals("Please enter a valid 10 digit mobile number.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prepaidPlansByCircleAndTypeFillTheAmount() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.prepaid);
        // Browse opens the plans activity, which first lists circles and then, once one is picked,
        // tabs of plan types.
        click(dashboard, R.id.browse);

        Browse_Plans plans = follow(dashboard, Browse_Plans.class);
        pickCircle(plans, "Delhi NCR");
        // These are the plan-type tabs that the backend returns for Delhi NCR, in order.
        assertEquals(Arrays.asList("TOPUP", "FULLTT", "3G/4G"), tabs(plans));
        // Switches to the third tab so that the rows below belong to 3G/4G.
        tab(plans, "3G/4G");
        RecyclerView rows = plans.findViewById(R.id.rv);
        assertEquals(Arrays.asList("₹ 299", "₹ 719", "₹ 99"), texts(rows, R.id.amount));

        // Row index 2 is the ₹ 99 plan, so 99 is copied back as the amount.
        rows.getChildAt(2).findViewById(R.id.amount).performClick();
        assertTrue(plans.isFinishing());
        assertEquals("99", text(dashboard, R.id.amount));
    }

    // ---------------------------------------------------------------- postpaid

    @Test
    public void postpaidBillDebitsMainBalanceAndReturnsHome() throws Exception {
        // Postpaid follows the same flow as prepaid but with its own heading and operators.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.postpaid);
        assertEquals("Postpaid Recharge", text(dashboard, R.id.heading));
        select(dashboard, 0);
        type(dashboard, R.id.number, "9812345678");
        type(dashboard, R.id.amount, "450.50");
        click(dashboard, R.id.submit);

        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        // 5000.00 − 450.50 = 4549.50; the decimal amount must survive as typed.
        assertEquals("4549.50", text(dashboard, R.id.balance));
        assertEquals("4549.50", backend.user("9000000001").getString("currentBalance"));
        assertEquals("Airtel Postpaid", last(backend.recharges()).getString("operatorName"));
    }

    // ---------------------------------------------------------------- DTH

    @Test
    public void dthRechargeDebitsMainBalanceAndReturnsHome() throws Exception {
        // For DTH, the number field holds the customer id rather than a phone number.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.dth_);
        assertEquals("DTH Recharge", text(dashboard, R.id.heading));
        select(dashboard, 0);
        type(dashboard, R.id.number, "1012345678");
        type(dashboard, R.id.amount, "349");
        click(dashboard, R.id.submit);

        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        // 5000.00 − 349 = 4651.00.
        assertEquals("4651.00", text(dashboard, R.id.balance));
        assertEquals("4651.00", backend.user("9000000001").getString("currentBalance"));
        JSONObject recharge = last(backend.recharges());
        assertEquals("Tata Play", recharge.getString("operatorName"));
        assertEquals("1012345678", recharge.getString("mobileNumber"));
    }

    /**
     * On the DTH screen the our_offer button runs a customer lookup and shows the result in a
     * dialog, not the Offers activity.
     */
    @Test
    public void dthCustomerLookUpShowsTheSubscriber() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.dth_);
        select(dashboard, 0);
        type(dashboard, R.id.number, "1012345678");
        click(dashboard, R.id.our_offer);

        // Waits for the DTH screen's own dialog class, so any other dialog shown meanwhile does
        // not count.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.quavaro.rechargeworld.fragment.Retailer.dth.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each dialog line puts a label before the value from the lookup reply.
        assertEquals("Name - Anil Sharma", text(dialog, R.id.name));
        assertEquals("Balance - 120.50", text(dialog, R.id.balance));
        assertEquals("Monthly Recharge - 349", text(dialog, R.id.monthly_rec));
        assertEquals("Status - Active", text(dialog, R.id.status));
        assertEquals("Recharge Date - 15-08-2026", text(dialog, R.id.date));
        assertEquals("Plan - Hindi Smart HD", text(dialog, R.id.plan));
        // The OK button must dismiss the dialog.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void dthUnknownOrMissingCustomerIdSaysWhy() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.dth_);
        select(dashboard, 0);
        // The amount is filled in but the customer id is left empty, so submit is refused on the
        // screen before any request.
        type(dashboard, R.id.amount, "349");
        click(dashboard, R.id.submit);
        assertTrue(snackbars(dashboard).contains("Please enter your customer Id."));

        type(dashboard, R.id.number, "1099999999");
        click(dashboard, R.id.our_offer);
        // An unknown customer id is reported in a toast that quotes the id; waitFor is needed
        // because the message comes in the reply.
        waitFor(() -> "No subscriber with customer id 1099999999 for this operator.".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the local refusal nor the failed lookup may add a recharge.
        assertEquals(4, backend.recharges().size());
    }

    @Test
    public void dthPlansByCircleAndTypeFillTheAmount() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.dth_);
        // The operator is chosen before Browse, so the plans shown are for that DTH operator.
        select(dashboard, 0);
        click(dashboard, R.id.browse);

        Browse_Plans plans = follow(dashboard, Browse_Plans.class);
        pickCircle(plans, "Mumbai");
        // The DTH plan tabs are periods rather than data types.
        assertEquals(Arrays.asList("MONTHLY", "HALFYEARLY", "YEARLY"), tabs(plans));
        RecyclerView rows = plans.findViewById(R.id.rv);
        // No tab is clicked, so these are the rows the screen opens with.
        assertEquals(Arrays.asList("₹ 249", "₹ 399"), texts(rows, R.id.amount));

        // Index 1 is ₹ 399, copied back as 399.
        rows.getChildAt(1).findViewById(R.id.amount).performClick();
        assertTrue(plans.isFinishing());
        assertEquals("399", text(dashboard, R.id.amount));
    }

    // ---------------------------------------------------------------- electricity

    @Test
    public void electricityBillIsShownCopiedAndPaidFromUtilityBalance() throws Exception {
        // Electricity can fetch the bill first: bill_details looks up the consumer number and
        // shows the bill in a dialog.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.electricity);
        assertEquals("Electricity Bill", text(dashboard, R.id.heading));
        select(dashboard, 0);
        type(dashboard, R.id.consmer_no, "100200300");
        click(dashboard, R.id.bill_details);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof electricity.AlertDialog);
        Dialog bill = ShadowDialog.getLatestDialog();
        assertEquals("Customer Name: Suresh Yadav", text(bill, R.id.name));
        assertEquals("Due Date: 25-08-2026", text(bill, R.id.date));
        assertEquals("Amount: ₹ 1450.00", text(bill, R.id.amount));
        // Confirming the bill dialog copies its amount, without the rupee sign, into the amount
        // field.
        bill.findViewById(R.id.ok_btn).performClick();
        assertEquals("1450.00", text(dashboard, R.id.amount));

        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        // The utility balance drops 3000.00 − 1450.00 = 1550.00, while the main balance stays at
        // 5000.00.
        assertEquals("1550.00", text(dashboard, R.id.u_balance));
        assertEquals("5000.00", text(dashboard, R.id.balance));
        assertEquals("1550.00", backend.user("9000000001").getString("utilityBalance"));
        // For bills the consumer number is stored in the log's mobileNumber field.
        assertEquals("100200300", last(backend.recharges()).getString("mobileNumber"));
    }

    @Test
    public void electricityBillPaidThenLeftForTheWaterBillStillDebitsAndGoesHome() throws Exception {
        // The amount is typed directly here, with no bill lookup.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.electricity);
        select(dashboard, 0);
        type(dashboard, R.id.consmer_no, "100200300");
        type(dashboard, R.id.amount, "1450");
        // The stand-in answers under its own lock, so holding it keeps the reply back until the
        // user has left the bill screen.
        synchronized (backend) {
            // The submit click starts the request, while the held lock stops its reply from
            // arriving.
            screen(dashboard).getView().findViewById(R.id.submit).performClick();
            // Going back and then opening the water tile puts a different bill screen in front
            // before the electricity reply comes.
            dashboard.onBackPressed();
            ShadowLooper.idleMainLooper();
            // The lock is released on leaving this block, and only then can the reply land.
            tap(dashboard, R.id.water);
        }

        // The late electricity reply must still debit 1450 (3000.00 → 1550.00) and bring the user
        // home from the water screen.
        waitFor(() -> "1550.00".equals(text(dashboard, R.id.u_balance)));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("1550.00", backend.user("9000000001").getString("utilityBalance"));
        assertUsable(dashboard);
    }

    @Test
    public void electricityUnknownBillOrEmptyFieldsSayWhy() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.electricity);
        select(dashboard, 0);
        // With no consumer number the lookup is refused on the screen, so the check needs no wait.
        click(dashboard, R.id.bill_details);
        assertTrue(snackbars(dashboard).contains("Please enter your consumer number."));

        type(dashboard, R.id.consmer_no, "999");
        click(dashboard, R.id.bill_details);
        // A consumer number with no bill gets a reply-side message that quotes the number and is
        // shown as a snackbar.
        waitFor(() -> snackbars(dashboard).contains("No bill found for consumer number 999 with this operator."));
        // The failed lookup fills no amount, so submit is refused for the empty amount.
        click(dashboard, R.id.submit);
        assertTrue(snackbars(dashboard).contains("Please enter some amount."));
    }

    @Test
    public void retailerWithoutOutletRegistersItByOtpThenGetsElectricity() throws Exception {
        // This retailer has no outlet yet, so the electricity tile opens the OTP screen instead of
        // the bill form.
        Dashboard dashboard = login("9000000004", "retailer4");
        tap(dashboard, R.id.electricity);
        assertTrue(screen(dashboard) instanceof otp_outletid);
        // Opening the OTP screen makes the backend text an OTP to the retailer's number, and the
        // test waits for that SMS.
        waitFor(() -> backend.lastSms("9000000004") != null);
        String sms = backend.lastSms("9000000004");

        // Strips every non-digit from the SMS text, so this only yields the OTP if the message
        // holds no other digits.
        type(dashboard, R.id.otp, sms.replaceAll("\\D", ""));
        click(dashboard, R.id.submit_login);
        // A correct OTP registers the outlet and replaces the OTP screen with the electricity
        // form.
        waitFor(() -> screen(dashboard) instanceof electricity);
        assertEquals("Electricity Bill", text(dashboard, R.id.heading));
        assertTrue(snackbars(dashboard).contains("Your outlet is registered."));
        // The outlet id is stored on the backend user record.
        assertEquals("OT104", backend.user("9000000004").getString("outletId"));
    }

    @Test
    public void outletOtpEmptyOrWrongKeepsTheOtpScreen() throws Exception {
        Dashboard dashboard = login("9000000004", "retailer4");
        tap(dashboard, R.id.electricity);
        waitFor(() -> backend.lastSms("9000000004") != null);
        // An empty OTP is refused on the screen before any request.
        click(dashboard, R.id.submit_login);
        assertTrue(snackbars(dashboard).contains("Please enter otp."));

        type(dashboard, R.id.otp, "000000");
        click(dashboard, R.id.submit_login);
        // A wrong OTP is refused in the reply and the OTP screen stays.
        waitFor(() -> snackbars(dashboard).contains("Wrong OTP."));
        assertTrue(screen(dashboard) instanceof otp_outletid);
        // After the wrong OTP, the user's outlet id must read "0", not the OTP-prefixed id set on
        // success.
        assertEquals("0", backend.user("9000000004").getString("outletId"));
    }

    // ---------------------------------------------------------------- water and gas

    @Test
    public void waterBillIsPaidFromUtilityBalance() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.water);
        assertEquals("Water Bill", text(dashboard, R.id.heading));
        // Position 1 on the water screen is the operator logged as MCGM Water.
        select(dashboard, 1);
        type(dashboard, R.id.consmer_no, "MCW-4471");
        type(dashboard, R.id.amount, "320");
        click(dashboard, R.id.submit);

        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        // 3000.00 − 320 = 2680.00, taken from the utility balance.
        assertEquals("2680.00", text(dashboard, R.id.u_balance));
        assertEquals("2680.00", backend.user("9000000001").getString("utilityBalance"));
        JSONObject payment = last(backend.recharges());
        assertEquals("MCGM Water", payment.getString("operatorName"));
        assertEquals("MCW-4471", payment.getString("mobileNumber"));
    }

    @Test
    public void waterBillAboveUtilityBalanceShowsTheBackendsMessage() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.water);
        type(dashboard, R.id.consmer_no, "DJB-1001");
        click(dashboard, R.id.submit);
        // The consumer number is filled in but the amount is empty, so submit is refused on the
        // screen.
        assertTrue(snackbars(dashboard).contains("Please enter some amount."));

        // One paisa above the 3000.00 utility balance, which shows the backend compares exact
        // decimals.
        type(dashboard, R.id.amount, "3000.01");
        click(dashboard, R.id.submit);
        // The backend refuses the payment and both the shown and the stored utility balance stay
        // at 3000.00.
        waitFor(() -> snackbars(dashboard).contains("Insufficient utility balance."));
        assertEquals("3000.00", text(dashboard, R.id.u_balance));
        assertEquals("3000.00", backend.user("9000000001").getString("utilityBalance"));
    }

    @Test
    public void gasBillIsPaidFromUtilityBalance() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.gas);
        // The gas tile has a dedicated screen class.
        assertTrue(screen(dashboard) instanceof gasbill);
        assertEquals("Gas Bill", text(dashboard, R.id.heading));
        select(dashboard, 0);
        type(dashboard, R.id.consmer_no, "IGL-2020");
        type(dashboard, R.id.amount, "780");
        click(dashboard, R.id.submit);

        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        // 3000.00 − 780 = 2220.00.
        assertEquals("2220.00", text(dashboard, R.id.u_balance));
        assertEquals("2220.00", backend.user("9000000001").getString("utilityBalance"));
        JSONObject payment = last(backend.recharges());
        assertEquals("Indraprastha Gas", payment.getString("operatorName"));
        // Besides the operator, the log entry records the service as GAS.
        assertEquals("GAS", payment.getString("serviceName"));
    }

    // ---------------------------------------------------------------- bus and the other tiles

    @Test
    public void busTileLeadsThroughDateListAndSeatsToPayment() throws Exception {
        // The bus flow runs across four screens in order: search with date, bus list, seat layout,
        // then payment.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.bus);
        assertTrue(screen(dashboard) instanceof bus);
        assertEquals("Bus Tickets", text(dashboard, R.id.heading));

        click(dashboard, R.id.calIcon);
        // The calendar icon opens a DatePickerDialog, which is driven directly rather than through
        // touches.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // A date three days ahead, so the pick cannot collide with a minimum date set to today.
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date-set callback run before the label is read.
        ShadowLooper.idleMainLooper();
        // The label uses the pattern day, short month, comma, short weekday, with no space after
        // the comma, formatted in US English.
        assertEquals(new SimpleDateFormat("d MMM,EEE", Locale.US).format(day.getTime()), text(dashboard, R.id.calendar));

        click(dashboard, R.id.next);
        assertTrue(screen(dashboard) instanceof bus_list);
        RecyclerView buses = dashboard.findViewById(R.id.rv);
        // The bus list is filled from an asynchronous reply, so the test waits for at least one
        // row.
        waitFor(() -> buses.getChildCount() > 0);
        buses.getChildAt(0).performClick();
        // Lets the row click replace the list with the seat screen.
        ShadowLooper.idleMainLooper();
        assertTrue(screen(dashboard) instanceof bus_details);

        ViewGroup seats = dashboard.findViewById(R.id.left_seat);
        // Clicks the seat views at child indexes 0 and 3 of the left-hand seat group.
        seats.getChildAt(0).performClick();
        seats.getChildAt(3).performClick();
        // The booking footer appears once seats are picked, with the seat count and the total fare
        // for those two seats.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.footer).getVisibility());
        assertEquals("Seat: 2", text(dashboard, R.id.seat));
        assertEquals("₹ 1000", text(dashboard, R.id.price));
        // Done hands the picked seats to the payment screen.
        click(dashboard, R.id.done);
        assertTrue(screen(dashboard) instanceof payment_bus);
    }

    @Test
    public void busDateCanGoBackAndIsHandedOnAndADeckSwitchStartsTheSeatsAfresh() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.bus);
        Calendar day = Calendar.getInstance();
        // Moves forward 3 days and then back 2, ending one day ahead. This checks that a date
        // earlier than the previous pick is accepted.
        for (int days : new int[]{3, -2}) {
            click(dashboard, R.id.calIcon);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The picker's minimum date must not be later than now, so today remains pickable on
            // every opening.
            assertTrue("today can be picked", picker.getDatePicker().getMinDate() <= System.currentTimeMillis());
            // Calendar.add rolls over month and year ends, keeping the expected date in step with
            // the picker.
            day.add(Calendar.DAY_OF_MONTH, days);
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        String date = new SimpleDateFormat("d MMM,EEE", Locale.US).format(day.getTime());
        assertEquals(date, text(dashboard, R.id.calendar));
        click(dashboard, R.id.next);
        // The chosen date is passed to the bus list fragment as its "date" argument, in the same
        // format as the label.
        assertEquals(date, screen(dashboard).getArguments().getString("date"));

        RecyclerView buses = dashboard.findViewById(R.id.rv);
        waitFor(() -> buses.getChildCount() > 0);
        buses.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup seats = dashboard.findViewById(R.id.left_seat);
        seats.getChildAt(0).performClick();
        seats.getChildAt(3).performClick();
        // Switching to the upper deck clears the selection, so the footer hides.
        click(dashboard, R.id.upper);
        assertEquals(View.GONE, dashboard.findViewById(R.id.footer).getVisibility());
        // Back on the lower deck, earlier picks must not return; the same two seats are counted
        // afresh as 2.
        click(dashboard, R.id.lower);
        seats.getChildAt(0).performClick();
        seats.getChildAt(3).performClick();
        assertEquals("Seat: 2", text(dashboard, R.id.seat));
        assertEquals("₹ 1000", text(dashboard, R.id.price));
        // Clicking a picked seat again unpicks it, dropping the count from 2 to 1.
        seats.getChildAt(0).performClick();
        assertEquals("Seat: 1", text(dashboard, R.id.seat));
    }

    @Test
    public void datacardOpensItsScreenAndTheOtherTilesComingSoon() {
        // No reply is awaited here, so this test declares no checked exception.
        Dashboard dashboard = login("9000000001", "retailer1");
        tap(dashboard, R.id.data_card);
        assertTrue(screen(dashboard) instanceof datacard);
        assertEquals("Datacard Recharge", text(dashboard, R.id.heading));
        // Each remaining tile must open the coming-soon screen.
        for (int id : new int[]{R.id.aps, R.id.flight, R.id.pan, R.id.hotel, R.id.train, R.id.landline, R.id.insurance}) {
            // Back returns to home from the previous tile's screen before the next tile is tapped.
            dashboard.onBackPressed();
            tap(dashboard, id);
            // The failure message is the tile's resource entry name, so a failing tile is
            // identified.
            assertTrue(dashboard.getResources().getResourceEntryName(id), screen(dashboard) instanceof comingsoon);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void select(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.operator)).setSelection(position);
        // Lets the spinner's selection callback run before the next field is filled.
        ShadowLooper.idleMainLooper();
    }


    /**
     * Waits for the circle list, then clicks every row whose state_code text equals the name. It
     * waits again until the tab strip has entries and the rv view found is a different
     * RecyclerView from the circle list, which means the plan list has replaced it. A name
     * matching no row leaves that wait unmet.
     */
    private static void pickCircle(Browse_Plans plans, String name) {
        RecyclerView circles = plans.findViewById(R.id.rv);
        waitFor(() -> circles.getChildCount() > 0);
        for (int i = 0; i < circles.getChildCount(); i++) {
            TextView row = circles.getChildAt(i).findViewById(R.id.state_code);
            if (row.getText().toString().equals(name)) {
                row.performClick();
            }
        }
        waitFor(() -> ((ViewGroup) plans.findViewById(R.id.linear_scrollbar)).getChildCount() > 0
                && plans.findViewById(R.id.rv) != circles);
    }

    /**
     * Reads the tab labels in strip order; each child must be a TextView or the cast throws.
     */
    private static List<String> tabs(Browse_Plans plans) {
        ViewGroup strip = plans.findViewById(R.id.linear_scrollbar);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks every tab with a matching label, then idles so the rows for that tab are bound before
     * they are read.
     */
    private static void tab(Browse_Plans plans, String name) {
        ViewGroup strip = plans.findViewById(R.id.linear_scrollbar);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i)).getText().toString().equals(name)) {
                strip.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first so that pending binding lands. It reads only the rows currently laid out as
     * children, not every item the adapter holds, in on-screen order.
     */
    private static List<String> texts(RecyclerView rows, int id) {
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Reads a TextView from a dialog's own view tree rather than the activity's.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest entry; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    private static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }
}
