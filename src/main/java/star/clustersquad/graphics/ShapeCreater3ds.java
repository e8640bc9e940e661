package star.clustersquad.graphics;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

/**
 * Builds the star cluster shapes once and shares them. Each shape is a list of point positions
 * (x,y,z) centred on the origin, in world units, drawn as point sprites. Points are sorted from
 * the centre outwards, so colour runs over the vertex list become radial bands. A fixed seed
 * makes every shape the same on each run.
 */
public final class ShapeCreater3ds
{
    /**
     * A fixed set of point positions. The array returned by getVertices is shared and must be
     * treated as read-only.
     */
    public static final class Shape
    {
        private final float[] vertices;

        private Shape(float[] vertices)
        {
            this.vertices = vertices;
        }

        /** Positions x,y,z per point. */
        public float[] getVertices()
        {
            return vertices;
        }
    }

    private static ShapeCreater3ds instance;

    /** Two cones along y meeting at the centre; half height 35000, base radius 20000. */
    public final Shape hourglass;
    /** Small dense globular cluster, radius 21000. */
    public final Shape cl3;
    /** Large looser globular cluster, radius 45000. */
    public final Shape cl9;
    /** Flat spiral galaxy in the x-y plane with 2 arms, radius about 37000. */
    public final Shape spiralWithFewArms;
    /** Flat spiral galaxy in the x-y plane with 6 arms, radius about 40000. */
    public final Shape spiralWithManyArms;
    /** Ring formation: a torus in the x-y plane, ring radius 32000, tube radius 6000. */
    public final Shape rf;

    private final Random rand = new Random(3);

    /** Returns the shared instance, creating it on first use. */
    public static synchronized ShapeCreater3ds getShapeCreater()
    {
        if (instance == null)
        {
            instance = new ShapeCreater3ds();
        }
        return instance;
    }

    private ShapeCreater3ds()
    {
        // Point counts are multiples of 5, so the five colour runs cover every point.
        hourglass          = new Shape(hourglass(1000, 35000f, 20000f));
        cl3                = new Shape(globular(800, 21000f, 2.0));
        cl9                = new Shape(globular(1200, 45000f, 1.2));
        spiralWithFewArms  = new Shape(spiral(1200, 2, 40000f));
        spiralWithManyArms = new Shape(spiral(1500, 6, 45000f));
        rf                 = new Shape(ring(1000, 32000f, 6000f));
    }

    // Random direction times radius R * u^power; a higher power packs more stars near the centre.
    private float[] globular(int n, float radius, double power)
    {
        float[][] p = new float[n][];
        for (int i = 0; i < n; i++)
        {
            p[i] = onSphere(radius * (float) Math.pow(rand.nextDouble(), power));
        }
        return sortAndFlatten(p);
    }

    // Points on the mantle of two cones with their tips at the origin, with a little scatter.
    private float[] hourglass(int n, float halfHeight, float baseRadius)
    {
        float[][] p = new float[n][];
        for (int i = 0; i < n; i++)
        {
            float h = (float) Math.sqrt(rand.nextDouble());   // more stars toward the wide ends
            float y = (i % 2 == 0 ? 1 : -1) * h * halfHeight;
            float rho = h * baseRadius * (0.85f + 0.15f * rand.nextFloat());
            double a = 2.0 * Math.PI * rand.nextDouble();
            p[i] = new float[] {(float) (rho * Math.cos(a)), y, (float) (rho * Math.sin(a))};
        }
        return sortAndFlatten(p);
    }

    // A central bulge (15% of points) plus arms winding 1.25 turns out to 0.88 of the radius;
    // the scatter around the arms is narrower when there are more arms, so they stay apart.
    private float[] spiral(int n, int arms, float radius)
    {
        float[][] p = new float[n][];
        int bulge = n * 15 / 100;
        for (int i = 0; i < n; i++)
        {
            if (i < bulge)
            {
                float[] q = onSphere(0.12f * radius * (float) Math.sqrt(rand.nextDouble()));
                q[2] *= 0.5f;                                   // flattened bulge
                p[i] = q;
                continue;
            }
            double t = 0.1 + 0.9 * rand.nextDouble();           // position along the arm
            double angle = 2.0 * Math.PI * (i % arms) / arms + 2.5 * Math.PI * t;
            double rho = 0.88 * radius * t;
            double spread = radius * 0.12 / arms * (0.5 + t);   // arms widen outwards
            p[i] = new float[] {
                (float) (rho * Math.cos(angle) + scatter() * spread),
                (float) (rho * Math.sin(angle) + scatter() * spread),
                (float) (scatter() * radius * 0.05 * (1.2 - t))   // thin disc
            };
        }
        return sortAndFlatten(p);
    }

    // Points inside a torus around the z axis.
    private float[] ring(int n, float ringRadius, float tubeRadius)
    {
        float[][] p = new float[n][];
        for (int i = 0; i < n; i++)
        {
            double a = 2.0 * Math.PI * rand.nextDouble();      // around the ring
            double b = 2.0 * Math.PI * rand.nextDouble();      // around the tube
            double s = tubeRadius * Math.sqrt(rand.nextDouble());
            double rho = ringRadius + s * Math.cos(b);
            p[i] = new float[] {
                (float) (rho * Math.cos(a)), (float) (rho * Math.sin(a)), (float) (s * Math.sin(b))
            };
        }
        return sortAndFlatten(p);
    }

    // Bounded scatter in -1..1, peaked at 0.
    private float scatter()
    {
        return rand.nextFloat() - rand.nextFloat();
    }

    // A point at distance r in a uniformly random direction.
    private float[] onSphere(float r)
    {
        double z = 2.0 * rand.nextDouble() - 1.0;
        double a = 2.0 * Math.PI * rand.nextDouble();
        double s = Math.sqrt(1.0 - z * z);
        return new float[] {(float) (r * s * Math.cos(a)), (float) (r * s * Math.sin(a)), (float) (r * z)};
    }

    // Sorts points by distance from the origin and packs them as x,y,z floats.
    private static float[] sortAndFlatten(float[][] p)
    {
        Arrays.sort(p, new Comparator<float[]>()
        {
            @Override
            public int compare(float[] a, float[] b)
            {
                return Float.compare(a[0] * a[0] + a[1] * a[1] + a[2] * a[2],
                                     b[0] * b[0] + b[1] * b[1] + b[2] * b[2]);
            }
        });
        float[] out = new float[3 * p.length];
        for (int i = 0; i < p.length; i++)
        {
            System.arraycopy(p[i], 0, out, 3 * i, 3);
        }
        return out;
    }
}
