package belrario.youtube.google.ugo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewsFragmentTest {

    /** s1's owner is among the user's subscriptions; a and b are not. */
    private static final String S1_A_B = "{'MySubscriptions': {'me@example.com': {'UCs1': 's1'}},"
            + " 'CommonFolder': {'s1': {'Email': 's1', 'CommonVideoID': 'v1'},"
            + " 'a': {'Email': 'a', 'CommonVideoID': 'va'}, 'b': {'Email': 'b', 'CommonVideoID': 'vb'}}}";

    private static void assertShows(MainActivity activity, String videoId) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_profile).getVisibility());
        assertEquals(videoId, Launcher.fragment(activity).cvideoID);
    }

    @Test
    public void startShowsFirstEntryNeitherOwnNorSubscribed() throws Exception {
        assertShows(Launcher.launch(S1_A_B), "va");
    }

    @Test
    public void skipShowsNextEntryAndStartsOverPastTheLast() throws Exception {
        MainActivity activity = Launcher.launch(S1_A_B);
        Launcher.tap(activity, R.id.skipBtn);
        assertShows(activity, "vb");
        Launcher.tap(activity, R.id.skipBtn);
        assertShows(activity, "va");
    }

    @Test
    public void passingTheLastEntryOnSubscribedOnesAsksAndRetryStartsOver() throws Exception {
        // The user's own entry comes first and the subscribed one last.
        MainActivity activity = Launcher.launch("{'MySubscriptions': {'me@example.com': {'UCs1': 's1'}},"
                + " 'CommonFolder': {'me@example.com': {'Email': 'me@example.com', 'CommonVideoID': 'vme'},"
                + " 'a': {'Email': 'a', 'CommonVideoID': 'va'}, 's1': {'Email': 's1', 'CommonVideoID': 'v1'}}}");
        assertShows(activity, "va");
        Launcher.tap(activity, R.id.skipBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service is currently unavailable. Please try again later..", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.step();
        assertShows(activity, "va");
    }
}
