/*
 * Tests radio playback across MusicHandlerRadio, the ExoPlayer held by ExoPlayerHandler,
 * MyService's foreground notification and the radio preference screen. Channel streams come from
 * the RadioServer source run as a separate JVM on local port 8765, unless something already
 * listens there. The player runs partly on real threads, so the helpers at the end advance the
 * fake clock and real time together and poll until playback reaches the wanted state.
 */
package star.clustersquad.audio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.os.Environment;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import star.clustersquad.R;
import star.clustersquad.Wav;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import star.clustersquad.contexts.*;
import star.clustersquad.fragments.PrefsFragment;

@RunWith(RobolectricTestRunner.class)
public class MusicHandlerRadioTest {
    /**
     * Channel n is this base followed by n, such as CH + 1 for channel 1.
     */
    private static final String CH = "http://127.0.0.1:8765/channel";
    /**
     * Stays null when the port was already open, so stopServer only ends a server this class
     * started.
     */
    private static Process server;
    private MusicHandlerRadio handler;
    private MyService service;
    private File song;

    @BeforeClass
    public static void startServer() throws Exception {
        if (!portOpen()) {
            // Runs the server source file with the current JDK's java launcher; its output is
            // thrown away.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/RadioServer.java", "8765")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        }
        // Polls every 50 ms, at most 300 times, so about 15 s, before failing.
        for (int i = 0; i < 300 && !portOpen(); i++) Thread.sleep(50);
        assertTrue("radio stub not up", portOpen());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts without a player and with radio state 0, no user pause and an unpaid
        // user.
        ExoPlayerHandler.GetExoplayerhandler().release();
        MusicHandlerRadio.state = 0;
        GLActivity.pressedPause = false;
        GLActivity.imgBtnPlay = null;
        MainMenuActivity.paid = false;
        MainMenuActivity.currentFtueState = null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // playSong(0) in the tests below plays this file: its path is checked while it plays, and
        // deleting it makes playback fail.
        song = new File(dir, "tone.wav");
        Wav.write(song);
        // The same handler is reached through MainMenuActivity, so the screens and the test share
        // it.
        handler = MainMenuActivity.musicHandlerRadio = new MusicHandlerRadio(RuntimeEnvironment.getApplication());
        service = Robolectric.setupService(MyService.class);
    }

    @After
    public void tearDown() {
        ExoPlayerHandler.GetExoplayerhandler().release();
        MainMenuActivity.musicHandlerRadio = null;
        MyService.instance = null;
        PrefsFragment.m_currentInstance = null;
    }

    @Test
    public void radioSwitchPlaysChosenChannelAndOffReleasesIt() throws Exception {
        Robolectric.buildActivity(RadioActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // The screen's fragment is reached through its static instance once the looper has run.
        SwitchPreference onOff = PrefsFragment.m_currentInstance.findPreference("switch_preference_1");
        ListPreference channel = PrefsFragment.m_currentInstance.findPreference("channel");
        // The channel list stays disabled while the radio switch is off.
        assertFalse(channel.isEnabled());

        onOff.performClick();
        // Switching on plays channel 1 with state 5 and puts a "Channel 1" notification in the
        // foreground.
        assertEquals(CH + 1, playingUri());
        assertEquals(5, MusicHandlerRadio.state);
        assertTrue(onOff.isChecked() && channel.isEnabled());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Channel 1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Picking another channel switches the stream.
        channel.setValue(CH + 2);
        assertEquals(CH + 2, playingUri());

        onOff.performClick();
        // Switching off releases the player, stops the foreground and turns both preferences off.
        assertNull(ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(onOff.isChecked() || channel.isEnabled());
    }

    @Test
    public void radioOffLeavesPlayingFileAlone() throws Exception {
        handler.startRadio = true; // radio on, then a song was picked
        Robolectric.buildActivity(RadioActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        handler.playSong(0);
        SwitchPreference onOff = PrefsFragment.m_currentInstance.findPreference("switch_preference_1");
        assertTrue(onOff.isChecked());

        // Switching the radio off here must leave the song's player playing and filePlaying set.
        onOff.performClick();
        ExoPlayer player = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        assertNotNull(player);
        assertEquals(song.getPath(), player.getCurrentMediaItem().localConfiguration.uri.getPath());
        assertTrue(player.getPlayWhenReady());
        assertTrue(handler.filePlaying);
    }

    @Test
    public void leavingScreensPausesAndResumesUnlessUserPaused() throws Exception {
        handler.startRadio = true;
        handler.changeChannel();
        ExoPlayer player = waitPlaying();
        for (Class<? extends Activity> screen : new Class[]{PlayListActivity.class, RadioActivity.class}) {
            // Cleared at the start of each screen, since the second half of the loop sets it.
            GLActivity.pressedPause = false;
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            c.pause();
            // Leaving a screen pauses with state 6; coming back gives state 5 and playback again.
            assertEquals(6, MusicHandlerRadio.state);
            assertFalse(player.getPlayWhenReady());
            c.resume();
            assertEquals(5, MusicHandlerRadio.state);
            waitPlaying();

            GLActivity.pressedPause = true; // the user pauses on the visual screen
            service.PauseExoplayer();
            // After a user pause, leaving the screen keeps state 5, and coming back must not
            // restart the player, even 200 ms later.
            c.pause();
            assertEquals(5, MusicHandlerRadio.state);
            c.resume();
            idleFor(200);
            assertFalse(screen.getSimpleName(), player.isPlaying() || player.getPlayWhenReady());
            service.ResumeExoplayer();
            waitPlaying();
        }
    }

    @Test
    public void playerErrorSetsState8AndToastsOnRadioScreen() throws Exception {
        Robolectric.buildActivity(RadioActivity.class).setup();
        // With the file gone, playSong(0) must end in state 8 with the radio_error toast.
        assertTrue(song.delete());
        handler.playSong(0);
        waitUntil(() -> MusicHandlerRadio.state == 8);
        // waitUntil returns quietly on timeout, so the state is asserted again.
        assertEquals(8, MusicHandlerRadio.state);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.radio_error), ShadowToast.getTextOfLatestToast());
    }

    private static String uri(ExoPlayer p) {
        return p.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static String playingUri() throws Exception {
        return uri(waitPlaying());
    }

    private static ExoPlayer waitPlaying() throws Exception {
        ExoPlayer p = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        assertNotNull(p);
        waitUntil(p::isPlaying);
        // The failure message carries the playback state and the player error.
        assertTrue("not playing, state " + p.getPlaybackState() + " " + p.getPlayerError(), p.isPlaying());
        return p;
    }

    /** Runs the player's fake clock until the condition holds, for at most 15 s of real time. */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Gives up quietly after 15 s; callers assert the condition themselves.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) idleFor(10);
    }

    private static void idleFor(int ms) throws Exception {
        for (int t = 0; t < ms; t += 10) {
            // Each 10 ms tick advances the looper's clock and sleeps as long, so the player's
            // threads keep pace; idleFor(15) runs two ticks, 20 ms.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static boolean portOpen() {
        // Any failure to connect, including refusal, counts as closed; the socket is closed at
        // once.
        try (Socket s = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
