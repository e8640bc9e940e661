/*
 * Drives the star flight renderer frame by frame and checks its camera path, cluster fading,
 * background spheres, speed controls, gyroscope and failure toasts. The camera z is read from the
 * view matrix, and draw, colour and over-read counts come from RecordingGLES20. setUp puts the
 * shared static settings back to known values, since every test and renderer reads them.
 */
package star.clustersquad.animation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Context;
import android.view.Surface;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import star.clustersquad.R;
import star.clustersquad.RecordingGLES20;
import star.clustersquad.contexts.GLActivity;
import star.clustersquad.contexts.MainMenuActivity;
import star.clustersquad.wallpaper.ConstellationsWallpaper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class StarsJourneyTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        RecordingGLES20.reset();
        SettingsHandlerAFX.distance = 20000;
        SettingsHandlerAFX.trance3ds = 20;
        SettingsHandlerAFX.shape3ds = 0;
        GLActivity.enableGyroscope = false;
        MainMenuActivity.type = 0;
        MainMenuActivity.audiomanager = null;
        // deviceRotation is shared and written by the gyroscope test, so it is zeroed before each
        // test.
        Arrays.fill(GL2VisualAlien.deviceRotation, 0f);
    }

    private ConstellationsWallpaper started() {
        ConstellationsWallpaper r = new ConstellationsWallpaper(app);
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        return r;
    }

    private static float camZ(ConstellationsWallpaper r) {
        // Element 14 is the z translation of the column-major view matrix; its negative is the
        // camera z.
        return -r.visual.mViewMatrix[14];
    }

    /** Draws a frame; returns how far the camera moved forward. */
    private static float step(ConstellationsWallpaper r) {
        float z = camZ(r);
        r.onDrawFrame(null);
        // Positive when the camera went towards negative z: from -100 to -130 gives 30.
        return z - camZ(r);
    }

    @Test
    public void framesMoveTheCameraByAConstantStepAndWrapAfterTheEnd() {
        SettingsHandlerAFX.distance = 100; // end -17500
        ConstellationsWallpaper r = started();
        float first = step(r);
        for (int i = 0; i < 5000; i++) {
            float before = camZ(r), moved = step(r);
            // A backward move can only be the wrap: the camera was past the end and lands exactly
            // on 0.
            if (moved < 0) {
                assertTrue(before < -17500);
                assertEquals(0f, camZ(r), 0f);
                return;
            }
            // Every move before the wrap equals the first, within 0.01.
            assertEquals(first, moved, 0.01f);
        }
        fail();
    }

    @Test
    public void clustersFadeInWithTheirDistance() {
        SettingsHandlerAFX.color3ds = 0;
        // Spacing about a quarter step: after a frame several clusters are behind the camera.
        SettingsHandlerAFX.distance = Math.max(1, (int) (step(started()) / 28));
        // The spacing was set from a throwaway renderer's step at distance 20000: a step of 280
        // gives distance 10, never below 1.
        ConstellationsWallpaper r = started();
        RecordingGLES20.reset();
        r.onDrawFrame(null);
        // trance3ds is 20 from setUp, so full alpha is 20 × 0.0373 = 0.746.
        float full = 20 * 0.0373f, last = full, max = 0;
        for (float[] c : RecordingGLES20.colors) {
            if (c[0] == 0.8f) { // halos of color3ds 0, in cluster order
                // Alphas stay positive and never rise along the cluster order, allowing 1e-6 of
                // rounding.
                assertTrue(c[3] > 0 && c[3] <= last + 1e-6f);
                last = c[3];
                max = Math.max(max, c[3]);
            }
        }
        // One halo reaches full alpha and the last one drawn is below it, so the fade shows.
        assertEquals(full, max, 1e-6f);
        assertTrue(last < full);
    }

    @Test
    public void theTopShapeSelectorDoesNotBreakTheFrame() throws Exception {
        // Every draw at its top: each selector that Intervall(rand, 0, 70) / 10 gives needs a shape.
        Stars_Journey_GL2 v = new Stars_Journey_GL2(app);
        Field rand = Stars_Journey_GL2.class.getDeclaredField("rand");
        rand.setAccessible(true);
        // Every nextInt(bound) returns bound - 1, the top of its range; it is set on the private
        // field before initialize(), so all the calls below draw from it.
        rand.set(v, new Random() {
            @Override public int nextInt(int bound) { return bound - 1; }
        });
        v.initialize();
        v.surfaceCreated();
        v.surfaceChanged(1080, 1920);
        v.drawGL();
        // A positive element 14 means the first frame moved the camera forward.
        assertTrue(v.mViewMatrix[14] > 0);
    }

    @Test
    public void eachBackgroundModeDrawsItsSpheresAndClustersWithinTheirArrays() {
        ConstellationsWallpaper r = started();
        // Modes pair by index with their expected glDrawElements counts per frame; mode 100 draws
        // none.
        int[] modes = {0, 1, 2, 3, 4, 5, 6, 7, 100}, spheres = {2, 1, 1, 2, 1, 2, 2, 1, 0};
        for (int i = 0; i < modes.length; i++) {
            SettingsHandlerAFX.background3ds = modes[i];
            RecordingGLES20.reset();
            r.onDrawFrame(null);
            assertEquals("mode " + modes[i], spheres[i], RecordingGLES20.elementDraws);
            // No enabled attribute array was read past its end in that mode's frame.
            assertEquals("mode " + modes[i], 0, RecordingGLES20.overreads);
        }
    }

    @Test
    public void speedControlsChangeStepAndDelayWithinTheirCaps() {
        ConstellationsWallpaper r = started();
        Stars_Journey_GL2 v = r.visual;
        float step = step(r);
        for (int i = 0; i < 40; i++) { // "faster" till nothing changes
            v.increaseSpeed();
            float s = step(r);
            // Each press must lengthen the step until it reaches 26000; after that, presses leave
            // it within 1.
            if (step < 26000) assertTrue(s > step); else assertEquals(step, s, 1f);
            step = s;
        }
        assertTrue(step >= 26000);
        assertTrue(v.loopDelay < 30);
        // d is the delay before each decreaseSpeed: each press shortens the step and lengthens the
        // delay until d is at least 100, where the delay stays and the loop ends.
        for (int d = v.loopDelay; ; d = v.loopDelay) { // "slower" until the delay stops
            v.decreaseSpeed();
            float s = step(r);
            assertTrue(s < step);
            step = s;
            if (d >= 100) { assertEquals(d, v.loopDelay); break; }
            assertTrue("frame delay stuck at " + d, v.loopDelay > d);
        }
    }

    @Test
    public void theGyroscopeTurnsTheViewByDisplayRotation() {
        // Cluster 6 is the last drawn in each frame here, so the matrices compare.
        ConstellationsWallpaper r = started();
        float[] rot = GL2VisualAlien.deviceRotation;
        rot[0] = 20; rot[1] = -10; rot[2] = 30;
        r.onDrawFrame(null);
        // off and on are the model matrices of the last cluster drawn without and with the
        // gyroscope.
        float[] off = r.visual.mModelMatrix.clone();
        GLActivity.enableGyroscope = true;
        r.onDrawFrame(null);
        float[] on = r.visual.mModelMatrix.clone();
        assertFalse(Arrays.equals(off, on));
        // At 90° the screen's x is the device's y, its y the device's -x.
        rot[0] = 10; rot[1] = 20;
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The surface gets the swapped size. rot now reads 10, 20, which at 90° gives screen x 20
        // and y -10 as before, with z still 30, so the matrix must match on.
        r.onSurfaceChanged(null, 1920, 1080);
        r.onDrawFrame(null);
        assertArrayEquals(on, r.visual.mModelMatrix, 1e-4f);
    }

    @Test
    public void textureAndLinkFailuresAreToasted() throws Exception {
        GLActivity activity = Robolectric.buildActivity(GLActivity.class).setup().get();
        Field f = GLActivity.class.getDeclaredField("renderer");
        f.setAccessible(true);
        ConstellationsWallpaper r = (ConstellationsWallpaper) f.get(activity);
        // glGenTextures now gives name 0; idling the main looper runs any toast queued for it.
        RecordingGLES20.failTextures = true;
        r.onSurfaceCreated(null, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.gtext), ShadowToast.getTextOfLatestToast());
        // reset() clears failTextures, so only the link status fails on the second surface.
        RecordingGLES20.reset();
        RecordingGLES20.failLink = true;
        r.onSurfaceCreated(null, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.gmess), ShadowToast.getTextOfLatestToast());
    }
}
