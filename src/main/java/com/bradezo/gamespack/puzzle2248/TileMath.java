package com.bradezo.gamespack.puzzle2248;

abstract class TileMath {
    // Random tile value, capped at half of maxValue.
    public static long randomSpawnValue(long maxValue) {
        long value;
        double r = Math.random();

        // Thresholds are cumulative: 50% twos, 10% each for 4 to 32, and 2% each for 64 to 1024.
        if (r <= 0.5) value = 2;
        else if (r <= 0.6f) value = 4;
        else if (r <= 0.7f) value = 8;
        else if (r <= 0.8f) value = 16;
        else if (r <= 0.9f) value = 32;
        else if (r <= 0.92f) value = 64;
        else if (r <= 0.94f) value = 128;
        else if (r <= 0.96f) value = 256;
        else if (r <= 0.98f) value = 512;
        else value = 1024;

        // Example: maxValue 8 caps the value at 4.
        if (value > maxValue / 2) {
            value = maxValue / 2;
        }

        return value;
    }

    // Largest power of two not above x, but at least 2.
    public static long floorPowerOfTwo(long x) {
        // Example: x = 12 climbs 2, 4, 8, 16, and since 16 > 12 the result is 8. An exact power
        // such as 16 returns itself.
        long y = 2;
        while (y < x) y = y << 1;

        if (y > x) return y >> 1;

        return y;
    }

}
