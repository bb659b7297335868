/*
 * Holds the app's custom permission names as constants, nested like Android's own
 * Manifest.permission so code can refer to them by name.
 */
package at.zenrorex;

/**
 * Custom permission names, all prefixed with the package id at.zenrorex.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "at.zenrorex.permission.C2D_MESSAGE";
        public static final String PROCESS_PUSH_MSG = "at.zenrorex.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "at.zenrorex.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "at.zenrorex.permission.PUSH_WRITE_PROVIDER";
    }
}
