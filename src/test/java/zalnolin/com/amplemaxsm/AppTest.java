package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.AsmBackend;

/** Base of the tests: the backend stand-in runs in this process, back at its seed data for each test. */
public abstract class AppTest {

    protected AsmBackend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = AsmBackend.start(AsmBackend.PORT);
        backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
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
}
