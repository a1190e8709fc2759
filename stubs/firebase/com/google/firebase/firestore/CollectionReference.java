/*
 * Each get() rereads the data file and lists documents in JSON key order; Firestore sorts them by
 * ID.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for a Cloud Firestore collection (see FirebaseFirestore).
 */
public class CollectionReference {

    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(name, id);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.call(() -> {
            JSONObject documents = FirebaseFirestore.read().optJSONObject(name);
            List<QueryDocumentSnapshot> list = new ArrayList<>();
            if (documents != null) {
                for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    list.add(new QueryDocumentSnapshot(id, documents.getJSONObject(id)));
                }
            }
            return new QuerySnapshot(list);
        });
    }
}
