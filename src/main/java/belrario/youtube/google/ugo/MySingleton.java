/*
 * Creates one Volley RequestQueue on the first getInstance call and sends every added request to
 * it.
 */
package belrario.youtube.google.ugo;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue.
 */
class MySingleton {

    private static MySingleton instance;
    private final RequestQueue requestQueue;

    private MySingleton(Context context) {
        // The application context keeps the long-lived queue from holding on to the first caller's
        // activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    static synchronized MySingleton getInstance(Context context) {
        // Later calls ignore their context.
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
