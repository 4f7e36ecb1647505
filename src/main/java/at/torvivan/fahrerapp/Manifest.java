/*
 * Exposes one permission name as a string constant inside a nested permission class.
 */
package at.torvivan.fahrerapp;

public final class Manifest {
    public static final class permission {
        public static final String SUPPORT_PERMISSION = "at.nortatix.supportlibclient.SUPPORT_PERMISSION";
    }
}
