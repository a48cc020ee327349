package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the outside SDK that MainActivity.onCreate starts; no registry serves it, so
 * starting it does nothing.
 */
public class c {

    public static void a(Context context, Object... args) {
    }
}
