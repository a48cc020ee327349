/*
 * Runs the app once the way the launcher would and reports what the login screen shows. Host.start
 * brings up the gateway on loopback, points AppConfig at it and clears any session left in
 * statics. The activity is then set up and its queued main-thread work is run. Next the view tree
 * is walked depth-first to print the visible texts, and the window is drawn into an ARGB bitmap.
 * The gateway is stopped in finally, so a failing screen does not leave it running.
 */
package com.elralor.powerpos;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import gateway.GatewayServer;

/**
 * The start: Robolectric is the host. Starts the gateway stand-in on loopback, launches the
 * login screen as the launcher would, prints what it shows and saves it as target/start.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GatewayServer gateway = Host.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs the work that the activity posted during setup, such as dialogs and first
            // requests, before anything is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("gateway: " + gateway.getUrl());
            System.out.println("title: " + main.getActionBar().getTitle());
            View screen = main.getWindow().getDecorView();
            print(screen);
            // An alert shown at start, for example one about a failed request, is printed so it is
            // not missed in the output.
            if (ShadowAlertDialog.getLatestAlertDialog() != null) {
                System.out.println("alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
            // setup has already laid out the decor view, so its width and height are the real
            // screen size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            gateway.stop();
        }
    }

    /**
     * Depth-first walk of the view tree; a view that is not shown ends its whole subtree, because
     * isShown also checks the ancestors.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so blank inputs still show their labels.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
