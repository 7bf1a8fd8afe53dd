/*
 * Hashes a float exactly as a boxed Float would hash it.
 */
package app.primitives;

public final class Floats {
    public static int hashFloat(float value) {
        return Float.valueOf(value).hashCode();
    }
}
