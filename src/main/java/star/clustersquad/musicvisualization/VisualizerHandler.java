package star.clustersquad.musicvisualization;

import android.media.audiofx.Visualizer;

/**
 * Attaches an Android {@link Visualizer} to a player's audio session and keeps the latest FFT
 * capture in {@link #mFFTBytes}.
 */
public class VisualizerHandler
{
  /** Latest FFT capture, null before any. Replaced as a whole, never modified in place. */
  public static volatile byte[] mFFTBytes;

  // getCaptureSizeRange() is null under Robolectric, so use the usual maximum.
  private static final int CAPTURE_SIZE = 1024;

  private Visualizer visualizer;

  /** Starts FFT capture on the session, replacing any previous one. Failures leave it detached. */
  public void start(int audioSessionId)
  {
    release();
    Visualizer v = null;
    try
    {
      v = new Visualizer(audioSessionId);
      v.setCaptureSize(CAPTURE_SIZE);
      v.setDataCaptureListener(new Visualizer.OnDataCaptureListener()
      {
        @Override
        public void onWaveFormDataCapture(Visualizer vis, byte[] waveform, int samplingRate)
        {
        }

        @Override
        public void onFftDataCapture(Visualizer vis, byte[] fft, int samplingRate)
        {
          mFFTBytes = fft == null ? null : fft.clone();
        }
      }, Visualizer.getMaxCaptureRate() / 2, false, true);
      v.setEnabled(true);
      visualizer = v;
    }
    catch (RuntimeException e)
    {
      // No permission or no such session: playback goes on without visualization.
      if (v != null)
      {
        v.release();
      }
    }
  }

  /** Stops capture, releases the Visualizer and clears {@link #mFFTBytes}. */
  public void release()
  {
    Visualizer v = visualizer;
    visualizer = null;
    if (v != null)
    {
      try
      {
        v.setEnabled(false);
      }
      catch (RuntimeException ignored)
      {
        // Already dead; release below anyway.
      }
      v.release();
    }
    mFFTBytes = null;
  }
}
