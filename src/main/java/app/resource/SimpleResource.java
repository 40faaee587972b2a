package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * Glide Resource around one non-null object: get returns that object, recycle does nothing,
 * getSize reports 1 whatever the object's memory, and getResourceClass gives the object's runtime
 * class.
 */
public class SimpleResource<T> implements Resource<T> {
    public final T data;

    public SimpleResource(@NonNull T data) {
        // Stores whatever Preconditions.checkNotNull returns for the argument; get() returns that same field every
        // time.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {}

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        return (Class<T>) data.getClass();
    }

    @Override
    @NonNull
    public final T get() {
        return data;
    }
}
