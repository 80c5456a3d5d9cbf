/*
 * Satellite list with total and used counts; the list starts null and the counts start at 0.
 */
package com.misanix.hellaspath.model;

import java.util.List;

public class SatellitesInfo {
    public List<SatelliteInfo> satellites ;
    public int total ;
    public int used ;
}
