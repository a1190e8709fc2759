package belrario.youtube.google.ugo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by ViewsFragment's Watch with the video's owner ("EMAIL"), the video ("VIDEOID") and its
 * channel ("CHANNELID"); plays the video, and Subscribe subscribes the user to that channel.
 */
public class YoutubeMainActivity extends Activity implements YouTubeActivityView {

    String email;
    String videoId;
    String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_main);
        email = getIntent().getStringExtra("EMAIL");
        videoId = getIntent().getStringExtra("VIDEOID");
        channelId = getIntent().getStringExtra("CHANNELID");
        WebView webView = findViewById(R.id.webView);
        // The YouTube embed player needs JavaScript; without it the page loads but the video
        // doesn't play.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
        findViewById(R.id.subscribeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Subscribe();
            }
        });
    }

    /**
     * Asks the YouTube Data API to subscribe the user to channelId; the answer goes to
     * onSubscribetionSuccess with the channel's title, an error to onSubscribetionFail.
     */
    private void Subscribe() {
        String url = "https://www.googleapis.com/youtube/v3/subscriptions?part=snippet&key=YOUR_API_KEY";
        JSONObject body;
        try {
            // The body has the shape subscriptions.insert expects: snippet.resourceId naming a
            // channel.
            body = new JSONObject().put("snippet", new JSONObject().put("resourceId",
                    new JSONObject().put("kind", "youtube#channel").put("channelId", channelId)));
        } catch (JSONException e) {
            // With literal keys and string values put can't throw here; rethrowing unchecked only
            // meets the checked signature.
            throw new IllegalStateException(e);
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A subscription's snippet.title is the title of the channel subscribed
                        // to.
                        onSubscribetionSuccess(response.optJSONObject("snippet").optString("title"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any error status or network failure lands here, and nothing is written
                        // to Firestore.
                        onSubscribetionFail();
                    }
                });
        MySingleton.getInstance(this).addToRequestQue(objectRequest);
    }

    /**
     * Records the subscription where ViewsFragment reads it: the user's MySubscriptions document
     * maps the channel to its owner's email, so that owner's videos are no longer offered.
     */
    @Override
    public void onSubscribetionSuccess(String channelTitle) {
        // The toast shows before the Firestore write, whose outcome nobody observes.
        Toast.makeText(this, "Subscribed to " + channelTitle, Toast.LENGTH_SHORT).show();
        // update only changes an existing document: a user with no MySubscriptions document gets
        // the toast but no record.
        FirebaseFirestore.getInstance().collection("MySubscriptions")
                .document(FirebaseAuth.getInstance().getCurrentUser().getEmail()).update(channelId, email);
    }

    @Override
    public void onSubscribetionFail() {
        Toast.makeText(this, "Subscription failed. Please try again.", Toast.LENGTH_SHORT).show();
    }
}
