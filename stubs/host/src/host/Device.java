/*
 * Part of the host stand-in: the app runs in Robolectric here instead of on an Android device, and
 * this class does what the device's system would: it gives the device's networks their type names
 * (Robolectric leaves them empty), it stands for the user who allows the permissions the login
 * screen asks for (and the SMS ones, allowed in the phone's settings) and answers later
 * permission requests as the system does, since Robolectric creates no service when an activity
 * binds to one, it creates the app's bound service and hands its binder to bindService, it plays
 * the phone's radio for an SMS that arrives, and it does the system search's part for a search
 * box (Robolectric has no searchable configurations): suggestions from the activity's searchable
 * provider, and the intent a picked suggestion sends.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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

    /** An SMS arriving from the given number: the SMS_RECEIVED broadcast with its GSM deliver PDU. */
    public static void receiveSms(Context context, String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                        // no service centre address
        pdu.write(0x04);                        // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int k = 0; k < digits.length(); k += 2) {
            pdu.write(Character.digit(digits.charAt(k + 1), 16) << 4 | Character.digit(digits.charAt(k), 16));
        }
        pdu.write(0x00);                        // protocol identifier
        pdu.write(0x00);                        // GSM 7-bit default alphabet
        Calendar now = Calendar.getInstance();
        int[] stamp = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0};
        for (int v : stamp) pdu.write((v % 10) << 4 | v / 10);
        pdu.write(body.length());
        byte[] packed = new byte[(body.length() * 7 + 7) / 8];
        for (int c = 0, bit = 0; c < body.length(); c++) {
            for (int b = 0; b < 7; b++, bit++) {
                if ((body.charAt(c) >> b & 1) != 0) packed[bit / 8] |= 1 << (bit % 8);
            }
        }
        pdu.write(packed, 0, packed.length);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        context.sendBroadcast(sms);
    }

    /**
     * The suggestions the system search gives the activity's search box for the text typed, read
     * from its searchable configuration and provider: {text 1, text 2, intent data} each.
     */
    public static List<String[]> searchSuggestions(Activity screen, String query) {
        String[] config = searchable(screen);
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(config[0])
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath(query).build();
        List<String[]> out = new ArrayList<>();
        try (Cursor c = screen.getContentResolver().query(uri, null, config[1], new String[]{query}, null)) {
            while (c != null && c.moveToNext()) {
                out.add(new String[]{c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)),
                        c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))});
            }
        }
        return out;
    }

    /** The intent the search box sends to its activity when a suggestion is picked. */
    public static Intent suggestionIntent(Activity screen, String[] suggestion) {
        return new Intent(searchable(screen)[2]).setData(Uri.parse(suggestion[2])).setComponent(screen.getComponentName());
    }

    /** Authority, selection and intent action of the activity's searchable configuration. */
    private static String[] searchable(Activity screen) {
        try {
            ActivityInfo info = screen.getPackageManager().getActivityInfo(screen.getComponentName(), PackageManager.GET_META_DATA);
            XmlResourceParser xml = info.loadXmlMetaData(screen.getPackageManager(), "android.app.searchable");
            while (xml.next() != XmlResourceParser.START_TAG) {
                // up to <searchable>
            }
            String ns = "http://schemas.android.com/apk/res/android";
            return new String[]{xml.getAttributeValue(ns, "searchSuggestAuthority"), xml.getAttributeValue(ns, "searchSuggestSelection"),
                    xml.getAttributeValue(ns, "searchSuggestIntentAction")};
        } catch (Exception e) {
            throw new IllegalStateException("no searchable configuration for " + screen.getComponentName(), e);
        }
    }

    public static void prepare(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        if (trackService != null) trackService.destroy();
        trackService = Robolectric.buildService(UserTrackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UserTrackService.class),
                trackService.get().onBind(new Intent(app, UserTrackService.class)));
    }
}
