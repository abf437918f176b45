/**
 * angle % 360 keeps the sign, so -90 gives -256; the cast truncates toward zero.
 */
public final class MathUtil {
    /**
     * The sine of an angle in degrees, scaled to -256..256, so wave(a) / 64 moves by up to 4 px.
     */
    public static int wave(int angle) {
        return (int) (Math.sin(Math.toRadians(angle % 360)) * 256);
    }
}
