/*
 * Follows Watch into YoutubeMainActivity and its Subscribe button, using the same Firestore data
 * file and YouTube server as the ViewsFragment tests; subscriptions are checked by reading that
 * file back.
 */
package belrario.youtube.google.ugo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class YoutubeMainActivityTest {

    @Test
    public void watchOpensTheShownVideoWithItsChannel() throws Exception {
        MainActivity main = Launcher.launch(ViewsFragmentTest.S1_A_B);
        Launcher.tap(main, R.id.watchBtn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("a", intent.getStringExtra("EMAIL"));
        assertEquals("anaVideo001", intent.getStringExtra("VIDEOID"));
        // The channel comes from the YouTube server's record for anaVideo001, not from the
        // Firestore data.
        assertEquals("UCana00000000000000000001", intent.getStringExtra("CHANNELID"));
        // Robolectric only records the started intent, so the player activity is built from it by
        // hand.
        YoutubeMainActivity activity = Robolectric.buildActivity(YoutubeMainActivity.class, intent).setup().get();
        assertEquals("https://www.youtube.com/embed/anaVideo001",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static String subscriptions() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("firestore.data"))), "UTF-8");
    }

    @Test
    public void subscribeRecordsTheOwnerAndTheScreenPassesItOver() throws Exception {
        MainActivity main = Launcher.launch(ViewsFragmentTest.S1_A_B);
        Launcher.tap(main, R.id.watchBtn);
        YoutubeMainActivity activity = Robolectric.buildActivity(YoutubeMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The server keeps subscriptions while it runs, so a second run of this test against the
        // same server gets a duplicate error instead.
        Launcher.tap(activity, R.id.subscribeBtn);
        assertEquals("Subscribed to Ana's Kitchen", ShadowToast.getTextOfLatestToast());
        assertEquals("a", new JSONObject(subscriptions()).getJSONObject("MySubscriptions")
                .getJSONObject(Launcher.EMAIL).getString("UCana00000000000000000001"));
        // Now both s1 and a are subscribed owners, so a fresh screen passes both and shows b.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.step();
        ViewsFragmentTest.assertShows(again, "bobVideo001");
    }

    @Test
    public void subscribeToAChannelTheApiDoesNotKnowFailsAndRecordsNothing() throws Exception {
        Launcher.launch(ViewsFragmentTest.S1_A_B);
        String before = subscriptions();
        // The extras are made up here; UCunknown is not a channel the server has.
        Intent intent = new Intent().putExtra("EMAIL", "x").putExtra("VIDEOID", "unknownVid1").putExtra("CHANNELID", "UCunknown");
        Launcher.tap(Robolectric.buildActivity(YoutubeMainActivity.class, intent).setup().get(), R.id.subscribeBtn);
        assertEquals("Subscription failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // The same text means the data file was never rewritten.
        assertEquals(before, subscriptions());
    }
}
