package com.google.firebase.firestore;

import org.json.JSONObject;

/**
 * Stand-in for a document of a Cloud Firestore query's result (see FirebaseFirestore).
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, JSONObject fields) {
        super(id, fields);
    }
}
