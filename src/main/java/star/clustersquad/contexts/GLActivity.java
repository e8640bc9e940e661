/*
 * Builds the visual screen in code: a GLSurfaceView drawn by a ConstellationsWallpaper renderer,
 * with a row of control buttons laid over it. The activity listens to the shared preferences
 * through SettingsHandlerAFX, so settings changed while it is open are read again at once.
 * Gyroscope readings are summed into GL2VisualAlien.deviceRotation, from which the visual turns
 * its view. The static fields and MusicHandlerRadio.state are shared with the playlist, the radio
 * and MyService. onResume and onPause pause or resume the GL view, the gyroscope and the music
 * together.
 */
package star.clustersquad.contexts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import star.clustersquad.R;
import star.clustersquad.animation.GL2VisualAlien;
import star.clustersquad.animation.SettingsHandlerAFX;
import star.clustersquad.audio.ExoPlayerHandler;
import star.clustersquad.audio.MusicHandlerRadio;
import star.clustersquad.wallpaper.ConstellationsWallpaper;

/**
 * The visual screen: the star flight in full screen, with the music controls, the playlist, the
 * radio, the speed controls and the gyroscope switch.
 */
public class GLActivity extends AppCompatActivity implements SensorEventListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static, so the icon can be changed from outside this instance; it is null before onCreate
     * and after onDestroy.
     */
    public static ImageButton imgBtnPlay;
    /** The user paused the music with imgBtnPlay. */
    public static boolean pressedPause;
    /** A song was picked in the playlist and waits to be played. */
    public static boolean newFile;
    public static boolean visualizeFocus;
    /**
     * Static, so the switch outlives a recreated activity and onResume registers the listener
     * again.
     */
    public static boolean enableGyroscope;

    private SettingsHandlerAFX settingsHandler;
    private ConstellationsWallpaper renderer;
    private GLSurfaceView glSurfaceView;
    private SensorManager sensorManager;
    /**
     * Timestamp in ns of the last gyroscope event; 0 means no event has come since registering.
     */
    private long lastGyroscopeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startMusic is false, so a channel changed while this screen is open is not started from
        // here.
        settingsHandler = new SettingsHandlerAFX(this, this, false);
        settingsHandler.valuesOnCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // GLSurfaceView needs its client version set before setRenderer, hence this order.
        renderer = new ConstellationsWallpaper(this);
        glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderer);

        LinearLayout controls = new LinearLayout(this);
        imgBtnPlay = new ImageButton(this);
        imgBtnPlay.setImageResource(R.drawable.btn_play);
        imgBtnPlay.setOnClickListener(v -> pressPlay());
        controls.addView(imgBtnPlay);
        addButton(controls, R.string.playlist,
                v -> startActivityForResult(new Intent(this, PlayListActivity.class), 1));
        addButton(controls, R.string.radio, v -> startActivity(new Intent(this, RadioActivity.class)));
        addButton(controls, R.string.faster, v -> renderer.visual.increaseSpeed());
        addButton(controls, R.string.slower, v -> renderer.visual.decreaseSpeed());
        // Turning the switch off unregisters the listener and sets the rotation back to zero.
        addButton(controls, R.string.gyroscope, v -> {
            enableGyroscope = !enableGyroscope;
            listenToGyroscope(enableGyroscope);
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(glSurfaceView);
        // A FrameLayout draws later children on top, so the buttons sit at the bottom centre over
        // the GL view.
        root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void addButton(LinearLayout controls, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        controls.addView(button);
    }

    /** Pauses or resumes the music for the user. */
    private void pressPlay() {
        // Without a player or a service nothing changes, so pressedPause and the icon stay as they
        // were.
        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() == null || MyService.instance == null) {
            return;
        }
        // For example, while music plays pressedPause goes from false to true, the player pauses
        // and the play icon is shown.
        pressedPause = !pressedPause;
        if (pressedPause) {
            MyService.instance.PauseExoplayer();
            imgBtnPlay.setImageResource(R.drawable.btn_play);
        } else {
            MyService.instance.ResumeExoplayer();
            imgBtnPlay.setImageResource(R.drawable.btn_pause);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The playlist must return result 999 and set newFile; without a songIndex extra, the
        // first song (index 0) plays.
        if (resultCode == 999 && newFile && data != null && MainMenuActivity.musicHandlerRadio != null) {
            newFile = false;
            MainMenuActivity.musicHandlerRadio.playSong(data.getIntExtra("songIndex", 0));
            imgBtnPlay.setImageResource(R.drawable.btn_pause);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        visualizeFocus = hasFocus;
    }

    /** Starts or stops the gyroscope readings; stopping sets the view straight again. */
    private void listenToGyroscope(boolean on) {
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // On a device without a gyroscope, turning the switch on only zeroes the rotation.
        if (on && gyroscope != null) {
            // Resetting the time stops the first event after registering from adding up the time
            // the listener was off.
            lastGyroscopeTime = 0;
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
            Arrays.fill(GL2VisualAlien.deviceRotation, 0.0f);
        }
    }

    /** Sums the angular speeds (rad/s) up into the device's rotation in degrees. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastGyroscopeTime != 0) {
            // Converts the ns timestamps to seconds. For example, 0.5 rad/s over 20 ms adds 0.01
            // rad, which is about 0.573°.
            float seconds = (event.timestamp - lastGyroscopeTime) * 1.0e-9f;
            for (int axis = 0; axis < 3; axis++) {
                // The angles keep growing as the device turns; only listenToGyroscope(false) sets
                // them back to zero.
                GL2VisualAlien.deviceRotation[axis] += (float) Math.toDegrees(event.values[axis] * seconds);
            }
        }
        lastGyroscopeTime = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change reads all the settings again, whatever the key.
        settingsHandler.valuesOnChange(sharedPreferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainMenuActivity.type = 1;
        glSurfaceView.onResume();
        // onPause always unregisters the listener, so it is registered again here while the switch
        // is on; the summed rotation is kept.
        listenToGyroscope(enableGyroscope);
        followMusic(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainMenuActivity.type = 0;
        glSurfaceView.onPause();
        sensorManager.unregisterListener(this);
        followMusic(false);
    }

    /**
     * Pauses the playing music (state 5 to 6) when the screen pauses and resumes it (6 to 5) when
     * it comes back, as the other screens do; music that the user paused stays paused.
     */
    private void followMusic(boolean resume) {
        if (ExoPlayerHandler.GetExoplayerhandler().exoPlayerInstance() == null || pressedPause) {
            return;
        }
        // Pausing acts only on state 5 and resuming only on state 6, so music in state 8 or not
        // yet started is left alone. For example, with music playing (5), onPause pauses it and
        // sets 6, and onResume plays it again and sets 5.
        if (MusicHandlerRadio.state == (resume ? 6 : 5)) {
            try {
                if (resume) {
                    MyService.instance.ResumeExoplayer();
                } else {
                    MyService.instance.PauseExoplayer();
                }
                MusicHandlerRadio.state = resume ? 5 : 6;
                imgBtnPlay.setImageResource(resume ? R.drawable.btn_pause : R.drawable.btn_play);
            } catch (IllegalStateException ise) {
                // A failed pause or resume is recorded as state 8, the same state onPlayerError
                // sets.
                MusicHandlerRadio.state = 8;
            }
        } else if (resume) {
            // A resume with nothing to restore still clears the flag set by leaving a screen with
            // back.
            MyService.activityChanging = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference, so the button does not outlive this activity.
        imgBtnPlay = null;
    }
}
