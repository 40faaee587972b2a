/*
 * Shows a camera tile at position 0, then a grid of images loaded with Glide, and chooses for each
 * image between a plain tile and a selected tile that also shows a count. Selection is not held
 * here. Both the view type and the count are read by path from the shared ImagesCache singleton,
 * so after the cache changes a caller must call notifyImage or setImages to rebind. Clicks go to
 * one OnImageClickListener, and image taps report the index into the image list rather than the
 * adapter position.
 */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.helpers.ImagesCache;
import com.darsh.multipleimageselect.models.Image;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CAMERA_TYPE = 0;
    private static final int IMAGE_TYPE = 1;
    /**
     * Selected tiles use their own layout, so a tile changes holder type when its path enters or
     * leaves ImagesCache.
     */
    private static final int IMAGE_SELECT_TYPE = 2;

    private Context mContext;
    private List<Image> mImages;
    private OnImageClickListener mOnImageClickListener;

    public ImageAdapter(Context context) {
        this.mContext = context;
        this.mImages = new ArrayList<>();
    }

    public void setImages(List<Image> images) {
        this.mImages.clear();
        this.mImages.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the camera tile at position 0.
        return mImages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CAMERA_TYPE;
        }
        // Position 1 maps to mImages index 0.
        Image image = mImages.get(position - 1);
        // Selection is decided only by whether the cache holds this path, at the moment the row is
        // laid out.
        if (ImagesCache.getInstance().contains(image.path)) {
            return IMAGE_SELECT_TYPE;
        }
        return IMAGE_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case CAMERA_TYPE:
                View cameraView = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
                return new CameraViewHolder(cameraView);
            case IMAGE_SELECT_TYPE:
                View imageSelectView = LayoutInflater.from(mContext).inflate(R.layout.item_image_2, parent, false);
                return new ImageSelectViewHolder(imageSelectView);
            case IMAGE_TYPE:
            // An unknown view type falls back to a plain image tile.
            default:
                View imageView = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
                return new ImageViewHolder(imageView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            // Position minus one steps over the camera tile, as in getItemViewType.
            Glide.with(mContext).load(mImages.get(position - 1).path).into(((ImageViewHolder) holder).mImg);
        } else if (holder instanceof ImageSelectViewHolder) {
            Glide.with(mContext).load(mImages.get(position - 1).path).into(((ImageSelectViewHolder) holder).mImg);
            ((ImageSelectViewHolder) holder).mTvCount.setText(getCount(mImages.get(position - 1)) + "");
        }
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.mOnImageClickListener = listener;
    }

    /**
     * Scans the whole cache on each bind of a selected tile and compares path strings. It returns
     * 0 if nothing matches.
     */
    private int getCount(Image image) {
        int count = 0;
        for (Image item : ImagesCache.getInstance().getImages()) {
            if (image.path.equals(item.path)) {
                count++;
            }
        }
        return count;
    }

    public void notifyImage(Image image) {
        // The lookup uses the Image model's equality. A match refreshes its list index plus one,
        // so index 4 refreshes position 5, and images not in the list are ignored.
        if (mImages.contains(image)) {
            notifyItemChanged(mImages.indexOf(image) + 1);
        }
    }

    public interface OnImageClickListener {
        void onCameraClick();

        void onImageClick(int pos);
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {

        private CameraViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onCameraClick();
                }
            });
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;

        private ImageViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClickListener != null) {
                        // Reports the list index (adapter position minus one), the same index
                        // onBindViewHolder used for this tile.
                        mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
                    }
                }
            });
        }
    }

    public class ImageSelectViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private TextView mTvCount;

        private ImageSelectViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            mTvCount = itemView.findViewById(R.id.tvCount);
            itemView.setOnClickListener(v -> {
                if (mOnImageClickListener != null) {
                    // Uses the same index as the plain tile, so the listener need not know which
                    // layout was tapped.
                    mOnImageClickListener.onImageClick(getAdapterPosition() - 1);
                }
            });
        }
    }
}
