/*
 * Plain mutable holder for one recording sample: position, optional elevation, segment number,
 * timestamp, filter statistics and navigation measurements, with no behaviour.
 */
package com.misanix.hellaspath.location;

import com.misanix.hellaspath.recording.TrackLogFilter;
import com.misanix.hellaspath.utils.Navigator;

import org.osmdroid.util.GeoPoint;

public class RecordingData {
    public GeoPoint location;
    public Double elevation;
    public int segment;
    public long time;
    public TrackLogFilter.Stats stats;
    public Navigator.Measurements measurements;
}
