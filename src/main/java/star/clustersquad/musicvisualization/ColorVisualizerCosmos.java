package star.clustersquad.musicvisualization;

import android.opengl.GLES20;

import java.util.Random;

/**
 * Reduces an FFT frame to bass, mid and treble levels and paints star clusters in runs whose
 * hue and brightness follow those levels.
 */
public class ColorVisualizerCosmos
{
  private static final int BASS_END = 8;   // bass: bins 1..7
  private static final int MID_END  = 64;  // mid: bins 8..63, treble: 64..n/2-1

  private final Random rand;
  private final float maxLevel;
  private final int segments;
  private final float[] levels = new float[3];  // bass, mid, treble in 0..1
  private final float[] rgb = new float[3];

  public ColorVisualizerCosmos(Random rand, int maxLevel, int segments)
  {
    this.rand = rand;
    this.maxLevel = maxLevel;
    this.segments = segments;
  }

  /** Computes bass, mid and treble levels (0..1) from the FFT; null or short data gives 0. */
  public void renderBaseMidTreble(FFTData data)
  {
    byte[] b = data == null ? null : data.bytes;
    int bins = b == null ? 0 : b.length / 2;
    if (bins <= MID_END)
    {
      levels[0] = levels[1] = levels[2] = 0f;
      return;
    }
    levels[0] = band(b, 1, BASS_END);
    levels[1] = band(b, BASS_END, MID_END);
    levels[2] = band(b, MID_END, bins);
  }

  // Sum of bin magnitudes in [from, to). Scaled as sum / maxLevel * (7 / bandwidth), i.e. the band's
  // mean magnitude against a 7-bin full scale of maxLevel (~171 per bin, near the 181 byte maximum),
  // so wide and narrow bands are comparable. Clamped to 1.
  private float band(byte[] b, int from, int to)
  {
    float sum = 0f;
    for (int k = from; k < to; k++)
    {
      float re = b[2 * k], im = b[2 * k + 1];
      sum += (float) Math.sqrt(re * re + im * im);
    }
    return Math.min(1f, sum / maxLevel * (7f / (to - from)));
  }

  /**
   * Draws the bound vertex array's first {@code length} points in {@code segments} equal runs,
   * each coloured from one band level and the colour scheme {@code colorMode}.
   */
  public void paintStarCluster_GL2(float alpha, int length, int colorMode, int numberOfColors,
                                   boolean randomized, int colorUniform)
  {
    int colorsegment = length / segments;
    if (colorsegment <= 0)
    {
      return;
    }
    for (int k = 0; k < segments; k++)
    {
      int band = randomized ? rand.nextInt(3) : k % 3;
      float level = levels[band];
      // Scheme base hue, a 120° offset per band, and up to 90° more with the level.
      float hue = (((colorMode * 36) % 360 + 360) % 360 + band * 120 + level * 90f) % 360f;
      if (numberOfColors > 0)
      {
        float step = 360f / numberOfColors;
        hue = (float) Math.floor(hue / step) * step;
      }
      hsvToRgb(hue, 0.85f, 0.3f + 0.7f * level);
      GLES20.glUniform4f(colorUniform, rgb[0], rgb[1], rgb[2], alpha);
      GLES20.glDrawArrays(GLES20.GL_POINTS, k * colorsegment, colorsegment);
    }
  }

  // HSV (h in degrees 0..360, s and v in 0..1) to RGB in rgb[].
  private void hsvToRgb(float h, float s, float v)
  {
    float c = v * s;
    float hp = (h % 360f) / 60f;
    float x = c * (1f - Math.abs(hp % 2f - 1f));
    float r = 0f, g = 0f, bl = 0f;
    switch ((int) hp)
    {
      case 0: r = c; g = x; break;
      case 1: r = x; g = c; break;
      case 2: g = c; bl = x; break;
      case 3: g = x; bl = c; break;
      case 4: r = x; bl = c; break;
      default: r = c; bl = x; break;
    }
    float m = v - c;
    rgb[0] = r + m;
    rgb[1] = g + m;
    rgb[2] = bl + m;
  }
}
