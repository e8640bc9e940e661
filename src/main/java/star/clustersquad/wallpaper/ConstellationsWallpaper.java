/*
 * Adapts one Stars_Journey_GL2 to GLSurfaceView.Renderer. The constructor creates and initializes
 * it on the caller's thread. The three callbacks, called on the GL thread, forward surface
 * creation, size changes and each frame to it, and ignore their GL10 and EGLConfig arguments.
 */
package star.clustersquad.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import star.clustersquad.animation.Stars_Journey_GL2;

/**
 * Renders the star flight, for the live wallpaper and for GLActivity alike.
 */
public class ConstellationsWallpaper implements GLSurfaceView.Renderer {
    public final Stars_Journey_GL2 visual;

    public ConstellationsWallpaper(Context context) {
        visual = new Stars_Journey_GL2(context);
        visual.initialize();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        visual.surfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        visual.surfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        visual.drawVisual();
    }
}
