/* Stand-in for a Realtime Database location: a path into database.json, read once per listener
 * and answered on the main thread, as the SDK does. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class DatabaseReference {
    private final File treeFile;
    private final String[] path;

    DatabaseReference(File treeFile, String[] path) {
        this.treeFile = treeFile;
        this.path = path;
    }

    /**
     * Splits on "/" unchecked, so "a//b" keeps an empty key; the SDK skips empty segments.
     */
    public DatabaseReference child(String pathString) {
        String[] more = pathString.split("/");
        String[] joined = Arrays.copyOf(path, path.length + more.length);
        System.arraycopy(more, 0, joined, path.length, more.length);
        return new DatabaseReference(treeFile, joined);
    }

    /**
     * Reads the file synchronously here; only the callback is posted.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        JsonElement node;
        try {
            node = JsonParser.parseString(new String(Files.readAllBytes(treeFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            DatabaseError error = new DatabaseError(e.toString());
            main.post(() -> listener.onCancelled(error));
            return;
        }
        for (String key : path) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], node);
        main.post(() -> listener.onDataChange(snapshot));
    }
}
