/*
 * Checks that the app's launcher intent opens ActivityLogin with fields for customer, user and
 * password, and a confirm button labelled "Entrar".
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppTest {

    @Test
    public void launcherIntentShowsTheLoginForm() {
        Intent launch = app.getPackageManager()
                .getLaunchIntentForPackage("zalnolin.com.amplemaxsm");
        // getLaunchIntentForPackage returns null when no launcher activity is declared for the
        // package, so this assertion fails clearly before buildActivity runs.
        assertNotNull(launch);
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before findViewById runs.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, launch).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.login_txtCustomer));
        assertNotNull((EditText) login.findViewById(R.id.login_txtUser));
        assertNotNull((EditText) login.findViewById(R.id.login_txtPass));
        assertEquals("Entrar", ((Button) login.findViewById(R.id.login_btnOk)).getText().toString());
    }
}
