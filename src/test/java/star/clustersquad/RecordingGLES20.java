/*
 * Replaces GLES20 under Robolectric with static bookkeeping that tests read after drawing and
 * clear with reset(). glVertexAttribPointer stores how many vertices each attribute array holds.
 * glEnable/DisableVertexAttribArray track which arrays are live, and each draw compares the
 * vertices it needs with every live array. Shader and program creation and shader status always
 * report success, while texture names and link status follow the two fail flags.
 */
package star.clustersquad;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GLES20 for tests: records colours and sphere draws, counts draws that read a vertex past the end
 * of an enabled attribute array, and can fail textures or linking.
 */
@Implements(GLES20.class)
public class RecordingGLES20 {
    /** Every glUniform4f (r, g, b, a) since the last reset. */
    public static final List<float[]> colors = new ArrayList<>();
    /**
     * Counts glDrawElements calls only; glDrawArrays does not add to it.
     */
    public static int elementDraws;
    public static boolean failTextures;
    public static boolean failLink;
    /**
     * Adds one per enabled array that is too short, per draw, so one draw can add several.
     */
    public static int overreads;
    private static final List<String> attributes = new ArrayList<>();
    private static final Set<Integer> enabled = new HashSet<>();
    /** Vertices that each attribute's array holds. */
    private static final Map<Integer, Integer> held = new HashMap<>();

    /**
     * Attribute locations, enabled arrays and held counts are left as they are, so they carry over
     * between frames and tests.
     */
    public static void reset() {
        colors.clear();
        elementDraws = 0;
        overreads = 0;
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
        int last = 0;
        for (int i = 0; i < count; i++) {
            // The highest index decides the vertices needed: indices 0, 2 and 5 need 6. Absolute
            // get(i) reads from the buffer's start whatever its position, and count 0 still checks
            // for one vertex.
            last = Math.max(last, ((ShortBuffer) indices).get(i));
        }
        checkReads(last + 1);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // Vertices first to first + count - 1 are read, so first 0 with count 36 needs 36.
        checkReads(first + count);
    }

    private static void checkReads(int vertices) {
        for (int a : enabled) {
            // Every enabled index needs a glVertexAttribPointer call first, since its held count
            // is unboxed here.
            if (held.get(a) < vertices) {
                overreads++;
            }
        }
    }

    /** One location per attribute name. */
    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        if (!attributes.contains(name)) {
            attributes.add(name);
        }
        // Locations are 0, 1, 2 in first-seen order, whatever the program.
        return attributes.indexOf(name);
    }

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
        enabled.add(index);
    }

    @Implementation
    protected static void glDisableVertexAttribArray(int index) {
        enabled.remove(index);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr) {
        // Capacity counts 4-byte floats and stride is in bytes, so 300 floats at stride 12 hold
        // 100 vertices; stride must not be 0.
        held.put(index, ptr.capacity() * 4 / stride);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            // Names 1 to n, or 0 for each when failing.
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
