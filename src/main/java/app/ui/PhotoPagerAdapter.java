/*
 * Serves a ViewPager one ImageView per Image, loaded with Glide from the image's path. The list is
 * the caller's own object, so the caller removes a photo from it and then calls refresh. The pager
 * then drops every page and rebuilds the ones it needs from the list as it now stands.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;

import java.util.List;

/**
 * One page per photo of the caller's list, which the caller changes and then calls refresh.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    public Context context;
    public List<Image> images;

    public PhotoPagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    /**
     * Every page is rebuilt, so a deleted photo's page goes away.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Answering POSITION_NONE for every page is what makes refresh work: the pager destroys
        // each current page and calls instantiateItem again. Visible images are reloaded as a
        // result.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(images.get(position).path).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view itself serves as the page key. isViewFromObject compares it by identity, and
        // destroyItem removes it.
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
