/*
 * Feeds a RecyclerView a fixed camera tile at position 0, followed by one tile per album showing
 * its cover, loaded with Glide, and its name. setAlbums replaces the albums in one step. Taps on
 * either kind of tile go to the one registered OnAlbumClickListener, and album taps report the
 * album's name. Every album lookup subtracts one from the adapter position to step over the camera
 * tile.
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
import com.darsh.multipleimageselect.models.Album;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * CAMERA_TYPE is used only for position 0, and ALBUM_TYPE for every later row.
     */
    private static final int CAMERA_TYPE = 0;
    private static final int ALBUM_TYPE = 1;

    private Context mContext;
    /**
     * Owned list that setAlbums fills by clearing and copying, so later edits to the caller's list
     * are not shown until setAlbums runs again.
     */
    private List<Album> mAlbums;
    private OnAlbumClickListener mOnAlbumClickListener;

    public AlbumAdapter(Context context) {
        this.mContext = context;
        mAlbums = new ArrayList<>();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.mOnAlbumClickListener = listener;
    }

    public void setAlbums(List<Album> albums) {
        this.mAlbums.clear();
        this.mAlbums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the camera tile, so 3 albums give 4 rows and an empty list still shows
        // the camera.
        return mAlbums.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? CAMERA_TYPE : ALBUM_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case CAMERA_TYPE:
                View cameraView = LayoutInflater.from(mContext).inflate(R.layout.item_camera, parent, false);
                return new CameraViewHolder(cameraView);
            case ALBUM_TYPE:
            // Any unknown view type falls back to an album tile.
            default:
                View view = LayoutInflater.from(mContext).inflate(R.layout.grid_view_item_album_select, parent, false);
                return new AlbumViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Camera tiles need no binding, since their only behaviour, the click handler, is set once
        // at creation.
        if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).onBind();
        }
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(String albumName);

        void onCameraClick();
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {

        private CameraViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (mOnAlbumClickListener != null) {
                    mOnAlbumClickListener.onCameraClick();
                }
            });
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private TextView mTv;

        private AlbumViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.image_view_album_image);
            mTv = itemView.findViewById(R.id.text_view_album_name);
            itemView.setOnClickListener(v -> {
                // Position 0 is the camera tile, so the album index is the adapter position minus
                // one. While the position is unknown (NO_POSITION, -1) this gives -2, and the >= 0
                // check drops the tap.
                int position = getAdapterPosition() - 1;
                if (mOnAlbumClickListener != null && position >= 0) {
                    mOnAlbumClickListener.onAlbumClick(mAlbums.get(position).name);
                }
            });
        }

        private void onBind() {
            // The tile at adapter position 3 shows mAlbums.get(2). A null entry is skipped, and
            // the recycled views keep what they showed before.
            Album album = mAlbums.get(getAdapterPosition() - 1);
            if (album != null) {
                Glide.with(mContext).load(album.cover).into(mImg);
                mTv.setText(album.name);
            }
        }
    }
}
