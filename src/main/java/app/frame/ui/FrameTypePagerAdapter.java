/*
 * Feeds a ViewPager from a list of FrameType, building each page's fragment on demand. It also
 * keeps a map of the pages that currently exist, so other code can reach the live fragment for a
 * position.
 */
package app.frame.ui;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solvenor.catcamera.frame.FrameListFragment;
import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager with one FrameListFragment per FrameType, each given the same columnCount.
 */
public class FrameTypePagerAdapter extends FragmentStatePagerAdapter {
    public List<FrameType> frameTypes = new ArrayList<>();
    // Fragments currently instantiated, keyed by page position
    public SparseArray<Fragment> fragments = new SparseArray<>();
    public int columnCount;

    public FrameTypePagerAdapter(FragmentManager fm, int columnCount) {
        super(fm);
        this.columnCount = columnCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry here keeps the map in step with the pager, so a lookup for a
        // destroyed page returns null.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public void setFrameTypes(List<FrameType> list) {
        frameTypes.clear();
        frameTypes.addAll(list);
        // notifyDataSetChanged updates the page count and titles. The default getItemPosition
        // keeps pages that already exist, so their fragments are not rebuilt with the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return frameTypes.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return frameTypes.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        // The type's list is passed as a raw ArrayList, so getList must return an ArrayList or the
        // cast throws ClassCastException.
        return FrameListFragment.newInstance((ArrayList) frameTypes.get(position).getList(), columnCount);
    }

    public SparseArray<Fragment> getFragments() {
        return fragments;
    }
}
