// Plain stand-in for the BRouter routing engine's RoutingContext: the settings of one routing run
// that routing/BRouterEngine sets.
package com.misanix.hellaspath.routing.brouter.core;

public class RoutingContext {

    /**
     * Path of the profile (.brf) file. Its costs weigh ways, and a straight line has none.
     */
    public String localFunction;

    /**
     * Kind of turn instructions wanted. A straight line has no turns, so none are written.
     */
    public int turnInstructionMode;

    public boolean exportWaypoints;
}
