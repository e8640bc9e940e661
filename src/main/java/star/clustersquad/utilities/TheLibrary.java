package star.clustersquad.utilities;

/**
 * Builds index and texture coordinate arrays for quads and sphere grids.
 */
public final class TheLibrary
{
    private TheLibrary()
    {
    }

    /**
     * Index list for quads of four vertices each: point i gives the two triangles
     * 4i,4i+1,4i+2 and 4i,4i+2,4i+3. Length is 6 * points.
     */
    public static short[] createQuadIndices(int points)
    {
        short[] indices = new short[6 * points];
        for (int i = 0; i < points; i++)
        {
            int v = 4 * i;
            int k = 6 * i;
            indices[k]     = (short) v;
            indices[k + 1] = (short) (v + 1);
            indices[k + 2] = (short) (v + 2);
            indices[k + 3] = (short) v;
            indices[k + 4] = (short) (v + 2);
            indices[k + 5] = (short) (v + 3);
        }
        return indices;
    }

    /**
     * Texture coordinates (u,v) for quads: (0,0),(1,0),(1,1),(0,1) once per point.
     * Length is 8 * points.
     */
    public static float[] createQuadTexels(int points)
    {
        final float[] corners = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};
        float[] texels = new float[8 * points];
        for (int i = 0; i < points; i++)
        {
            System.arraycopy(corners, 0, texels, 8 * i, 8);
        }
        return texels;
    }

    /**
     * Triangle indices for a sphere grid of vertices / perRing rings with perRing vertices each.
     * Ring r, vertex j has index r * perRing + j. The last vertex of a ring repeats the first, so
     * there is no wrap-around. Each quad (r,j),(r,j+1),(r+1,j+1),(r+1,j) becomes two triangles.
     * Example: 400 vertices, 20 per ring give 19 * 19 * 6 = 2166 indices.
     */
    public static short[] createIndices(int vertices, int perRing)
    {
        int rings = vertices / perRing;
        int quadsPerRing = perRing - 1;
        short[] indices = new short[Math.max(0, rings - 1) * Math.max(0, quadsPerRing) * 6];
        int k = 0;
        for (int r = 0; r < rings - 1; r++)
        {
            for (int j = 0; j < quadsPerRing; j++)
            {
                int a = r * perRing + j;   // (r, j)
                int b = a + 1;             // (r, j+1)
                int c = b + perRing;       // (r+1, j+1)
                int d = a + perRing;       // (r+1, j)
                indices[k++] = (short) a;
                indices[k++] = (short) b;
                indices[k++] = (short) c;
                indices[k++] = (short) a;
                indices[k++] = (short) c;
                indices[k++] = (short) d;
            }
        }
        return indices;
    }
}
