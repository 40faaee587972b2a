/* Stand-in for an outside code protector that can't be had here. The real one loads native code at
 * class load; this one loads nothing, and MainActivity's onCreate is plain Kotlin. */
package piemods;

public final class Protect {
    private Protect() {
    }

    public static void initDcc() {
    }
}
