/*
 * Hosts the details screen: it places a DetailsVideoKinogoFragment in R.id.details_fragment and
 * passes it the intent's extras as arguments. This happens on first creation and again for each
 * new intent that reaches the running activity.
 */
package by.evrodor.movies.Details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import by.evrodor.movies.R;

public class DetailViewKinogoActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view_kinogo);
        //add this if to get rid of duplicate fragment in case of a screen rotation
        if (savedInstanceState == null)
        {
            checkIntent(getIntent());
        }
    }

    /**
     * Uses replace rather than add, so a second intent swaps in a fresh fragment instead of
     * stacking another one on top.
     */
    private void checkIntent(Intent intent)
    {
        DetailsVideoKinogoFragment videoDetailFragment = new DetailsVideoKinogoFragment();
        videoDetailFragment.setArguments(intent.getExtras());
        getFragmentManager().beginTransaction().replace(R.id.details_fragment,
                videoDetailFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

}
