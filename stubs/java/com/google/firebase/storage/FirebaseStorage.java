/* Stand-in for Cloud Storage (firebase-storage is not served here): stored files are the files under
 * storage/ in the FirebaseApp stand-in's folder. */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(FirebaseApp.getInstance().getDataDir(), "storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
