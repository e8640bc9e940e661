/*
 * Runs a live wallpaper drawn with OpenGL ES 2.0: each engine the system requests builds a
 * settings handler, loads its values, then creates a ConstellationsWallpaper renderer that draws
 * continuously. The renderer and settings handler are service fields, so every new engine replaces
 * the ones set by the previous engine.
 */
package star.clustersquad.wallpaper;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import star.clustersquad.animation.SettingsHandlerAFX;

public class MyWallpaperService extends GLWallpaperService
{
    private ConstellationsWallpaper renderer;
    private SettingsHandlerAFX settingsHandler;

    @Override
    public Engine onCreateEngine() {
        return new MyEngine();
    }

    class MyEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
        MyEngine() {
            super();
            // The static cast flag is cleared before the handler is built and its values loaded.
            SettingsHandlerAFX.cast = false;
            settingsHandler = new SettingsHandlerAFX(this, MyWallpaperService.this, false);
            settingsHandler.valuesOnCreate();
            renderer = new ConstellationsWallpaper(MyWallpaperService.this);
            setmEGLContextClientVersion(2);
            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Only the service-level reference is dropped here; a later engine assigns a new
            // renderer.
            renderer = null;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }
    }
}
