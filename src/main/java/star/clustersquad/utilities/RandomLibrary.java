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
     * Returns a whole number from a to b, both included. Requires a <= b.
     * Example: Intervall(rand, 0, 70) gives one of 0, 1, ..., 70.
     */
    public static int Intervall(Random rand, int a, int b)
    {
        return a + rand.nextInt(b - a + 1);
    }
}
