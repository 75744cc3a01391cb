/*
 * Checks that ApplicationLifeCycle.isInForeground follows process start and stop events, once
 * through the process-wide LifecycleRegistry and once by calling the lifecycle adapter directly.
 * Both tests read and change the same static foreground flag, so each one first sends a stop to
 * begin from false.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MethodCallsLogger;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationLifeCycleTest {

    @Test
    public void processStartAndStopReachTheObserverAppRegistered() {
        // ProcessLifecycleOwner moves its registry so when the first screen starts and some time
        // after the last one stops (screens left by earlier tests would hold its counters here).
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping first makes the flag false whatever earlier tests left, so the start that
        // follows is a real change.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(ApplicationLifeCycle.isInForeground());
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(ApplicationLifeCycle.isInForeground());
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(ApplicationLifeCycle.isInForeground());
    }

    @Test
    public void adapterCallsEachHandlerOncePerLoggerAndNothingOnTheAnyPass() {
        ApplicationLifeCycle_LifecycleAdapter adapter = new ApplicationLifeCycle_LifecycleAdapter(new ApplicationLifeCycle());
        // A stop with a null logger resets the flag before the logged calls begin.
        adapter.callMethods(null, Lifecycle.Event.ON_STOP, false, null);
        MethodCallsLogger logger = new MethodCallsLogger();
        // With the third argument true no handler runs, so the flag stays false.
        adapter.callMethods(null, Lifecycle.Event.ON_START, true, logger);
        assertFalse(ApplicationLifeCycle.isInForeground());
        adapter.callMethods(null, Lifecycle.Event.ON_START, false, logger);
        assertTrue(ApplicationLifeCycle.isInForeground());
        adapter.callMethods(null, Lifecycle.Event.ON_STOP, false, logger);
        assertFalse(ApplicationLifeCycle.isInForeground());
        // This logger already recorded the start handler, so a second ON_START through it calls
        // nothing and the flag stays false.
        adapter.callMethods(null, Lifecycle.Event.ON_START, false, logger);
        assertFalse(ApplicationLifeCycle.isInForeground());
        // A null logger records nothing, so the start handler runs again.
        adapter.callMethods(null, Lifecycle.Event.ON_START, false, null);
        assertTrue(ApplicationLifeCycle.isInForeground());
    }
}
