/*
 * Feeds a RecyclerView grid from a list of gallery Image entries, inflating one item_my_photo cell
 * per entry and letting Glide load each entry's file path into the cell's image view. The list is
 * held by reference, so the owner changes it in place and calls notifyDataSetChanged to show the
 * changes. Taps are forwarded as adapter positions to one optional listener.
 */
package com.solvenor.catcamera.myphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.solvenor.catcamera.R;

import androidx.annotation.NonNull;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public Context context;
    /**
     * The caller's list instance itself, not a copy; changes made by the owning activity show up
     * after a notify call.
     */
    public List<Image> images;
    public OnImageClickListener listener;

    public ImageGridAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_my_photo, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return images == null ? 0 : images.size();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            // The listener is read at tap time, so one set after this holder was created still
            // receives clicks; getAdapterPosition can be RecyclerView.NO_POSITION while the item
            // is being removed.
            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onImageClick(getAdapterPosition());
                }
            });
        }

        public final void onBind(int position) {
            // The position comes from onBindViewHolder, which only passes indexes below
            // getItemCount.
            Image image = images.get(position);
            if (image != null) {
                Glide.with(context)
                        .load(image.path)
                        .into(imageView);
            }
        }
    }
}
