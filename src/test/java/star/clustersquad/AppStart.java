/*
 * Walks the whole app in one Robolectric test and prints what each step shows; nothing here is
 * asserted. The activities are built one after another. Each is reached through the intent its
 * predecessor recorded with shadowOf, and the predecessor is paused and stopped first. Some state
 * is read from statics the app sets: PrefsFragment.m_currentInstance, the ExoPlayerHandler
 * singleton and the service's static "instance" field. Private fields, such as each renderer, are
 * read by reflection through field(). Because no GL thread runs, frames() calls each renderer's
 * callbacks directly.
 */
package star.clustersquad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.SwitchPreference;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import star.clustersquad.audio.ExoPlayerHandler;
import star.clustersquad.fragments.PrefsFragment;

/**
 * Starts the app in Robolectric, its host (README: mvn -B -q test -Dtest=AppStart): the stub radio
 * server, the launcher activity and its service, the visual screen with the radio on, and the live
 * wallpaper; each renderer is called for a few frames in place of the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)  // Robolectric's own shadow fails the second program's link check
public class AppStart {
    @Test
    public void start() throws Exception {
        // Runs the server in a separate JVM from a single source file. Its output is discarded so
        // that an unread pipe can never block it.
        Process radio = new ProcessBuilder("java", "stubs/RadioServer.java", "8765")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Polls the port every 100 ms. The loop breaks on the first connection that succeeds,
            // and the 102nd failure (after about 10 s of sleeping) rethrows its IOException.
            for (int tries = 0; ; tries++) {
                try (Socket socket = new Socket("127.0.0.1", 8765)) {
                    break;
                } catch (java.io.IOException notYet) {
                    if (tries > 100) throw notYet;
                    Thread.sleep(100);
                }
            }
            System.out.println("Stub radio server listening on http://127.0.0.1:8765/channel1..3");
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Uses the first launcher activity the package declares; get(0) throws if there is
            // none.
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
            ActivityController<?> menuScreen = start(launch.setClassName(app, launcher.activityInfo.name));
            Activity menu = menuScreen.get();
            // Robolectric only records the startService call made during the menu's setup, so the
            // service is built from that intent here and given onStartCommand with startId 1.
            Intent service = shadowOf(menu).getNextStartedService();
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                    service).create().startCommand(0, 1);

            // Clicks the first shown, non-empty TextView in breadth-first order, and takes that to
            // open the visual screen.
            texts(menu).get(0).performClick();
            menuScreen.pause().stop();
            ActivityController<?> visualScreen = start(shadowOf(menu).getNextStartedActivity());
            Activity visual = visualScreen.get();
            visual.onWindowFocusChanged(true);
            // The activity's private "renderer" field is driven by hand, since no GL thread draws
            // under Robolectric.
            frames("Visual screen", (GLSurfaceView.Renderer) field(visual, "renderer"));

            // Finds the radio entry by its visible text from R.string.radio rather than by view
            // id.
            for (TextView view : texts(visual)) {
                if (view.getText().toString().equals(app.getString(R.string.radio))) view.performClick();
            }
            visualScreen.pause().stop();
            Activity radioScreen = start(shadowOf(visual).getNextStartedActivity()).get();
            // m_currentInstance is assigned in onCreatePreferences, so it must be read only after
            // the radio screen has been started and idled. Before that, it would be null or an
            // earlier fragment.
            SwitchPreference onOff = PrefsFragment.m_currentInstance.findPreference("switch_preference_1");
            onOff.performClick();
            // Waits up to 500 rounds, each advancing the main looper 10 ms and sleeping 10 ms, so
            // the player has about 5 s to start. A timeout is not a failure; the next line just
            // prints false.
            for (int i = 0; i < 500 && !ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().isPlaying(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            System.out.println(radioScreen.getClass().getSimpleName() + ": radio switch \"" + onOff.getTitle()
                    + "\", player playing: " + ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance().isPlaying());
            // getLastForegroundNotification returns what the service last passed to
            // startForeground. If it never did, this is null and the extras access throws.
            Notification playing = shadowOf((Service) Class.forName(service.getComponent().getClassName())
                    .getField("instance").get(null)).getLastForegroundNotification();
            System.out.println("Music notification: " + playing.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + playing.extras.getCharSequence(Notification.EXTRA_TEXT));

            ResolveInfo wallpaper = app.getPackageManager().queryIntentServices(
                    new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0);
            // setupService both constructs the service and calls its onCreate.
            WallpaperService wallpaperService = (WallpaperService) Robolectric.setupService(
                    Class.forName(wallpaper.serviceInfo.name).asSubclass(Service.class));
            // Calls the engine's callbacks in the order the system uses: create, surface created,
            // then visible.
            WallpaperService.Engine engine = wallpaperService.onCreateEngine();
            engine.onCreate(engine.getSurfaceHolder());
            engine.onSurfaceCreated(engine.getSurfaceHolder());
            engine.onVisibilityChanged(true);
            frames("Wallpaper " + wallpaper.serviceInfo.name, (GLSurfaceView.Renderer) field(wallpaperService, "renderer"));
            engine.onDestroy();
            // Releases the player singleton, since it is static.
            ExoPlayerHandler.GetExoplayerhandler().release();
        } finally {
            // Runs even when a step throws, so the server process never outlives the test.
            radio.destroy();
        }
    }

    /** Starts the activity of the intent as Android does and prints what it shows. */
    private static ActivityController<?> start(Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible. idle() then runs anything
        // posted to the main looper before the texts are read.
        ActivityController<?> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        Activity activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (TextView view : texts(activity)) shown.add(view.getText().toString());
        System.out.println(activity.getClass().getSimpleName() + " shows: " + shown);
        return screen;
    }

    private static List<TextView> texts(Activity activity) {
        List<TextView> found = new ArrayList<>();
        // The list grows while being scanned, so children appended at the end are visited after
        // their parents. Every view is visited once, breadth-first. Buttons count as TextViews.
        List<View> views = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                found.add((TextView) view);
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return found;
    }

    /** Calls the renderer for a few frames, as the GL thread would, and prints the camera's flight. */
    private static void frames(String what, GLSurfaceView.Renderer renderer) throws Exception {
        renderer.onSurfaceCreated(null, null);
        // Passes null for GL10 and EGLConfig, and a 1080×1920 portrait size.
        renderer.onSurfaceChanged(null, 1080, 1920);
        for (int frame = 1; frame <= 5; frame++) {
            renderer.onDrawFrame(null);
            // Index 14 of the column-major 4×4 view matrix is its z translation; it is negated to
            // print the camera's z.
            float[] view = (float[]) field(field(renderer, "visual"), "mViewMatrix");
            System.out.println(what + ": frame " + frame + " drawn, camera at z = " + (-view[14]));
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // Starts at the runtime class and moves up the superclass chain, so fields declared in a
        // parent are found too. The last NoSuchFieldException is rethrown once Object has been
        // searched.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException notHere) {
                if (type.getSuperclass() == null) throw notHere;
            }
        }
    }
}
