/* Stand-in for the Realtime Database (firebase-database is not served here): the tree is the JSON
 * file database.json in the FirebaseApp stand-in's folder. */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseDatabase {
    private final File treeFile;

    private FirebaseDatabase(File treeFile) {
        this.treeFile = treeFile;
    }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(new File(FirebaseApp.getInstance().getDataDir(), "database.json"));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(treeFile, new String[0]);
    }
}
