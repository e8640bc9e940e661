package star.clustersquad.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.Surface;

/**
 * Base of a visual drawn with OpenGL ES 2: its matrices, its frame timing, texture loading and the
 * gyroscope turn of the model matrix. Every GL call here must run on the GL thread.
 */
public abstract class GL2VisualAlien
{
  /**
   * The device's rotation in degrees about its own x, y and z axes, summed up from the gyroscope
   * by GLActivity's sensor listener while GLActivity.enableGyroscope is on.
   */
  public static final float[] deviceRotation = new float[3];

  protected int[]   textureHandler;
  protected int[]   mTextureDataHandler;
  protected long    loopStartTime;
  protected long    loopEndTime;
  protected int     loopTime;
  /** Length of a frame in whole ms; drawVisual sleeps out what the drawing leaves of it. */
  protected int     loopDelay      = 30;
  /** Factors by which the speed controls scale the flight step and the frame delay. */
  protected float   loopDelayIncr  = 1.25f;
  protected float   loopDelayDec   = 0.8f;

  protected final float[] mProjectionMatrix = new float[16];
  protected final float[] mViewMatrix       = new float[16];
  protected final float[] mModelMatrix      = new float[16];
  protected final float[] mMVPMatrix        = new float[16];

  public abstract void drawVisual();

  public abstract void drawGL();

  public abstract void surfaceCreated();

  public abstract void surfaceChanged(int width, int height);

  public abstract void increaseSpeed();

  public abstract void decreaseSpeed();

  /**
   * Decodes a drawable and uploads it as the texture named by textureHandler[slot], with linear
   * filtering. Without options the image is decoded unscaled.
   */
  protected void makeTexture(int slot, int drawableId, BitmapFactory.Options options, Context context)
  {
    if (options == null)
    {
      options = new BitmapFactory.Options();
      options.inScaled = false;
    }
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandler[slot]);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    bitmap.recycle();
  }

  /**
   * Turns the model matrix by the device's rotation. The device's axes are matched to the screen's
   * for the display rotation given, so tilting the device turns the view the same way in every
   * orientation.
   */
  protected void handleGyroscopeRotation(int displayRotation)
  {
    float x = deviceRotation[0];
    float y = deviceRotation[1];
    switch (displayRotation)
    {
      case Surface.ROTATION_90:
        x = deviceRotation[1];
        y = -deviceRotation[0];
        break;
      case Surface.ROTATION_180:
        x = -deviceRotation[0];
        y = -deviceRotation[1];
        break;
      case Surface.ROTATION_270:
        x = -deviceRotation[1];
        y = deviceRotation[0];
        break;
      default:
        break;
    }
    Matrix.rotateM(mModelMatrix, 0, x, 1.0f, 0.0f, 0.0f);
    Matrix.rotateM(mModelMatrix, 0, y, 0.0f, 1.0f, 0.0f);
    Matrix.rotateM(mModelMatrix, 0, deviceRotation[2], 0.0f, 0.0f, 1.0f);
  }
}
