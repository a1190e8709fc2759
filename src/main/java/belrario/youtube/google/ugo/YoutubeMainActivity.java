package belrario.youtube.google.ugo;

import android.app.Activity;

/**
 * Opened by ViewsFragment's Watch.
 */
public class YoutubeMainActivity extends Activity {
}
