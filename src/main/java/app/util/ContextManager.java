package app.util;

import android.content.Context;

/**
 * Holds the application context from the start of the app.
 */
public class ContextManager {
    public static ContextManager instance;
    public Context context;

    public static ContextManager getInstance() {
        if (instance == null) {
            instance = new ContextManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
