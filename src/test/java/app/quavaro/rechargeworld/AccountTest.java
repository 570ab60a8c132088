/*
 * Robolectric tests that log in through the Login screen and open the Dashboard's side-menu
 * screens by clicking menu ids. They fill and submit the forms, then check both what the screen
 * shows and what the backend object recorded. Helpers such as login, click, tap, enter and waitFor
 * idle the main looper, so replies that arrive on networking threads are shown before the
 * assertions run. Each test logs in on its own, and the tests that change data read the result
 * back through backend.user or backend.feedback.
 */
package app.quavaro.rechargeworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Login.Login;
import app.quavaro.rechargeworld.fragment.APIuser.Dashboard_frag_api;
import app.quavaro.rechargeworld.fragment.Retailer.Dashboard_frag_retailer;
import app.quavaro.rechargeworld.fragment.common.bank_details;
import app.quavaro.rechargeworld.fragment.common.change_password;
import app.quavaro.rechargeworld.fragment.common.contact_us;
import app.quavaro.rechargeworld.fragment.common.feedback;
import app.quavaro.rechargeworld.fragment.common.update_profile;
import app.quavaro.rechargeworld.fragment.others.Dashboard_frag_other;

/** Account jobs from the side menu: profile, password, feedback, contact and bank details, and the notices at home. */
public class AccountTest extends ScreenJobTest {

    /** Job 6: the stored details, state and city included; a change is saved and shown on reopening. */
    @Test
    public void profileShowsTheStoredDetailsAndKeepsAChange() throws Exception {
        // This retailer login ends on Dashboard_frag_retailer, the home screen the form tests wait
        // for after a submit.
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.update_profile);
        await(dashboard, update_profile.class);
        // The form must show what the backend holds for this user at login; the same record is
        // read back after the submit below.
        assertEquals("Ravi Mobile Point", field(dashboard, R.id.fname));
        assertEquals("Kumar", field(dashboard, R.id.lname));
        assertEquals("ABCDE1234F", field(dashboard, R.id.pan));
        assertEquals("ravi@example.com", field(dashboard, R.id.mail_id));
        assertEquals("12 Main Bazaar", field(dashboard, R.id.address));
        assertEquals("110001", field(dashboard, R.id.pin));
        // State and city are checked by the text the spinners show; their ids are checked against
        // the backend after the submit.
        assertEquals("Delhi", chosen(dashboard, R.id.state));
        assertEquals("New Delhi", chosen(dashboard, R.id.city));

        enter(dashboard, R.id.lname, "Sharma");
        // The mail value mixes case, digits and a hyphen, so the form must send it unchanged for
        // the equality check below to pass.
        enter(dashboard, R.id.mail_id, "ravi.k@mail.Example-1.co.in");
        // The city is chosen after the state, and position 1 of each must give the stored ids "2"
        // and "4" checked below and the names shown on reopening.
        choose(dashboard, R.id.state, 1);
        choose(dashboard, R.id.city, 1);
        tap(dashboard, R.id.submit);
        // A successful submit returns to the retailer home, and the confirmation is read from the
        // snackbar shown there.
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("Your profile has been updated.", snackbar(dashboard));
        // backend.user returns the stored record as JSON, looked up by the login mobile.
        JSONObject user = backend.user("9000000001");
        assertEquals("Sharma", user.getString("lastName"));
        assertEquals("ravi.k@mail.Example-1.co.in", user.getString("emailId"));
        assertEquals("2", user.getString("stateId"));
        assertEquals("4", user.getString("cityId"));

        // Reopening the form loads it again, so the checks below prove that the change was kept
        // and not only that the fields still held what was typed.
        click(dashboard, R.id.update_profile);
        await(dashboard, update_profile.class);
        assertEquals("Sharma", field(dashboard, R.id.lname));
        assertEquals("Maharashtra", chosen(dashboard, R.id.state));
        assertEquals("Pune", chosen(dashboard, R.id.city));
    }

    /** Job 7: Login then refuses the old password and takes the new one. */
    @Test
    public void changedPasswordIsTheOneLoginTakes() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.change_password);
        await(dashboard, change_password.class);
        enter(dashboard, R.id.oldP, "retailer1");
        enter(dashboard, R.id.newP, "ravi2026");
        enter(dashboard, R.id.confirmP, "ravi2026");
        tap(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("Your password has been changed.", snackbar(dashboard));
        // The new password must reach the backend record exactly as typed.
        assertEquals("ravi2026", backend.user("9000000001").getString("password"));

        // Logout must start Login; the intent it sent is taken from the shadow activity and built
        // into a real screen.
        click(dashboard, R.id.logout);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        Login old = Robolectric.buildActivity(Login.class, next).setup().get();
        type(old, R.id.Username, "9000000001");
        type(old, R.id.pswd, "retailer1");
        click(old, R.id.submit_login);
        // A refused login leaves a snackbar and does not start Dashboard, so the wait is on the
        // message text.
        waitFor(() -> snackbars(old).contains("Invalid mobile number or password."));
        // login builds a fresh Login screen, and reaching Dashboard proves the new password is
        // accepted.
        Dashboard again = login("9000000001", "ravi2026");
        assertEquals("Retailer", text(again, R.id.cname_tv));
    }

    /** Back from each form before its reply, to the screen opened before it: the change is kept all the same and home shows, usable. */
    @Test
    public void accountFormsLeftBeforeTheReplyStillEndAtHome() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        // Opening contact_us first gives Back a screen to return to, so ending on home must come
        // from how the reply is handled, not from the Back press.
        click(dashboard, R.id.contactus);
        await(dashboard, contact_us.class);
        click(dashboard, R.id.change_password);
        await(dashboard, change_password.class);
        enter(dashboard, R.id.oldP, "retailer1");
        enter(dashboard, R.id.newP, "ravi2026");
        enter(dashboard, R.id.confirmP, "ravi2026");
        // leaveBeforeTheReply holds the backend's lock while tapping and pressing Back, so the
        // reply comes only after the form is detached.
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        // assertUsable fails if any dialog, such as the loader, is still showing or the window
        // still has FLAG_NOT_TOUCHABLE set.
        assertUsable(dashboard);
        // The server applied the change even though the form was gone when its reply came.
        assertEquals("ravi2026", backend.user("9000000001").getString("password"));

        click(dashboard, R.id.contactus);
        await(dashboard, contact_us.class);
        click(dashboard, R.id.feedback);
        await(dashboard, feedback.class);
        enter(dashboard, R.id.feedback, "Please add more DTH operators.");
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        assertUsable(dashboard);
        // Exactly one record was stored; a repeated submission would make this 2.
        assertEquals(1, backend.feedback().size());

        click(dashboard, R.id.contactus);
        await(dashboard, contact_us.class);
        click(dashboard, R.id.update_profile);
        await(dashboard, update_profile.class);
        enter(dashboard, R.id.lname, "Sharma");
        leaveBeforeTheReply(dashboard, () -> tap(dashboard, R.id.submit));
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        assertUsable(dashboard);
        assertEquals("Sharma", backend.user("9000000001").getString("lastName"));
    }

    /** Job 8: feedback. */
    @Test
    public void feedbackIsStored() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.feedback);
        await(dashboard, feedback.class);
        enter(dashboard, R.id.feedback, "Please add more DTH operators.");
        tap(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        assertEquals("Thankyou for your feedback.", snackbar(dashboard));
        // get(0) is the first feedback stored since the backend started.
        JSONObject stored = backend.feedback().get(0);
        assertEquals("101", stored.getString("userId"));
        assertEquals("Please add more DTH operators.", stored.getString("message"));
    }

    /** Job 8: contact us and the company's bank accounts. */
    @Test
    public void contactUsAndTheCompanysBankAccountsShow() {
        // A distributor login shows that contact_us and bank_details are reached from that role's
        // menu too.
        Dashboard dashboard = login("9000000003", "distributor3");
        click(dashboard, R.id.contactus);
        await(dashboard, contact_us.class);
        // The screen's full text is passed as the failure message, so a failed match shows what
        // was on screen.
        assertTrue(texts(screen(dashboard).getView()), texts(screen(dashboard).getView()).contains("contact your distributor or our support team"));

        click(dashboard, R.id.bank_detail);
        await(dashboard, bank_details.class);
        // Three accounts are expected, and the first row's full text fixes the order and labels of
        // its fields.
        assertEquals(3, rows(dashboard));
        assertEquals("Bank State Bank of India Address Parliament Street, New Delhi 110001 IFSC SBIN0000691 Account no. 30123456789",
                row(dashboard, 0));
        // Only the start of the last row is checked, so the rest of its text may vary.
        assertTrue(row(dashboard, 2), row(dashboard, 2).startsWith("Bank ICICI Bank"));
    }

    /** Job 8: the notices on the ApiUser's and the distributor's home screens. */
    @Test
    public void homeOfTheApiUserAndOfTheDistributorShowTheNoticesLoginStored() {
        Dashboard api = login("9000000002", "apiuser2");
        // Each role lands on its own home fragment, and both must show the same notices.
        assertTrue(screen(api) instanceof Dashboard_frag_api);
        assertNotices(api);

        Dashboard distributor = login("9000000003", "distributor3");
        assertTrue(screen(distributor) instanceof Dashboard_frag_other);
        assertNotices(distributor);
    }

    /** The forms' empty-field messages, and the backend's check of the old password. */
    @Test
    public void accountFormsNameAnEmptyFieldAndTheServersRefusal() throws Exception {
        Dashboard dashboard = login("9000000001", "retailer1");
        click(dashboard, R.id.change_password);
        await(dashboard, change_password.class);
        // An empty form is refused on the device before any request, and the first empty field is
        // the one named.
        tap(dashboard, R.id.submit);
        assertEquals("Please enter old password.", snackbar(dashboard));
        enter(dashboard, R.id.oldP, "retailer9");
        enter(dashboard, R.id.newP, "ravi2026");
        enter(dashboard, R.id.confirmP, "ravi2026");
        // A wrong old password passes the local checks and is refused by the server instead.
        tap(dashboard, R.id.submit);
        waitFor(() -> "The old password is not correct.".equals(snackbar(dashboard)));
        // A refusal keeps the form open, while a success returns home.
        assertTrue(screen(dashboard) instanceof change_password);
        assertEquals("retailer1", backend.user("9000000001").getString("password"));

        click(dashboard, R.id.feedback);
        await(dashboard, feedback.class);
        // The empty feedback is refused locally, so nothing reaches the backend.
        tap(dashboard, R.id.submit);
        assertEquals("Please enter your feedback.", snackbar(dashboard));
        assertEquals(0, backend.feedback().size());
    }

    /** The notices flipper shows one page per holiday that Login stored. */
    private static void assertNotices(Dashboard dashboard) {
        // The flipper is looked up in the current home fragment's view, not in the activity.
        ViewFlipper notices = screen(dashboard).getView().findViewById(R.id.viewflipper);
        assertEquals(9, notices.getChildCount());
        String first = ((TextView) notices.getChildAt(0)).getText().toString();
        // Only the end of the first page is checked, so any text placed before the notice does not
        // matter.
        assertTrue(first, first.endsWith("Republic Day: bank transfers are settled the next working day."));
    }

    private static String field(Dashboard dashboard, int id) {
        // Works for any TextView on the current screen, EditText included, since it reads getText.
        return ((TextView) screen(dashboard).getView().findViewById(id)).getText().toString();
    }

    /** The item that a spinner on the screen shows. */
    private static String chosen(Dashboard dashboard, int spinner) {
        // Idling first lets posted spinner updates run before the selected view is read; the cast
        // needs the spinner's item view to be a TextView.
        ShadowLooper.idleMainLooper();
        return ((TextView) ((Spinner) screen(dashboard).getView().findViewById(spinner)).getSelectedView()).getText().toString();
    }

}
