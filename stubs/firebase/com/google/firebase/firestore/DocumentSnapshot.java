package com.google.firebase.firestore;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Cloud Firestore document as read (see FirebaseFirestore).
 */
public class DocumentSnapshot {

    private final String id;
    private final JSONObject fields;

    DocumentSnapshot(String id, JSONObject fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return fields != null;
    }

    public Map<String, Object> getData() {
        if (fields == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
            String name = names.next();
            // Nested objects stay JSONObject and whole numbers Integer; Firestore gives Map and
            // Long.
            data.put(name, fields.opt(name));
        }
        return data;
    }
}
