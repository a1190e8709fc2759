package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for Cloud Firestore, a server that can't be had here. The documents live in a JSON file,
 * {collection: {documentId: {field: value}}}, named by the system property "firestore.data" and read
 * on every request, in the file's order. Requests run on the main thread and their Tasks deliver to
 * listeners there, as the real service's do.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(name);
    }

    static JSONObject read() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8));
    }

    static void write(JSONObject data) throws IOException, JSONException {
        Files.write(file(), data.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private static Path file() {
        return Paths.get(System.getProperty("firestore.data"));
    }
}
