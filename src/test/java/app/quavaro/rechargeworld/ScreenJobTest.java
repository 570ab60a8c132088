package app.quavaro.rechargeworld;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.quavaro.rechargeworld.Activity.Dashboard;
import app.quavaro.rechargeworld.fragment.Retailer.frag_recharge_history_retailer;
import app.quavaro.rechargeworld.fragment.common.frag_sendpayment_request;

/** What the report and account jobs read off a screen: its rows, its messages, whether it is usable. */
public abstract class ScreenJobTest extends JobTest {

    private String spinnerSelection;

    /** Each test starts as a freshly started app does: no list tab remembered from an earlier open. */
    @Before
    public void freshStart() {
        frag_recharge_history_retailer.request_for = null;
        frag_sendpayment_request.request_for = null;
    }

    /** Spinners report a selection on their next layout, as on a device, not at once inside setSelection. */
    @Before
    public void realSpinnerSelection() {
        spinnerSelection = System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void restoreSpinnerSelection() {
        if (spinnerSelection == null) {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        } else {
            System.setProperty("robolectric.useRealSpinnerSelection", spinnerSelection);
        }
    }

    /** Waits until the Dashboard shows that screen with its replies in, and a moment more for a late second reply. */
    protected static void await(Dashboard dashboard, Class<?> screen) {
        try {
            waitFor(() -> screen.isInstance(screen(dashboard)) && !busy(dashboard));
        } catch (AssertionError e) {
            throw new AssertionError(screen.getSimpleName() + " never became usable: loader showing "
                    + loaderShowing() + ", touches blocked " + touchBlocked(dashboard));
        }
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }


    protected static boolean busy(Dashboard dashboard) {
        return loaderShowing() || touchBlocked(dashboard);
    }

    protected static RecyclerView list(Dashboard dashboard) {
        return screen(dashboard).getView().findViewById(R.id.rv);
    }

    protected static int rows(Dashboard dashboard) {
        RecyclerView list = list(dashboard);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Row i of the screen's list, scrolled into view and laid out. */
    protected static View rowView(Dashboard dashboard, int i) {
        RecyclerView list = list(dashboard);
        list.scrollToPosition(i);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** What a user reads on row i: the texts of its shown views, in order. */
    protected static String row(Dashboard dashboard, int i) {
        return texts(rowView(dashboard, i)).trim();
    }

    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The message of the snackbar shown last. */
    protected static String snackbar(Dashboard dashboard) {
        List<String> messages = snackbars(dashboard);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Picks an item of a spinner on the screen, as a tap in its drop-down does. */
    protected static void choose(Dashboard dashboard, int spinner, int position) {
        ShadowLooper.idleMainLooper();
        ((Spinner) screen(dashboard).getView().findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

}
