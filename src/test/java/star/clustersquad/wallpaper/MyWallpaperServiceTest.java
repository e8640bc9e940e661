/*
 * Runs the live wallpaper engine through its lifecycle and checks that it starts a GL thread,
 * draws the flight with the background stored in preferences, and ends its GL threads when
 * destroyed. The renderer's callbacks are invoked on the test thread, standing in for the GL
 * thread.
 */
package star.clustersquad.wallpaper;

import static org.junit.Assert.*;

import android.service.wallpaper.WallpaperService;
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
import star.clustersquad.animation.GL2VisualAlien;
import star.clustersquad.animation.SettingsHandlerAFX;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class MyWallpaperServiceTest {
    @Before
    public void setUp() {
        RecordingGLES20.reset();
        SettingsHandlerAFX.background3ds = 0;
        // setUp picks background 0, which draws two spheres a frame, so zero sphere draws below
        // can only come from the stored 100.
        SettingsHandlerAFX.distance = 20000;
    }

    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void theEngineDrawsTheFlightWithTheStoredSettingsUntilDestroyed() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingsHandlerAFX.PREFERENCES, 0)
                .edit().putString("background3ds", "100").commit();
        // Threads alive before the service starts are excluded, so only new threads named GLThread
        // are kept.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        Set<Thread> glThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        glThreads.removeIf(t -> before.contains(t) || !t.getName().startsWith("GLThread"));
        assertFalse(glThreads.isEmpty());

        // The GL thread's part: the surface comes, then frames.
        ConstellationsWallpaper r =
                (ConstellationsWallpaper) field(MyWallpaperService.class, service, "renderer");
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 1080, 1920);
        // The array is fetched once, so the checks below rely on frames writing into this same
        // array.
        float[] view = (float[]) field(GL2VisualAlien.class, r.visual, "mViewMatrix");
        r.onDrawFrame(null);
        float z = view[14]; // minus the camera z
        r.onDrawFrame(null);
        // z is above 0 after the first frame and larger after the second, so the camera moved
        // forward both times.
        assertTrue(view[14] > z && z > 0);
        // No sphere was drawn, as the stored background 100 asks.
        assertEquals(0, RecordingGLES20.elementDraws);

        engine.onDestroy();
        for (Thread t : glThreads) {
            // Each GL thread must end within 2 s of destroy.
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }
}
