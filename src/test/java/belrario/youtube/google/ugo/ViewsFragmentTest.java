/*
 * Drives ViewsFragment through Launcher: each test writes the Firestore data file, launches
 * MainActivity, taps, and checks which video the panel shows, plus any toast, dialog or started
 * activity. Tests that make reads fail change or delete that file mid-run. They then run a fixed
 * number of main-looper tasks, because Launcher.step would run to its 2000-task limit on a walk
 * that keeps retrying.
 */
package belrario.youtube.google.ugo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ViewsFragmentTest {

    /** s1's owner is among the user's subscriptions; a and b are not. The videos are the YouTube stand-in's. */
    static final String S1_A_B = "{'MySubscriptions': {'me@example.com': {'UCs1': 's1'}},"
            + " 'CommonFolder': {'s1': {'Email': 's1', 'CommonVideoID': 'samVideo001'},"
            + " 'a': {'Email': 'a', 'CommonVideoID': 'anaVideo001'}, 'b': {'Email': 'b', 'CommonVideoID': 'bobVideo001'}}}";

    /**
     * Reads the fragment's cvideoID field directly, so it checks the ID the panel is built around,
     * not what is drawn.
     */
    static void assertShows(MainActivity activity, String videoId) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_profile).getVisibility());
        assertEquals(videoId, Launcher.fragment(activity).cvideoID);
    }

    @Test
    public void startShowsFirstEntryNeitherOwnNorSubscribed() throws Exception {
        // With S1_A_B the walk starts at s1, whose Email 's1' is a value in the user's
        // MySubscriptions document, passes it, and stops at a.
        assertShows(Launcher.launch(S1_A_B), "anaVideo001");
    }

    @Test
    public void startSetsTheShownVideosThumbnail() throws Exception {
        MainActivity activity = Launcher.launch(S1_A_B);
        // The view shows nothing until the image arrives from the stand-in.
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView5)).getDrawable());
    }

    @Test
    public void skipShowsNextEntryAndStartsOverPastTheLast() throws Exception {
        MainActivity activity = Launcher.launch(S1_A_B);
        Launcher.tap(activity, R.id.skipBtn);
        assertShows(activity, "bobVideo001");
        // b is the last entry, so the walk wraps to s1, passes it as subscribed, and lands on a
        // again.
        Launcher.tap(activity, R.id.skipBtn);
        assertShows(activity, "anaVideo001");
    }

    @Test
    public void aReadThatFailsIsRetriedByOneWalkOnly() throws Exception {
        // Only sets up the system properties and the data file; the activity under test is built
        // afterwards.
        Launcher.launch(S1_A_B);
        Path data = Paths.get(System.getProperty("firestore.data"));
        // With no file every read throws, so the fragment's reads keep failing.
        Files.delete(data);
        // Not setup(): that would run the main looper until the failing reads stop, which they don't.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // Runs a few tasks so the failing reads and their retries get going before the data
        // returns.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Files.write(data, S1_A_B.getBytes("UTF-8"));
        Launcher.step();
        // Two walks would both step over s1, and so over a too.
        assertShows(activity, "anaVideo001");
    }

    @Test
    public void leavingTheScreenStopsARetryingWalkAndReturningStartsOver() throws Exception {
        MainActivity activity = Launcher.launch(S1_A_B);
        Path data = Paths.get(System.getProperty("firestore.data"));
        // With an empty subscriptions document, the walk retries with a toast each time.
        Files.write(data, S1_A_B.replace("{'UCs1': 's1'}", "{}").getBytes("UTF-8"));
        // Starts a walk without stepping, so the test catches it mid-retry.
        activity.findViewById(R.id.skipBtn).performClick();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Launcher.controller.pause().stop();
        int toasts = ShadowToast.shownToastCount();
        Launcher.step();
        // Equal counts mean no retry showed a toast while the screen was stopped.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Once the subscription is back, returning must restart the walk from the top, so it shows
        // a, the first entry it doesn't pass.
        Files.write(data, S1_A_B.getBytes("UTF-8"));
        Launcher.controller.start().resume();
        Launcher.step();
        assertShows(activity, "anaVideo001");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passingTheLastEntryOnSubscribedOnesAsksAndRetryStartsOver() throws Exception {
        // The user's own entry comes first and the subscribed one last.
        MainActivity activity = Launcher.launch("{'MySubscriptions': {'me@example.com': {'UCs1': 's1'}},"
                + " 'CommonFolder': {'me@example.com': {'Email': 'me@example.com', 'CommonVideoID': 'vme'},"
                + " 'a': {'Email': 'a', 'CommonVideoID': 'anaVideo001'}, 's1': {'Email': 's1', 'CommonVideoID': 'v1'}}}");
        assertShows(activity, "anaVideo001");
        // From a the walk passes s1 as subscribed and runs off the end, which brings up the dialog
        // instead of wrapping.
        Launcher.tap(activity, R.id.skipBtn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service is currently unavailable. Please try again later..", shadowOf(dialog).getMessage());
        // The positive button restarts the walk, which again passes the user's own entry and shows
        // a.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launcher.step();
        assertShows(activity, "anaVideo001");
    }

    @Test
    public void watchOnAVideoTheApiDoesNotKnowToastsAndStartsOver() throws Exception {
        MainActivity activity = Launcher.launch("{'MySubscriptions': {'me@example.com': {'UCs1': 's1'}},"
                + " 'CommonFolder': {'a': {'Email': 'a', 'CommonVideoID': 'anaVideo001'},"
                + " 'x': {'Email': 'x', 'CommonVideoID': 'unknownVid1'}}}");
        Launcher.tap(activity, R.id.skipBtn);
        assertShows(activity, "unknownVid1");
        // The YouTube server answers an unknown video ID with an empty items list, so Watch
        // toasts, opens nothing, and the walk starts over at a.
        Launcher.tap(activity, R.id.watchBtn);
        assertEquals("Connection Failure", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertShows(activity, "anaVideo001");
    }

    @Test
    public void watchWhileOfflineToastsOnceAndWaitsForTheNextTap() throws Exception {
        MainActivity activity = Launcher.launch(S1_A_B);
        ProxySelector online = ProxySelector.getDefault();
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Connections that go through the default ProxySelector are now refused.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
        try {
            int toasts = ShadowToast.shownToastCount();
            Launcher.tap(activity, R.id.watchBtn);
            assertEquals("Connection Failed! Please try again", ShadowToast.getTextOfLatestToast());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        } finally {
            ProxySelector.setDefault(online);
        }
        Launcher.tap(activity, R.id.watchBtn);
        // The panel kept anaVideo001 through the failure, so the next Watch opens it.
        assertEquals("anaVideo001", shadowOf(activity).getNextStartedActivity().getStringExtra("VIDEOID"));
    }

    @Test
    public void leavingBeforeWatchIsAnsweredOpensNothing() throws Exception {
        MainActivity activity = Launcher.launch(S1_A_B);
        // Clicked without stepping, so the Watch request is still unanswered when the activity is
        // destroyed.
        activity.findViewById(R.id.watchBtn).performClick();
        Launcher.controller.pause().stop().destroy();
        Launcher.step();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
