/*
 * Feeds a ViewPager with one fragment per Category, choosing the fragment class by category id,
 * and takes each tab title from its category's title.
 */
package by.evrodor.movies.Adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import by.evrodor.movies.Fragments.PageItemFragment;
import by.evrodor.movies.Fragments.TVItemFragment;

import com.example.movieclasses.Classes.Category;

import java.util.ArrayList;

/**
 * One tab per category: the TV channels category (9997) gets the channels grid, every other one
 * its film list.
 */
public class FilmsFragmentPageAdapter extends FragmentPagerAdapter {
    public static final int TV_CATEGORY = 9997;

    private ArrayList<Category> categories;

    public FilmsFragmentPageAdapter(FragmentManager fm, Context context, ArrayList<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        Category category = categories.get(position);
        // Example: three categories with ids 1, 9997 and 5 give a film page, a channels page and a
        // film page at positions 0, 1 and 2.
        if (category.getId() == TV_CATEGORY)
            return TVItemFragment.newInstance(category);
        return PageItemFragment.newInstance(category);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getTitle();
    }

    /**
     * Maps a page index back to its category id, for example to test it against TV_CATEGORY. A
     * position outside the list throws IndexOutOfBoundsException.
     */
    public int categoryId(int position) {
        return categories.get(position).getId();
    }
}
