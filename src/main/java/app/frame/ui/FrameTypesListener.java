/*
 * Receives one Firebase snapshot of frame data for a FrameTypesFragment and caches it as JSON in
 * AppPrefs. It then turns each child into a FrameType and adds it to that fragment's frame list.
 */
package app.frame.ui;

import app.content.AppPrefs;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.solvenor.catcamera.frame.models.FrameType;

public class FrameTypesListener implements ValueEventListener {

    public final FrameTypesFragment frameTypesFragment;

    public FrameTypesListener(FrameTypesFragment frameTypesFragment) {
        this.frameTypesFragment = frameTypesFragment;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

        // The whole snapshot value, a tree of maps and lists, is stored before any child is
        // parsed, so the cache holds the raw data even if mapping fails later.
        AppPrefs.setFrameJson(new Gson().toJson(dataSnapshot.getValue()));

        for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
            FrameType frameType = childDataSnapshot.getValue(FrameType.class);
            FrameTypesFragment.getFrameTypes(frameTypesFragment).add(frameType);
        }
        // The adapter keeps its own copy, so the grown list is handed to it again.
        FrameTypesFragment.getPagerAdapter(frameTypesFragment).setFrameTypes(FrameTypesFragment.getFrameTypes(frameTypesFragment));
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
