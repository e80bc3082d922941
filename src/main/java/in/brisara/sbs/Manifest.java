/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package in.brisara.sbs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.brisara.sbs.permission.C2D_MESSAGE";
    }
}
