/*
 * Holds the app's custom permission name as a string constant.
 */
package bradezo.learn.draw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "bradezo.learn.draw.permission.C2D_MESSAGE";
    }
}
