package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.HelperData;

import android.content.Context;

/** Changes to the app's local database that stand for what a screen or an earlier day left there. */
final class HelperDb {
    private HelperDb() {
    }

    static void exec(Context context, String sql) {
        HelperData helper = new HelperData(context);
        helper.getWritableDatabase().execSQL(sql);
        helper.close();
    }
}
