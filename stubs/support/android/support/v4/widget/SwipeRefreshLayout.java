package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout: a FrameLayout holding the list, with
 * the listener interface the query screens implement.
 */
public class SwipeRefreshLayout extends FrameLayout {

    /**
     * Stub never calls onRefresh; the library's pull gesture does.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
