/* Stand-in for Firebase's app (firebase-common is not served here): it names the folder that the
 * database and storage stand-ins read, from the setting stub.firebase.dir (default stubs/firebase). */
package com.google.firebase;

import android.content.Context;

import java.io.File;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final File dataDir;

    private FirebaseApp(File dataDir) {
        this.dataDir = dataDir;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(new File(System.getProperty("stub.firebase.dir", "stubs/firebase")));
        }
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public File getDataDir() {
        return dataDir;
    }
}
