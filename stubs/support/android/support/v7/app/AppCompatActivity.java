package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (no jar of it is served): a platform
 * Activity whose support action bar hands on to the platform action bar.
 */
public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // New wrapper each call, unlike library's.
        return bar == null ? null : new ActionBar(bar);
    }
}
