/*
 * Turns a list of tab titles into ViewPager pages. getCount, getItem and getPageTitle all read the
 * same list by position, so they stay in step. Replacing the list through setCountries is what
 * makes the pager rebuild its tabs.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.editor.BackgroundListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One BackgroundListFragment page per tab title; the title is also the page's tab label.
 */
public class BackgroundPagerAdapter extends FragmentStatePagerAdapter {
    public List<String> countries = new ArrayList<>();

    public BackgroundPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The caller's list is kept, not copied. Later edits to it reach the pager only when
     * notifyDataSetChanged is called again.
     */
    public void setCountries(List<String> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the title at that position. An empty list gives a
        // count of 0, so no page is asked for.
        return BackgroundListFragment.newInstance(countries.get(position));
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return countries.get(position);
    }
}
