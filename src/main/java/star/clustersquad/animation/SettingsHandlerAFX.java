package star.clustersquad.animation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import star.clustersquad.contexts.MainMenuActivity;

/**
 * Holds the visual's settings, read from the app's preferences file, and applies a changed radio
 * channel. Each setting is stored as a string under its own name; a missing one keeps its default.
 */
public class SettingsHandlerAFX
{
  /** The preferences file that the settings, the radio screen and the tutorial share. */
  public static final String PREFERENCES = "3dsdfdsfsdsjkljkls33";

  public static int     currentActivity;
  /** True while the visual is cast to another screen; the flight then runs at 70% speed. */
  public static boolean cast;
  /** Music colour mode: 60 picks a scheme per cluster, 71 uses one scheme of 77 colours. */
  public static int     musiccolor3ds   = 60;
  /**
   * Cluster spacing is distance × 7. With 20000 the clusters sit 140000 apart and fade in over
   * 875000, 250 frames of the default step, and the ±150000 spread fits the 25° view there.
   */
  public static int     distance        = 20000;
  /** 0 picks a shape per cluster, 1-6 one shape for all. */
  public static int     shape3ds        = 0;
  /** Brightness of the clusters: the halo alpha is trance3ds × 0.0373 at full fade-in. */
  public static int     trance3ds       = 20;
  public static int     core3ds         = 0;
  /** -1 picks the colour ramp per cluster, 0-15 one ramp for all. */
  public static int     color3ds        = -1;
  /** Background spheres, modes 0-7; 100 draws none. */
  public static int     background3ds   = 0;
  public static int     bgtrance3ds     = 20;
  /** Base sprite size: a halo is particleSize3ds × 3.447 × 8 world units wide. */
  public static int     particleSize3ds = 20;
  /** 0 picks the centre texture per cluster, 1-8 one for all. */
  public static int     shift           = 0;

  /** Set while a changed channel is to be played at once. */
  public boolean startMusic;
  private final SharedPreferences preferences;
  private String channel;

  public SettingsHandlerAFX(SharedPreferences.OnSharedPreferenceChangeListener listener, Context context,
                            boolean startMusic)
  {
    this.startMusic = startMusic;
    preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  public void valuesOnCreate()
  {
    readValues(preferences);
  }

  /**
   * Reads the settings again. With startMusic set, a channel that differs from the one read before
   * is played at once when the radio is on.
   */
  public void valuesOnChange(SharedPreferences sharedPreferences)
  {
    String before = channel;
    readValues(sharedPreferences);
    if (startMusic && !Objects.equals(before, channel) && MainMenuActivity.musicHandlerRadio != null
        && MainMenuActivity.musicHandlerRadio.startRadio)
    {
      MainMenuActivity.musicHandlerRadio.changeChannel();
    }
  }

  private void readValues(SharedPreferences p)
  {
    musiccolor3ds   = number(p, "musiccolor3ds", musiccolor3ds);
    distance        = number(p, "distance", distance);
    shape3ds        = number(p, "shape3ds", shape3ds);
    trance3ds       = number(p, "trance3ds", trance3ds);
    core3ds         = number(p, "core3ds", core3ds);
    color3ds        = number(p, "color3ds", color3ds);
    background3ds   = number(p, "background3ds", background3ds);
    bgtrance3ds     = number(p, "bgtrance3ds", bgtrance3ds);
    particleSize3ds = number(p, "particleSize3ds", particleSize3ds);
    shift           = number(p, "shift", shift);
    channel         = p.getString("channel", null);
  }

  private static int number(SharedPreferences p, String key, int current)
  {
    return Integer.parseInt(p.getString(key, String.valueOf(current)));
  }
}
