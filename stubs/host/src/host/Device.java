/*
 * Part of the host stand-in: the app runs in Robolectric here instead of on an Android device, and
 * this class does what the device's system would: it gives the device's networks their type names
 * (Robolectric leaves them empty), it stands for the user who allows the permissions the login
 * screen asks for and answers later permission requests as the system does, and, since
 * Robolectric creates no service when an activity binds to one, it creates the app's bound
 * service and hands its binder to bindService.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.WeakHashMap;

import zalnolin.com.amplemaxsm.model.UserTrackService;

public final class Device {

    private static ServiceController<UserTrackService> trackService;

    private Device() {
    }

    private static final Map<Activity, Object> answered = new WeakHashMap<>();

    /**
     * Answers the screen's pending permission request as the system does when the permissions
     * are already allowed: each one granted or denied as it stands.
     */
    public static void answerPermissions(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request == null || answered.get(screen) == request) return;
        answered.put(screen, request);
        int[] results = new int[request.requestedPermissions.length];
        for (int k = 0; k < results.length; k++) results[k] = screen.checkSelfPermission(request.requestedPermissions[k]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void prepare(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (trackService != null) trackService.destroy();
        trackService = Robolectric.buildService(UserTrackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UserTrackService.class),
                trackService.get().onBind(new Intent(app, UserTrackService.class)));
    }
}
