package star.clustersquad;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GLES20 for tests: records colours and sphere draws, and can fail textures or linking. */
@Implements(GLES20.class)
public class RecordingGLES20 {
    /** Every glUniform4f (r, g, b, a) since the last reset. */
    public static final List<float[]> colors = new ArrayList<>();
    public static int elementDraws;
    public static boolean failTextures;
    public static boolean failLink;

    public static void reset() {
        colors.clear();
        elementDraws = 0;
        failTextures = false;
        failLink = false;
    }

    @Implementation
    protected static void glUniform4f(int location, float r, float g, float b, float a) {
        colors.add(new float[]{r, g, b, a});
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        elementDraws++;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = failTextures ? 0 : i + 1;
        }
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return 1;
    }

    @Implementation
    protected static int glCreateProgram() {
        return 1;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, int[] params, int offset) {
        params[offset] = 1;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, int[] params, int offset) {
        params[offset] = failLink ? 0 : 1;
    }
}
