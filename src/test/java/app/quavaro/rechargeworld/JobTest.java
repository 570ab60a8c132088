package app.quavaro.rechargeworld;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.Login.Login;
import backend.Backend;

/**
 * Runs a job as a user would: the stand-in backend listens where the app's server string points,
 * replies arrive on the networking threads, and waitFor idles the main looper until they are shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(port());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The port of the app's server string, where the stand-in listens. */
    private static int port() {
        String server = RuntimeEnvironment.getApplication().getString(R.string.server);
        return Integer.parseInt(server.substring(server.indexOf(':') + 1));
    }

    /**
     * Does the tap and goes Back at once, as a user leaving a slow screen. The stand-in answers one
     * request at a time under its own lock, so holding it keeps the reply back until the screen's
     * exit animation has run and the screen is detached.
     */
    protected void leaveBeforeTheReply(Dashboard dashboard, Runnable tap) {
        synchronized (backend) {
            tap.run();
            dashboard.onBackPressed();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * The same, but the request fails after the screen has gone: the stopped stand-in's port is
     * taken by a server that takes the request, answers nothing and then closes.
     */
    protected void leaveBeforeAFailure(Dashboard dashboard, Runnable tap) throws IOException {
        backend.stop();
        try (ServerSocket silent = new ServerSocket(port())) {
            leaveBeforeTheReply(dashboard, tap);
        }
    }

    /**
     * With the stand-in stopped, scrolls the list to its end twice: the footer shows each time, so
     * a page that failed is asked for again.
     */
    protected void failedPageIsAskedAgain(RecyclerView list, View footer) {
        backend.stop();
        scrollToEnd(list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() != View.VISIBLE);
        scrollToEnd(list);
        assertEquals("the next page is asked for again", View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() != View.VISIBLE);
    }

    /** Lays the list out lower than its rows and scrolls it from the top to its end, as a finger would. */
    protected static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20);
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in on the Login screen and opens the Dashboard that it starts. */
    protected Dashboard login(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.Username, mobile);
        type(login, R.id.pswd, password);
        click(login, R.id.submit_login);
        Dashboard dashboard = follow(login, Dashboard.class);
        ShadowLooper.idleMainLooper();
        return dashboard;
    }

    /** Builds the activity that the given one started, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into a field of the screen that the Dashboard shows. */
    protected static void enter(Dashboard dashboard, int id, String text) {
        ((EditText) screen(dashboard).getView().findViewById(id)).setText(text);
    }

    /** Taps a view of the screen that the Dashboard shows. */
    protected static void tap(Dashboard dashboard, int id) {
        screen(dashboard).getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A loader or any other dialog of the test is still showing. */
    protected static boolean loaderShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static boolean touchBlocked(Activity activity) {
        return (activity.getWindow().getAttributes().flags & FLAG_NOT_TOUCHABLE) != 0;
    }

    /** No loader left showing and the window takes touches again. */
    protected static void assertUsable(Activity activity) {
        ShadowLooper.idleMainLooper();
        assertFalse("a loader is still showing", loaderShowing());
        assertFalse("touches are still blocked", touchBlocked(activity));
    }

    /** The screen that the Dashboard shows in its frame. */
    protected static Fragment screen(Dashboard dashboard) {
        ShadowLooper.idleMainLooper();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The messages of the custom snackbars shown on the activity. */
    protected static List<String> snackbars(Activity activity) {
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.tv && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
