/*
 * Checks how AuthActivityStarter.Host starts an activity for a result. A host made from an
 * activity starts through that activity and reports the window's status bar color. A host made
 * from an added fragment has its result delivered back to that fragment. Once the fragment is
 * removed, the host starts nothing.
 */
package com.stripe.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityStarterTest {

    /**
     * Records the request code of the last result delivered to it; -1 means none has arrived.
     */
    public static class ResultFragment extends Fragment {
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void hostStartsForResultFromTheActivityOrFromItsAddedFragmentOnly() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A distinctive color, so the host's getStatusBarColor can be matched against the window's
        // value.
        activity.getWindow().setStatusBarColor(0xff112233);
        Bundle extras = new Bundle();
        extras.putString("k", "v");

        AuthActivityStarter.Host host = AuthActivityStarter.Host.Companion.create$stripe_release(activity);
        assertEquals(Integer.valueOf(0xff112233), host.getStatusBarColor());
        host.startActivityForResult$stripe_release(Activity.class, extras, 5);
        // Robolectric records start-for-result intents instead of launching them, and this call
        // takes the next recorded one.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("v", started.intent.getStringExtra("k"));

        ResultFragment fragment = new ResultFragment();
        // commitNow adds the fragment synchronously, so it is already attached when the host is
        // created from it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "auth").commitNow();
        AuthActivityStarter.Host fragmentHost = AuthActivityStarter.Host.Companion.create$stripe_release(fragment);
        assertSame(fragment, fragmentHost.getFragment$stripe_release());
        fragmentHost.startActivityForResult$stripe_release(Activity.class, extras, 7);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult delivers a result for the request started with this intent. The fragment
        // then sees the code 7 it started with, which shows the launch went through the fragment.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(7, fragment.requestCode);

        // Once its fragment is gone, the host starts nothing (not even from the activity).
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        fragmentHost.startActivityForResult$stripe_release(Activity.class, extras, 8);
        // Nothing is recorded, not even a start through the fragment's former activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
