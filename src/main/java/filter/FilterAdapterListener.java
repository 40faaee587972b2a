/*
 * Told which filter item was tapped, with its adapter, its position and the view that was tapped.
 */
package filter;

import android.view.View;

import com.solvenor.catcamera.adapter.filters.FilterItem;

public interface FilterAdapterListener {
    void onFilterClicked(FilterAdapter adapter, FilterItem item, int position, View view);
}
