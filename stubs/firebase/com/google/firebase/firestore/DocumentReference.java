package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

/**
 * Stand-in for a Cloud Firestore document (see FirebaseFirestore).
 */
public class DocumentReference {

    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(() -> new DocumentSnapshot(id, find(FirebaseFirestore.read())));
    }

    /** Sets fields of the existing document; fails, as the service does, when there is none. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return Tasks.call(() -> {
            JSONObject data = FirebaseFirestore.read();
            JSONObject document = find(data);
            if (document == null) {
                throw new IllegalStateException("NOT_FOUND: No document to update: " + collection + "/" + id);
            }
            // The field name is stored as one literal key; Firestore treats dots in it as a path
            // into nested maps.
            document.put(field, value);
            for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
                document.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            }
            FirebaseFirestore.write(data);
            return null;
        });
    }

    private JSONObject find(JSONObject data) {
        JSONObject documents = data.optJSONObject(collection);
        return documents == null ? null : documents.optJSONObject(id);
    }
}
