/*
 * Lists the chosen image paths as thumbnails, each with a delete button. The list can be replaced,
 * grown by one or many, or shrunk by one entry, and each change sends the matching RecyclerView
 * notification so only the affected rows animate. Tapping delete removes nothing here. It only
 * reports the row's position to OnClickDelImageListener, and the entry goes away when remove is
 * called.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned list that setImages fills by clearing and copying the given paths.
     */
    private List<String> mImages;
    private Context mContext;
    private OnClickDelImageListener mOnClickDelImageListener;

    public SelectedImageAdapter(Context context) {
        this.mContext = context;
        this.mImages = new ArrayList<>();
    }

    public void setImages(List<String> images) {
        this.mImages.clear();
        this.mImages.addAll(images);
        notifyDataSetChanged();
    }

    public void addImage(String image) {
        this.mImages.add(image);
        // The new item is last, so its position is one less than the size after adding.
        notifyItemInserted(mImages.size() - 1);
    }

    public void addImages(List<String> images) {
        // Recorded before adding so the inserted range starts at the old end: 3 existing paths
        // plus 2 new ones notifies positions 3 and 4.
        int start = mImages.size();
        this.mImages.addAll(images);
        notifyItemRangeInserted(start, images.size());
    }

    public void remove(int pos) {
        // A position at or beyond the size is ignored, and callers must pass a non-negative one.
        if (mImages.size() > pos) {
            mImages.remove(pos);
            // Notifying after the list change lets RecyclerView shift the later rows up by one
            // without rebinding them all.
            notifyItemRemoved(pos);
        }
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout, so viewType is not consulted.
        View imageSelectView = LayoutInflater.from(mContext).inflate(R.layout.item_selected_image, parent, false);
        return new SelectedImageViewHolder(imageSelectView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectedImageViewHolder) {
            ((SelectedImageViewHolder) holder).onBind(position);
        }
    }

    public void setOnClickDelImageListener(OnClickDelImageListener listener) {
        this.mOnClickDelImageListener = listener;
    }

    public interface OnClickDelImageListener {
        void onDel(int pos);
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private ImageView mImgDel;

        private void initViews(View itemView) {
            mImg = itemView.findViewById(R.id.img);
            mImgDel = itemView.findViewById(R.id.imgDel);
        }

        private SelectedImageViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
            mImgDel.setOnClickListener(v -> {
                // A second tap while the removal is pending has no position (-1) and is ignored.
                if (mOnClickDelImageListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnClickDelImageListener.onDel(getAdapterPosition());
                }
            });
        }

        private void onBind(int position) {
            String path = mImages.get(position);
            // Null or empty paths skip the load and leave the recycled view's previous image in
            // place.
            if (!TextUtils.isEmpty(path)) {
                Glide.with(mContext).load(path).into(mImg);
            }
        }
    }
}
