/*
 * Shows overlay thumbnails in a RecyclerView and reports taps by position. The adapter owns its
 * list: replaceOverlays copies incoming overlays into it and redraws every row, and holders read
 * from it by adapter position. Each bound row loads its thumbnail with Glide. Through PhotoFiles,
 * it also shows a badge and a color filter for overlays that are not yet downloaded. getOverlay
 * lets a caller turn a reported position back into an overlay.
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
import com.solvenor.catcamera.frame.models.Overlay;

import com.bumptech.glide.request.RequestOptions;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

    public Context context;
    public List<Overlay> overlays;

    public void setListener(OnOverlayClickListener listener) {
        this.listener = listener;
    }

    public OnOverlayClickListener listener;

    public OverlayAdapter(Context context) {
        this.context = context;
        // Starts as an empty list, which replaceOverlays fills.
        this.overlays = new ArrayList<>();
    }

    @NonNull
    @Override
    public OverlayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_overlay, parent, false);
        return new OverlayViewHolder(itemView);
    }

    public void replaceOverlays(List<Overlay> overlays) {
        // Clearing and refilling keeps the same list object, so a list earlier returned by
        // getOverlays sees the new contents.
        this.overlays.clear();
        this.overlays.addAll(overlays);
        // The whole data set is reported as changed, so every visible row rebinds.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull OverlayViewHolder holder, int position) {
        holder.onBind();
    }

    public Overlay getOverlay(int position) {
        // Positions at or past the end give null instead of throwing; for example, with 3
        // overlays, position 3 returns null.
        return position < overlays.size() ? overlays.get(position) : null;
    }

    public List<Overlay> getOverlays() {
        // Returns the live list, not a copy, so changes made through it reach the adapter without
        // any notify call.
        return overlays;
    }

    @Override
    public int getItemCount() {
        return overlays == null ? 0 : overlays.size();
    }


    public class OverlayViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView downloadMarker;

        public OverlayViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img_overlay_thumbnail);
            downloadMarker = view.findViewById(R.id.img_download);
            thumbnail.setOnClickListener(v -> onItemClicked());
        }

        public void onItemClicked() {
            if (listener != null) {
                // Passes the raw adapter position, which RecyclerView gives as NO_POSITION (-1)
                // while the row is being updated or removed.
                listener.onOverlayClick(getAdapterPosition());
            }
        }

        public final void onBind() {
            Overlay overlay = overlays.get(getAdapterPosition());
            // A null overlay returns before any view is touched, so the recycled row keeps what it
            // showed before.
            if (overlay==null) return;
            Glide.with(context)
                    .load(overlay.getThumb())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_placeholder)
                    )
                    .into(thumbnail);

            // Overlays that are not downloaded yet show the marker and a tinted thumbnail
            if (PhotoFiles.isOverlayDownloaded(context, overlay)) {
                // Both branches set the marker and the filter, because a recycled holder keeps the
                // previous overlay's state.
                downloadMarker.setVisibility(View.GONE);
                thumbnail.setColorFilter(Color.TRANSPARENT);
            } else {
                downloadMarker.setVisibility(View.VISIBLE);
                thumbnail.setColorFilter(context.getResources().getColor(R.color.not_downloaded_tint));
            }
        }
    }



    public interface OnOverlayClickListener {
        void onOverlayClick(int position);
    }
}
