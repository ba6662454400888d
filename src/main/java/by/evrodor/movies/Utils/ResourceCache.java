/*
 * Keeps, for each root view, a SparseArray from resource id to the child found under that root,
 * and calls findViewById only on a miss.
 */
package by.evrodor.movies.Utils;

import android.util.SparseArray;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers the child views found by id under each root view, so a presenter looks each one up
 * only once per view holder.
 */
public class ResourceCache {
    /**
     * Weak keys let an entry be dropped once its root view is no longer referenced elsewhere.
     */
    private final Map<View, SparseArray<View>> mCachedViews = new WeakHashMap<>();

    public View getViewById(View view, int resId) {
        SparseArray<View> views = mCachedViews.get(view);
        if (views == null) {
            views = new SparseArray<>();
            mCachedViews.put(view, views);
        }
        View child = views.get(resId);
        // An id that is not found gives null, which is stored and then counts as a miss again, so
        // it is searched on every call.
        if (child == null) {
            child = view.findViewById(resId);
            views.put(resId, child);
        }
        return child;
    }
}
