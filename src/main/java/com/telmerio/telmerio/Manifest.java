/*
 * Exposes one permission name as a string constant for code lookup.
 */
package com.telmerio.telmerio;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="coop.cweb.plumbcenter.permission.MAPS_RECEIVE";
}
}
