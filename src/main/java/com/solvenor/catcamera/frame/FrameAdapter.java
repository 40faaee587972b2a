/*
 * Shows frames as image tiles in a RecyclerView and reports taps to a single listener. Each row's
 * holder reads its frame from the shared list by adapter position and loads the thumbnail with
 * Glide. Through PhotoFiles it also marks frames that are not yet on the device with a visible
 * badge and a tinted background. A tap stores the tapped position in selectedPosition before
 * calling the listener. refreshSelectedItem later rebinds just that row, so its downloaded state
 * is checked again.
 */
package com.solvenor.catcamera.frame;

import app.content.PhotoFiles;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.frame.models.Frame;

import com.bumptech.glide.request.RequestOptions;

import androidx.annotation.NonNull;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    public Context context;
    public List<Frame> frames;
    /**
     * Starts at 0, so refreshSelectedItem rebinds the first row until a tap with a listener set
     * changes it.
     */
    public int selectedPosition = 0;

    public void setListener(OnFrameClickListener listener) {
        this.listener = listener;
    }

    public OnFrameClickListener listener;

    /**
     * The list is kept by reference, not copied; a null list is allowed and counts as zero items
     * in getItemCount.
     */
    public FrameAdapter(Context context, List<Frame> frames) {
        this.context = context;
        this.frames = frames;
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false);
        return new FrameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        // The holder binds from its own adapter position, not from this position argument.
        holder.onBind();
    }


    @Override
    public int getItemCount() {
        return frames == null ? 0 : frames.size();
    }


    public void refreshSelectedItem()
    {
        // Only one row is rebound, so its badge and tint are refreshed without redrawing the whole
        // grid.
        notifyItemChanged(selectedPosition);
    }


    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView downloadMarker;
        public ImageView tileBackground;

        public FrameViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img_thumbnail);
            downloadMarker = view.findViewById(R.id.img_download);
            tileBackground = view.findViewById(R.id.img_frame_background);
            // Only the thumbnail takes clicks, not the whole row.
            thumbnail.setOnClickListener(v -> onItemClicked());
        }

        /**
         * The position is recorded only when a listener is set; without one, clicks do nothing. A
         * row being updated or removed has no adapter position (-1), and its tap is dropped.
         */
        public void onItemClicked() {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                selectedPosition = position;
                listener.onFrameClick(frames.get(position));
            }
        }

        public final void onBind() {
            Frame frame = frames.get(getAdapterPosition());
            // A null entry clears what the recycled row showed before and returns early.
            if (frame==null) {
                Glide.with(context).clear(thumbnail);
                downloadMarker.setVisibility(View.GONE);
                tileBackground.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            // Glide shows the placeholder drawable in the thumbnail until the image at this URL
            // has loaded.
            String url = frames.get(getAdapterPosition()).getThumbnail();
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_placeholder)
                    )
                    .into(thumbnail);

            // Frames that are not downloaded yet show the marker and a tinted background
            if (PhotoFiles.isFrameDownloaded(context, frame)) {
                // Both branches set the marker and the background, because a recycled holder still
                // shows the previous frame's state.
                downloadMarker.setVisibility(View.GONE);
                tileBackground.setBackgroundColor(Color.TRANSPARENT);
            } else {
                downloadMarker.setVisibility(View.VISIBLE);
                tileBackground.setBackgroundColor(context.getResources().getColor(R.color.not_downloaded_tint));
            }
        }
    }


    /**
     * The host gets the tapped Frame object itself rather than its position.
     */
    public interface OnFrameClickListener {
        void onFrameClick(Frame frame);
    }
}
