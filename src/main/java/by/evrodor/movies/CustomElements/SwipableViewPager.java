/*
 * Puts both touch entry points of ViewPager behind one flag.
 */
package by.evrodor.movies.CustomElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off.
 */
public class SwipableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwipableViewPager(Context context) {
        super(context);
    }

    public SwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While paging is disabled, short-circuiting skips the superclass entirely, so no drag
        // starts and the event is reported as unhandled.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets child views keep receiving touches while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
