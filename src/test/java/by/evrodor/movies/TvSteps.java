/*
 * Shared helpers for the TV tests. started reads the activity starts that one activity recorded
 * until it finds one of the wanted class. find searches visible views depth first for a TextView
 * whose text passes a test, and click climbs from that view to the nearest ancestor that has a
 * click listener and clicks it.
 */
package by.evrodor.movies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;

/** Steps the TV tests share: follow a screen the program started, click what a screen shows. */
public final class TvSteps {
    private TvSteps() {
    }

    /** The intent of the screen of this class that the activity started, or null (PageKinogo also asks to show its channel). */
    public static Intent started(Activity from, Class<?> screen) {
        // Each getNextStartedActivity call takes an intent off the recorded queue, so the starts
        // before the match are used up and a later call cannot see them.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
                return i;
        return null;
    }

    /** Clicks the shown button or card whose text starts with the given text. */
    public static void click(View root, String text) {
        // A text that is not shown makes find return null, and the loop then throws
        // NullPointerException.
        View view = find(root, shown -> shown.startsWith(text));
        // A label inside a card usually has no listener of its own, so the click goes to the first
        // clickable ancestor.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /** The shown view whose text passes the test (depth first), or null. */
    public static View find(View view, Predicate<String> text) {
        // An INVISIBLE or GONE view hides its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.test(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in index order, so the first match in depth-first order is
                // returned.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
