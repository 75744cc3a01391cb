package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Host side of the start: Robolectric does not start activities by itself, so this follows them. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper while background work (network, Parse) goes on, until cond holds. */
    public static boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling runs the tasks posted to the main looper. This is how results posted from
            // background threads get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            // The condition is checked before the deadline, so it is tested at least once even
            // with a zero timeout.
            if (System.currentTimeMillis() > end) return false;
            // An interrupt counts as a timeout.
            try { Thread.sleep(25); } catch (InterruptedException e) { return false; }
        }
    }

    /** Waits for the next activity that the app starts and brings it up; null if none starts in time. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(long timeoutMs) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found.
        // getNextStartedActivity removes the intent, so each started activity is followed only
        // once.
        if (!waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs)) return null;
        try {
            Class<T> activityClass = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(activityClass, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
