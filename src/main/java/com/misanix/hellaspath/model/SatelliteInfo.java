/*
 * Immutable record of one satellite: its id, signal value, whether it was used in the fix, and its
 * constellation code.
 */
package com.misanix.hellaspath.model;

public class SatelliteInfo {
    public final int svid ;
    public final float signal ;
    public final boolean usedInFix ;
    public final int constellation ;

    public SatelliteInfo(int svid, float signal, boolean usedInFix, int constellation) {

        this.svid = svid;
        this.signal = signal ;
        this.usedInFix = usedInFix ;
        this.constellation = constellation ;
    }
}
