/*
 * The host stand-in: there is no Android device here, so the app runs in Robolectric. This starts
 * the backend stand-in, then the app from its launcher intent, and shows what a user sees: the
 * screen's title, texts and fields, and the dialog on top. Commands typed on standard input act as
 * the user's fingers:
 *   type <field id> <text>    click <view id or text>    menu <item id or title>
 *   select <spinner id> <n>   row <list id> <text>       date <yyyy-mm-dd>
 *   dialog <button text>      wait <seconds>    sms <from number> <text>
 *   search <text>             pick <n>          (a search box's suggestions, and picking one)
 *   gps <latitude> <longitude>                  (the device's position)
 *   hold <latitude> <longitude>                 (a long press on the map at that point)
 *   back    launch    show    quit              (the back key; the app's icon, after it closed)
 * An SMS the app sends is printed and reported as sent; "sms" delivers one to the app.
 * Ids are the resource names of the layouts (login_txtUser, login_btnOk ...). Each command lets
 * the app run until its work is done, then shows the screen again. The screen is also drawn into
 * target/screen.png. As on a device, a screen that another covers is paused and stopped, and is
 * restarted and resumed when uncovered; when the app opens Android's home screen, it goes to the
 * background until "launch" closes its screens and starts it again from its launcher intent.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.AsmBackend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The app is in the background: Android's home screen is shown, and the screen on top is stopped. */
    private boolean background;

    @Test
    public void run() throws Exception {
        AsmBackend.start(AsmBackend.PORT);
        Device.prepare(RuntimeEnvironment.getApplication());
        launch();
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] cmd = line.trim().split("\\s+", 3);
            if (cmd[0].isEmpty()) continue;
            if (cmd[0].equals("quit")) break;
            try {
                act(cmd);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    /** Starts the app from its launcher intent, as its icon does. */
    private void launch() throws ReflectiveOperationException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        stack.add(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup());
    }

    /** The dialogs still up over the screen on top, the last shown last. */
    private List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            Context owner = shown.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.isShowing() && owner == top()) out.add(shown);
        }
        return out;
    }

    private Dialog topDialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private View find(String name) {
        Dialog dialog = topDialog();
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        if (id == 0) id = top().getResources().getIdentifier(name, "id", "android");
        View view = null;
        if (dialog != null && dialog.isShowing() && id != 0) view = dialog.findViewById(id);
        if (view == null && id != 0) view = top().findViewById(id);
        if (view == null) view = byText(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), name);
        if (view == null) throw new IllegalArgumentException("no view " + name);
        return view;
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = byText(((ViewGroup) v).getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void act(String[] cmd) throws ReflectiveOperationException {
        if (background && !cmd[0].matches("launch|wait|sms|gps|show")) {
            System.out.println("! the app is in the background: launch starts it again");
            return;
        }
        switch (cmd[0]) {
            case "type":
                ((EditText) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
                break;
            case "click": {
                View v = find(cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1]);
                while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v instanceof CompoundButton)) v = (View) v.getParent();
                v.performClick();
                break;
            }
            case "row": {
                ViewGroup list = (ViewGroup) find(cmd[1]);
                for (int k = 0; k < list.getChildCount(); k++) {
                    if (texts(list.getChildAt(k)).contains(cmd[2])) {
                        clickable(list.getChildAt(k)).performClick();
                        break;
                    }
                }
                break;
            }
            case "select":
                ((Spinner) find(cmd[1])).setSelection(Integer.parseInt(cmd[2]));
                break;
            case "menu": {
                String item = cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1];
                int id = item.equals("home") ? android.R.id.home : top().getResources().getIdentifier(item, "id", top().getPackageName());
                if (id == 0) id = menuByTitle(item);
                shadowOf(top()).clickMenuItem(id);
                break;
            }
            case "date": {
                String[] d = cmd[1].split("-");
                DatePickerDialog picker = (DatePickerDialog) topDialog();
                picker.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
                break;
            }
            case "dialog": {
                Dialog dialog = topDialog();
                View button = byText(dialog.getWindow().getDecorView(), cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1]);
                button.performClick();
                break;
            }
            case "search":
                suggestions = Device.searchSuggestions(top(), cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1]);
                for (int k = 0; k < suggestions.size(); k++) {
                    System.out.println("  " + (k + 1) + ") " + suggestions.get(k)[0] + "  " + suggestions.get(k)[1]);
                }
                break;
            case "pick":
                stack.get(stack.size() - 1).newIntent(Device.suggestionIntent(top(), suggestions.get(Integer.parseInt(cmd[1]) - 1)));
                break;
            case "gps": {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(cmd[1]));
                fix.setLongitude(Double.parseDouble(cmd[2]));
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) top().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            }
            case "hold": {
                SupportMapFragment map = mapOf(((FragmentActivity) top()).getSupportFragmentManager().getFragments());
                if (map == null) throw new IllegalArgumentException("no map on this screen");
                LatLng point = new LatLng(Double.parseDouble(cmd[1]), Double.parseDouble(cmd[2]));
                map.getMapAsync(googleMap -> googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(point, googleMap.getCameraPosition().zoom))));
                shadowOf(Looper.getMainLooper()).idle();
                map.getView().performLongClick();
                break;
            }
            case "sms":
                Device.receiveSms(top(), cmd[1], cmd[2]);
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(cmd[1])));
                break;
            case "back": {
                Dialog dialog = topDialog();
                View window = (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "launch":
                // Here "launch" destroys every screen and starts the app afresh from its launcher
                // intent, whereas on Android tapping the icon while the app is in the background
                // brings its existing task to the front with its screens and their state kept.
                toBackground();
                for (int k = stack.size() - 1; k >= 0; k--) stack.get(k).destroy();
                stack.clear();
                background = false;
                launch();
                break;
            case "show":
                break;
            default:
                System.out.println("commands: type click row select menu date dialog wait sms search pick gps hold back launch show quit");
        }
    }

    /** The view of a list row that takes its taps: the row, or (in a ripple wrapper) the view it wraps. */
    private static View clickable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) return v;
        for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
            View found = clickable(((ViewGroup) v).getChildAt(k));
            if (found.hasOnClickListeners()) return found;
        }
        return v;
    }

    /** The first map among these fragments and the ones they hold. */
    private static SupportMapFragment mapOf(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof SupportMapFragment) return (SupportMapFragment) fragment;
            SupportMapFragment inner = fragment.isAdded() ? mapOf(fragment.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private int menuByTitle(String title) {
        android.view.Menu menu = shadowOf(top()).getOptionsMenu();
        Toolbar toolbar = toolbar(top().getWindow().getDecorView());
        if (menu == null && toolbar != null) menu = toolbar.getMenu();
        for (int k = 0; menu != null && k < menu.size(); k++) {
            MenuItem item = menu.getItem(k);
            if (item.getTitle().toString().equalsIgnoreCase(title)) return item.getItemId();
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** The screen's toolbar, which holds its options menu when it is the screen's action bar. */
    private static Toolbar toolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            Toolbar found = toolbar(((ViewGroup) v).getChildAt(k));
            if (found != null) return found;
        }
        return null;
    }

    private ShadowSmsManager.TextSmsParams smsSent;
    private List<String[]> suggestions = new ArrayList<>();

    /** Android's home screen comes up: the screen on top is paused and stopped. */
    private void toBackground() {
        if (!background) stack.get(stack.size() - 1).pause().stop();
        background = true;
    }

    /** Lets the app's work run, opens the screens it starts and drops the ones that finished. */
    private void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 30; ) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            if (sms != null && sms != smsSent) {
                smsSent = sms;
                System.out.println("SMS to " + sms.getDestinationAddress() + ": " + sms.getText().trim());
                try {
                    // Here the sent intent is fired with RESULT_OK as soon as the message is
                    // recorded, and a delivery intent is never fired, unlike Android, which
                    // reports the result once the radio has sent the message and fires the
                    // delivery intent only when the recipient's network confirms it.
                    if (sms.getSentIntent() != null) sms.getSentIntent().send(top(), Activity.RESULT_OK, null);
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new RuntimeException(e);
                }
                quiet = 0;
                continue;
            }
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next != null && next.hasCategory(Intent.CATEGORY_HOME)) {
                toBackground();
                quiet = 0;
                continue;
            }
            // Only intents naming a screen of the app's own package are opened here; an implicit
            // intent, or one for another app's screen, is taken off the queue and dropped, whereas
            // Android resolves it and starts the matching activity of whatever app handles it.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top().getPackageName())) {
                try {
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityInfo info = top().getPackageManager().getActivityInfo(next.getComponent(), 0);
                    // Only the singleTop launch mode is honoured here, and only for the screen on
                    // top; other launch modes and intent flags such as FLAG_ACTIVITY_CLEAR_TOP or
                    // FLAG_ACTIVITY_NEW_TASK are ignored, so a new screen is always pushed, unlike
                    // Android, which may reuse or clear screens already in the task.
                    if (top().getClass() == screen && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                        stack.get(stack.size() - 1).newIntent(next);
                    } else {
                        ActivityController<? extends Activity> covered = stack.get(stack.size() - 1);
                        if (!background) covered.pause();
                        stack.add(Robolectric.buildActivity(screen, next).setup());
                        if (!background) covered.stop();
                        background = false;
                        Device.answerPermissions(top());
                    }
                } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                quiet = 0;
                continue;
            }
            // Only the screen on top is checked for finishing here, and the last remaining screen
            // is never removed, unlike Android, where finishing the only screen closes the task
            // and brings up the home screen, and a screen below the top that finishes is destroyed
            // as well.
            if (stack.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
                Activity done = finished.get();
                if (!background) finished.pause();
                if (!background) stack.get(stack.size() - 1).restart();
                shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                if (!background) stack.get(stack.size() - 1).resume();
                if (!background) finished.stop();
                finished.destroy();
                quiet = 0;
                continue;
            }
            // Each quiet round sleeps 50 ms of real time and moves the main looper's clock on by
            // the same 50 ms. Thirty quiet rounds in a row, about 1.5 seconds with nothing new,
            // end the settling, so a delayed task due later than that runs only after a "wait" or
            // a later command. On a device, such tasks run on their own as time passes.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet++;
        }
    }

    private void show() {
        if (background) {
            System.out.println("==== home screen (the app is in the background)");
            return;
        }
        Activity a = top();
        Dialog dialog = topDialog();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            Bitmap screen = drawn(a.getWindow().getDecorView());    // drawing also ends the views' animations, such as the drawer's
            if (dialog != null) screen = drawn(dialog.getWindow().getDecorView());
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("(no screenshot: " + e + ")");
        }
        System.out.println("==== " + a.getClass().getSimpleName() + " — " + a.getTitle());
        System.out.print(describe(a.getWindow().getDecorView(), "  "));
        for (Dialog shown : dialogs()) {
            System.out.println("---- dialog");
            System.out.print(describe(shown.getWindow().getDecorView(), "  "));
        }
    }

    private static Bitmap drawn(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) out.append(' ').append(texts(((ViewGroup) v).getChildAt(k)));
        }
        return out.toString();
    }

    private static String describe(View v, String indent) {
        if (!v.isShown()) return "";
        StringBuilder out = new StringBuilder();
        String id = v.getId() > 0 ? name(v) : "";
        if (v.getBackground() instanceof BitmapDrawable) out.append(indent).append("[image]\n");
        if (v instanceof EditText) {
            out.append(indent).append("[").append(id).append("] ").append(((EditText) v).getText())
                    .append(((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null ? "(" + ((EditText) v).getHint() + ")" : "").append('\n');
        } else if (v instanceof CompoundButton) {
            out.append(indent).append(((CompoundButton) v).isChecked() ? "(x) " : "( ) ").append(((CompoundButton) v).getText()).append(" ").append(id).append('\n');
        } else if (v instanceof Button) {
            out.append(indent).append("<").append(((Button) v).getText()).append("> ").append(id).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(((TextView) v).getText()).append(id.isEmpty() ? "" : "  " + id).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            out.append(indent).append("(").append(((TextView) v).getHint()).append(")  ").append(id).append('\n');
        } else if (v instanceof Spinner) {
            View item = ((Spinner) v).getSelectedView();
            out.append(indent).append("{").append(id).append("} ").append(item == null ? "" : texts(item).trim()).append('\n');
            return out.toString();
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) out.append(describe(((ViewGroup) v).getChildAt(k), indent));
        }
        return out.toString();
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
