package star.clustersquad.utilities;

import java.util.Random;

/**
 * Small helpers for drawing random numbers.
 */
public final class RandomLibrary
{
    private RandomLibrary()
    {
    }

    /**
     * Returns a whole number from a up to b, b excluded. Requires a < b.
     * Example: Intervall(rand, 0, 70) gives one of 0, 1, ..., 69, so Intervall(rand, 0, 70) / 10
     * is a shape selector 0-6, as Stars_Journey_GL2's switches expect.
     */
    public static int Intervall(Random rand, int a, int b)
    {
        return a + rand.nextInt(b - a);
    }
}
