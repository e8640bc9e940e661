package star.clustersquad.musicvisualization;

/**
 * One frame of FFT bytes as delivered by {@link android.media.audiofx.Visualizer}.
 */
public class FFTData
{
  /** Raw FFT capture; may be null before any capture. */
  public final byte[] bytes;

  public FFTData(byte[] bytes)
  {
    this.bytes = bytes;
  }
}
