/*
 * Ease-out cubic: returns c * ((t/d - 1)^3 + 1), so t=0 gives 0 and t=d gives c.
 */
package net.mivorio.dev24266.app227188;

public final class CubicEaser {
    public static float easeOutCubic(float t, float c, float d) {
        float ts = t / d - 1.0f;
        return (ts * (ts * ts) + 1.0f) * c + 0.0f;
    }

}
