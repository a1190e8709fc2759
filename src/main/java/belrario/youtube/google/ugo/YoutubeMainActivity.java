package belrario.youtube.google.ugo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opened by ViewsFragment's Watch with the video's owner ("EMAIL"), the video ("VIDEOID") and its
 * channel ("CHANNELID"); plays the video.
 */
public class YoutubeMainActivity extends Activity {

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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
