package star.clustersquad.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A live wallpaper drawn with OpenGL ES. Its engine runs a GLSurfaceView's GL thread on the
 * engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

    public class GLEngine extends Engine {
        private final EngineSurfaceView surfaceView = new EngineSurfaceView();

        /** A GLSurfaceView that draws on the engine's surface instead of a view's. */
        private class EngineSurfaceView extends GLSurfaceView {
            EngineSurfaceView() {
                super(GLWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /** Ends the GL thread. */
            void destroy() {
                onDetachedFromWindow();
            }
        }

        public void setmEGLContextClientVersion(int version) {
            surfaceView.setEGLContextClientVersion(version);
        }

        public void setRenderer(GLSurfaceView.Renderer renderer) {
            surfaceView.setRenderer(renderer);
        }

        public void setRenderMode(int renderMode) {
            surfaceView.setRenderMode(renderMode);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                surfaceView.onResume();
            } else {
                surfaceView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            surfaceView.destroy();
        }
    }
}
