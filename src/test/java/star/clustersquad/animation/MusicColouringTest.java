/*
 * Checks that, while music is reported active, cluster colours follow the FFT bytes of each frame,
 * and that they fall back to the plain colour once it is not. setUp builds the menu and visual
 * activities, takes the visual's renderer and starts its surface. frame() then draws one frame
 * from chosen bytes and collects the colours it set.
 */
package star.clustersquad.animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import star.clustersquad.RecordingGLES20;
import star.clustersquad.contexts.GLActivity;
import star.clustersquad.contexts.MainMenuActivity;
import star.clustersquad.musicvisualization.VisualizerHandler;
import star.clustersquad.wallpaper.ConstellationsWallpaper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class MusicColouringTest {
    private ConstellationsWallpaper renderer;

    @Before
    public void setUp() throws Exception {
        // background3ds 100 is the mode that StarsJourneyTest expects to draw no sphere.
        SettingsHandlerAFX.musiccolor3ds = 71;
        SettingsHandlerAFX.color3ds = 0;
        SettingsHandlerAFX.distance = 100;
        SettingsHandlerAFX.shape3ds = 0;
        SettingsHandlerAFX.background3ds = 100;
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        GLActivity activity = Robolectric.buildActivity(GLActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        // The renderer is private to GLActivity, so it is read by reflection and then driven
        // directly with null GL arguments.
        Field f = GLActivity.class.getDeclaredField("renderer");
        f.setAccessible(true);
        renderer = (ConstellationsWallpaper) f.get(activity);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    /** Distinct non-white colours (r,g,b) of one frame drawn with the given FFT bytes. */
    private Set<String> frame(byte[] fft) {
        VisualizerHandler.mFFTBytes = fft;
        RecordingGLES20.reset();
        renderer.onDrawFrame(null);
        Set<String> rgb = new HashSet<>();
        for (float[] c : RecordingGLES20.colors)
            if (c[0] + c[1] + c[2] != 3f) rgb.add(c[0] + "," + c[1] + "," + c[2]);
        return rgb;
    }

    private static byte[] loud(int fromBin, int toBin) {
        byte[] b = new byte[1024];
        // Sets both bytes of bins fromBin to toBin - 1 to 120 and leaves the rest 0: loud(1, 8)
        // fills bytes 2 to 15, and loud(64, 512) fills bytes 128 to 1023.
        for (int k = fromBin; k < toBin; k++) b[2 * k] = b[2 * k + 1] = 120;
        return b;
    }

    @Test
    public void clustersFollowTheSpectrumWhileMusicPlays() {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).setIsMusicActive(true);
        frame(null); // no capture yet
        Set<String> bass = frame(loud(1, 8));
        Set<String> treble = frame(loud(64, 512));
        // The same bass bytes without active music must give only plain colours.
        shadowOf(am).setIsMusicActive(false);
        Set<String> plain = frame(loud(1, 8));

        assertFalse(bass.isEmpty());
        assertNotEquals(bass, treble);
        // Colours with red 0.8 are the plain color3ds 0 ones, so none may appear while music
        // plays, and every one must once it stops.
        for (String c : bass) assertFalse(c, c.startsWith("0.8,"));
        for (String c : treble) assertFalse(c, c.startsWith("0.8,"));
        assertFalse(plain.isEmpty());
        for (String c : plain) assertTrue(c, c.startsWith("0.8,"));
    }
}
