/*
 * Receives the result DoubleClick reports once its interval has elapsed.
 */
package by.evrodor.movies.CustomElements.DoubleClick;

import android.view.View;

public interface DoubleClickListener {

    void onSingleClick(View v);
    void onDoubleClick(View v);
}
