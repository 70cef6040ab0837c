/*
 * Holds permission name constants: C2D_MESSAGE, scoped to this app's package, and GexinService.
 */
package com.syvitia.castleclash_cn_91;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syvitia.castleclash_cn_91.permission.C2D_MESSAGE";
        public static final String GexinService = "gexin.permission.GexinService";
    }
}
