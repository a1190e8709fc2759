package belrario.youtube.google.ugo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeMainActivityTest {

    @Test
    public void watchOpensTheShownVideoWithItsChannel() throws Exception {
        MainActivity main = Launcher.launch(ViewsFragmentTest.S1_A_B);
        Launcher.tap(main, R.id.watchBtn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("a", intent.getStringExtra("EMAIL"));
        assertEquals("anaVideo001", intent.getStringExtra("VIDEOID"));
        assertEquals("UCana00000000000000000001", intent.getStringExtra("CHANNELID"));
        YoutubeMainActivity activity = Robolectric.buildActivity(YoutubeMainActivity.class, intent).setup().get();
        assertEquals("https://www.youtube.com/embed/anaVideo001",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
