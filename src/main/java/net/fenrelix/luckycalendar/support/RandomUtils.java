package net.fenrelix.luckycalendar.support;

import java.util.Random;

public class RandomUtils {
    static final Random random = new Random();

    /** A random int in [min, max). */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
