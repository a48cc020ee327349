/*
 * Checks that the test environment launches the app as a device would. The application object is
 * SKAppController from the manifest, and MainActivity inflates the login layout with its account
 * field. No gateway is started here; only ANDROID_ID is set before the launch.
 */
package com.elralor.powerpos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.elralor.net.SKAppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchesWithTheManifestApplicationAndLayout() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is created, as Host.start does.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertTrue(app instanceof SKAppController);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.edtStAcct));
    }
}
