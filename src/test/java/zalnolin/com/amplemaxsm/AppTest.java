package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalnolin.com.amplemaxsm.model.HelperData;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.AsmBackend;
import host.Device;

/**
 * Base of the tests: the backend stand-in runs in this process, back at its seed data for each
 * test, and the app is driven as a user drives it: typing, clicking, reading the screen.
 */
public abstract class AppTest {

    protected AsmBackend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = AsmBackend.start(AsmBackend.PORT);
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
    }

    /** Lets the work a test started end, so that none of it runs into the next test. */
    @After
    public void finishWork() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on and time passes. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int k = 0; k < pairs.length; k += 2) map.put(pairs[k], pairs[k + 1]);
        return map;
    }

    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        Device.answerPermissions(controller.get());
        return controller.get();
    }

    /** The user leaves the screen for another and comes back to it. */
    protected static void comeBack(Activity screen) {
        screens.get(screen).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device turns: the screen is rebuilt from its saved state, and the new one is returned. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotate(T screen) {
        ActivityController<T> controller = (ActivityController<T>) screens.remove(screen);
        controller.recreate();
        screens.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits until the activity starts the given screen, and opens it with the intent it was given. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) started[0] = next;
            }
            return started[0] != null;
        });
        return launch(screen, started[0]);
    }

    /** Once the screen has finished, hands its result to the screen that started it. */
    protected static void returnTo(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static void select(View root, int spinnerId, int position) {
        ((Spinner) root.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The messages of the dialogs showing, "" while there is none. */
    protected static String dialogMessage() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (message != null) out.append(message.getText()).append('\n');
        }
        return out.toString();
    }

    /** The dialog shown last that is still showing. */
    protected static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) top = dialog;
        return top;
    }

    protected static void waitForDialog(String message) {
        waitFor(() -> dialogMessage().contains(message));
    }

    /** Presses a button of the dialog on top. */
    protected static void pressDialog(int which) {
        Dialog dialog = topDialog();
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose text holds the given text, or null. */
    protected static View row(View root, int listId, String contains) {
        RecyclerView list = root.findViewById(listId);
        if (list == null) return null;
        for (int k = 0; k < list.getChildCount(); k++) {
            if (texts(list.getChildAt(k)).contains(contains)) return list.getChildAt(k);
        }
        return null;
    }

    /** Taps a list row; a row wrapped in a ripple layout hands the tap to the view it wraps. */
    protected static void tap(View row) {
        View target = row instanceof MaterialRippleLayout ? ((ViewGroup) row).getChildAt(0) : row;
        assertTrue(target.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that shows exactly the given text. */
    protected static void tapText(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                View found = withText(((ViewGroup) view).getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** All the texts a view shows, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) out.append(texts(((ViewGroup) view).getChildAt(k)));
        }
        return out.toString();
    }

    /** Opens a client from the home screen's list, filtered by its name. */
    protected ActivityClient openClient(ActivityHome home, String name) {
        finishWork();
        View root = home.getWindow().getDecorView();
        type(root, R.id.homeList_txtFilter, name);
        waitFor(() -> row(root, R.id.homeList_recy, name) != null && row(root, R.id.homeList_recy, name).isShown());
        tap(row(root, R.id.homeList_recy, name));
        return follow(home, ActivityClient.class);
    }

    /** The first column of the first row a query on the app's local database gives. */
    protected String local(String sql, String... args) {
        HelperData helper = new HelperData(app);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            helper.close();
        }
    }

    /** Signs in from the launcher screen and returns the home screen it opens, once synced. */
    protected ActivityHome signIn(String user, String password) {
        ActivityHome home = signIn(user, password, ActivityHome.class);
        waitFor(() -> home.findViewById(R.id.homeMain_pager) != null);
        return home;
    }

    protected <T extends Activity> T signIn(String user, String password, Class<T> homeScreen) {
        ActivityLogin login = launch(ActivityLogin.class, new Intent(app, ActivityLogin.class));
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_txtCustomer, "demo");
        type(root, R.id.login_txtUser, user);
        type(root, R.id.login_txtPass, password);
        click(root, R.id.login_btnOk);
        return follow(login, homeScreen);
    }
}
