package star.clustersquad.graphics;

/**
 * A textured UV sphere used as background sky around the camera. The grid is
 * vertices / perRing rings from pole to pole (latitude 0..pi, both poles included), each with
 * perRing vertices over longitude 0..2pi whose first and last vertex coincide. This is the layout
 * that TheLibrary.createIndices expects. The poles lie on the y axis.
 */
public class SphereSmooth
{
    /**
     * World units per unit of r. The camera sits at the sphere's centre and the background
     * projection has near plane 10 and far plane 1508800, so the sky must lie well between them.
     * r 6.5 gives 1.3 million and r 6.0 gives 1.2 million: beyond every cluster (they fade out
     * 875000 ahead with default settings) and still about 14% inside the far plane.
     */
    private static final float WORLD_SCALE = 200000f;

    private final int rings;
    private final int perRing;
    private final float radius;
    private final int repeats;
    private final float[] vertices;
    private final float[] texels;

    /**
     * Prepares a sphere of the given vertex count and radius r (in units of WORLD_SCALE).
     * repeats is how often createDetailedTexture repeats the texture in u and v.
     */
    public SphereSmooth(int vertices, int perRing, float r, int repeats)
    {
        this.perRing = perRing;
        this.rings = vertices / perRing;
        this.radius = r * WORLD_SCALE;
        this.repeats = repeats;
        this.vertices = new float[3 * vertices];
        this.texels = new float[2 * vertices];
    }

    /** Fills vertices and texels with the texture wrapped once around the sphere. */
    public void create()
    {
        build(1);
    }

    /** Fills vertices and texels with the texture repeated `repeats` times in u and v. */
    public void createDetailedTexture()
    {
        build(repeats);
    }

    /** Positions x,y,z per vertex (3 * vertices floats). */
    public float[] getVertices()
    {
        return vertices;
    }

    /** Texture coordinates u,v per vertex (2 * vertices floats). */
    public float[] getTexels()
    {
        return texels;
    }

    // Ring r sits at latitude pi*r/(rings-1), vertex j at longitude 2pi*j/(perRing-1).
    private void build(int texRepeats)
    {
        int lastRing = Math.max(1, rings - 1);
        int lastJ = Math.max(1, perRing - 1);
        for (int r = 0; r < rings; r++)
        {
            float v = (float) r / lastRing;
            double lat = Math.PI * v;
            for (int j = 0; j < perRing; j++)
            {
                float u = (float) j / lastJ;
                double lon = 2.0 * Math.PI * u;
                int i = r * perRing + j;
                vertices[3 * i]     = (float) (radius * Math.sin(lat) * Math.cos(lon));
                vertices[3 * i + 1] = (float) (radius * Math.cos(lat));
                vertices[3 * i + 2] = (float) (radius * Math.sin(lat) * Math.sin(lon));
                texels[2 * i]     = u * texRepeats;
                texels[2 * i + 1] = v * texRepeats;
            }
        }
    }
}
