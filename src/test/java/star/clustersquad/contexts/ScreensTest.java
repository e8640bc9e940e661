/*
 * Walks the app's screens as a user would: the launcher entry into the visual, a playlist pick
 * played back in the visual, and the radio screen's tutorial entry, which shows or hides by
 * payment and the stored tutorial step. Buttons are found and clicked by their displayed text.
 * Activities are chained by feeding each started intent to the next Robolectric build. Statics
 * shared by the screens and the player are reset around every test.
 */
package star.clustersquad.contexts;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.SwitchPreference;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import star.clustersquad.R;
import star.clustersquad.Wav;
import star.clustersquad.animation.SettingsHandlerAFX;
import star.clustersquad.audio.ExoPlayerHandler;
import star.clustersquad.audio.MusicHandlerRadio;
import star.clustersquad.contexts.MainMenuActivity.FTUEStates;
import star.clustersquad.fragments.PrefsFragment;

/** The screens: start, playlist into the visual, the radio tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences file, which holds the stored tutorial step.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(SettingsHandlerAFX.PREFERENCES, 0);

    /**
     * Runs both before and after each test, so no test starts with or leaves behind a player, a
     * handler or a screen instance.
     */
    @Before
    @After
    public void reset() {
        ExoPlayerHandler.GetExoplayerhandler().release();
        MainMenuActivity.musicHandlerRadio = null;
        MainMenuActivity.paid = false;
        MainMenuActivity.type = 0;
        GLActivity.pressedPause = false;
        GLActivity.newFile = false;
        MusicHandlerRadio.state = 0;
        MyService.instance = null;
        PrefsFragment.m_currentInstance = null;
    }

    @Test
    public void launcherIsMainMenuAndStartOpensTheVisual() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity answers the launcher intent within this package, and it is the main
        // menu.
        assertEquals(1, found.size());
        assertEquals(MainMenuActivity.class.getName(), found.get(0).activityInfo.name);

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
        // Clicking Start must start GLActivity, and building that activity from the intent sets
        // type to 1.
        click(menu.findViewById(android.R.id.content), R.string.start);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(GLActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(GLActivity.class, next).setup();
        assertEquals(1, MainMenuActivity.type);
    }

    @Test
    public void playlistListsSongsAndPickedOnePlaysInTheVisual() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File tagged = Wav.write(new File(music, "a.wav"));
        File plain = Wav.write(new File(music, "b.wav"));
        // Only a.wav gets a title and artist from the shadow retriever.
        ShadowMediaMetadataRetriever.addMetadata(tagged.getPath(), METADATA_KEY_TITLE, "Nebula");
        ShadowMediaMetadataRetriever.addMetadata(tagged.getPath(), METADATA_KEY_ARTIST, "Orion");
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        Robolectric.setupService(MyService.class);
        ActivityController<GLActivity> gl = Robolectric.buildActivity(GLActivity.class).setup();

        // The playlist button sits beside the play button, so their parent is searched.
        click((View) GLActivity.imgBtnPlay.getParent(), R.string.playlist);
        ShadowActivity.IntentForResult asked = shadowOf(gl.get()).getNextStartedActivityForResult();
        // The visual is paused, as it would be when the playlist covers it.
        gl.pause();
        ActivityController<PlayListActivity> pl = Robolectric.buildActivity(PlayListActivity.class, asked.intent).setup();
        // Idling runs queued main-looper work before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = pl.get().getListView();
        assertEquals(2, list.getChildCount());
        assertRow(list, 0, "Nebula", "Orion");
        // The untagged file shows its name without extension and an empty artist.
        assertRow(list, 1, "b", "");

        shadowOf(list).performItemClick(1);
        // Picking row 1 finishes the playlist; its result is handed to the visual before the
        // visual resumes.
        assertTrue(pl.get().isFinishing());
        pl.pause();
        shadowOf(gl.get()).receiveResult(asked.intent, shadowOf(pl.get()).getResultCode(),
                shadowOf(pl.get()).getResultIntent());
        gl.resume();

        ExoPlayer player = ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance();
        // At most 300 ticks of 10 ms fake time with 2 ms real sleeps, enough for the one-second
        // silent file to end.
        for (int i = 0; i < 300 && player.getPlaybackState() != Player.STATE_ENDED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertEquals(Uri.fromFile(plain), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(MainMenuActivity.musicHandlerRadio.filePlaying);
        // The play button shows the pause drawable while a file plays.
        assertEquals(R.drawable.btn_pause,
                shadowOf(GLActivity.imgBtnPlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unpaidNewUserSeesTutorialAndBackOrRadioOnStoresNextStep() {
        // Both ways out of the tutorial, back and switching the radio on, must store the step as
        // COMPLETED; prefs are cleared on each pass so the tutorial shows again.
        for (boolean radioOn : new boolean[]{false, true}) {
            prefs.edit().clear().commit();
            RadioActivity radio = openRadio();
            assertNotNull(PrefsFragment.m_currentInstance.findPreference("radioact_tut"));
            if (radioOn) {
                ((SwitchPreference) PrefsFragment.m_currentInstance.findPreference("switch_preference_1"))
                        .performClick();
            } else {
                radio.onBackPressed();
            }
            // The stored value is the enum constant's name under this key, and the static and the
            // head of statesQueue must agree with it.
            assertEquals(FTUEStates.COMPLETED.name(), prefs.getString("sd2dsfZf1gZ", null));
            assertEquals(FTUEStates.COMPLETED.name(), MainMenuActivity.currentFtueState);
            assertEquals(FTUEStates.COMPLETED, MainMenuActivity.statesQueue.peek());
        }
    }

    @Test
    public void tutorialEntryOpensHintScreenAndBackReturnsToRadio() {
        prefs.edit().clear().commit();
        RadioActivity radio = openRadio();
        PrefsFragment.m_currentInstance.findPreference("radioact_tut").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the tutorial pushes one back-stack entry that shows the hint in place of the
        // radio switch; back pops it, and both radio texts return.
        assertEquals(1, radio.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shows(radio, R.string.tutorial_hint));
        assertFalse(shows(radio, R.string.radiob));

        radio.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, radio.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shows(radio, R.string.radiob) && shows(radio, R.string.channel));
    }

    @Test
    public void tutorialHiddenForPaidUserAndForUserPastTheStep() {
        MainMenuActivity.paid = true;
        openRadio();
        // A paid user does not see the entry.
        assertNull(PrefsFragment.m_currentInstance.findPreference("radioact_tut"));

        MainMenuActivity.paid = false;
        // An unpaid user whose stored step is COMPLETED does not see it either.
        prefs.edit().putString("sd2dsfZf1gZ", FTUEStates.COMPLETED.name()).commit();
        openRadio();
        assertNull(PrefsFragment.m_currentInstance.findPreference("radioact_tut"));
    }

    /** Starts the app and goes from the visual to the radio screen. */
    private RadioActivity openRadio() {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        GLActivity gl = Robolectric.buildActivity(GLActivity.class).setup().get();
        // The radio button shares the play button's parent too.
        click((View) GLActivity.imgBtnPlay.getParent(), R.string.radio);
        Intent next = shadowOf(gl).getNextStartedActivity();
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return radio;
    }

    private void click(View root, int text) {
        // Takes the first view showing the text, which must be a Button; get(0) throws when
        // nothing matches.
        View found = found(root, text).get(0);
        assertTrue(found instanceof Button);
        found.performClick();
    }

    private boolean shows(RadioActivity radio, int text) {
        // Searches the whole window, so views inside fragments count too.
        return !found(radio.getWindow().getDecorView(), text).isEmpty();
    }

    private List<View> found(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case.
        root.findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static void assertRow(ListView list, int i, String title, String artist) {
        View row = list.getChildAt(i);
        assertEquals(title, ((TextView) row.findViewById(R.id.songTitle)).getText().toString());
        assertEquals(artist, ((TextView) row.findViewById(R.id.songArtist)).getText().toString());
    }

    /** A short 8 kHz mono 16-bit silent WAV file. */
}
