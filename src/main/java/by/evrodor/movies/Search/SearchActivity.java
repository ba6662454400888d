/*
 * Only sets the layout. No fragment transaction happens in code, so SearchFragment must come from
 * inflating activity_search_tv.
 */
package by.evrodor.movies.Search;

import android.app.Activity;
import android.os.Bundle;

import by.evrodor.movies.R;

/**
 * Hosts SearchFragment; its container search_fragment also holds the fragment's spinner.
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tv);
    }
}
