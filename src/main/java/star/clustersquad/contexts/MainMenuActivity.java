package star.clustersquad.contexts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import star.clustersquad.R;
import star.clustersquad.animation.SettingsHandlerAFX;
import star.clustersquad.audio.MusicHandlerRadio;

/**
 * The launcher. Sets up what the other screens read, starts the music service and opens the
 * visual.
 */
public class MainMenuActivity extends AppCompatActivity {
    /** The tutorial's steps in their order. */
    public enum FTUEStates { RADIO_ACTIVITY, COMPLETED }

    public static IBaseActivity g_BaseActivity;
    public static MusicHandlerRadio musicHandlerRadio;
    /** The purchase flag. Billing is not part of this build, so it stays false. */
    public static boolean paid;
    /** Name of the tutorial's current step. */
    public static String currentFtueState;
    /** The current tutorial step and those after it. */
    public static Queue<FTUEStates> statesQueue;
    public static SharedPreferences.Editor editor;
    public static AudioManager audiomanager;
    /** 1 while the app's own visual screen is in front. */
    public static int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(SettingsHandlerAFX.PREFERENCES, MODE_PRIVATE);
        editor = preferences.edit();
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (musicHandlerRadio == null) {
            musicHandlerRadio = new MusicHandlerRadio(this);
        }

        // A new user starts at the first step.
        currentFtueState = preferences.getString("sd2dsfZf1gZ", FTUEStates.values()[0].name());
        FTUEStates[] states = FTUEStates.values();
        statesQueue = new ArrayDeque<>(Arrays.asList(states).subList(
                FTUEStates.valueOf(currentFtueState).ordinal(), states.length));

        startService(new Intent(this, MyService.class));

        Button start = new Button(this);
        start.setText(R.string.start);
        start.setOnClickListener(v -> startActivity(new Intent(this, GLActivity.class)));
        setContentView(start);
    }
}
