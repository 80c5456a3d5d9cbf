/*
 * Defines the contract for computing a route between two points and the shape of its answer. A
 * caller passes a profile id from the constants below, a start and an end point to query, and the
 * engine answers through exactly one Callback method: a Result on success or an error message. A
 * Result carries the route geometry, its two end points, tagged sub-segments with their lengths,
 * and a list of turn commands. RoutingCommand turns its numeric command code into a localized
 * label or an icon, and can swap left and right codes in place.
 */
package com.misanix.hellaspath.routing;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.misanix.hellaspath.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

/**
 * A routing engine that can create routes between geographical points
 *
 */

public interface RoutingEngine {

    /**
     * Profile ids passed to query and RoutingProfile.fromId, and reported by RoutingProfileMenu.
     */
    int NO_ROUTING = 0;
    /**
     * The ids are plain ints, so RoutingProfile.fromId and RoutingProfileMenu must agree with
     * these exact values; NO_ROUTING (0) is the default that RoutingProfileMenu reads when its
     * argument is absent.
     */
    int PROFILE_WALK = 1;
    int PROFILE_BIKE = 2;
    int PROFILE_CAR = 3;

    /**
     * Result of a routing query
     *
     */
    class Result {

        public List<GeoPoint> coords;
        public GeoPoint p1;
        public GeoPoint p2;
        /**
         * Sub-segments and commands sit beside coords; RoutingCommand.trackIdx is the only link
         * these classes hold between a command and the route.
         */
        public List<SubSegment> subSegments;
        public List<RoutingCommand> cmds;

        public Result(List<GeoPoint> coords, GeoPoint p1, GeoPoint p2, List<SubSegment> subSegments, List<RoutingCommand> cmds) {
            this.coords = coords;
            this.p1 = p1;
            this.p2 = p2;
            this.subSegments = subSegments;
            this.cmds = cmds;
        }
    }

    class SubSegment {
        public Map<String, String> tags ;
        public double length;


        /**
         * Parses whitespace-separated key=value tokens, e.g. "highway=path surface=gravel" gives
         * two entries. A repeated key keeps its last value, and "a=b=c" stores "b" under "a".
         * tags_ must be non-empty, with single separators, and every token must contain '=';
         * otherwise keyValue[1] throws ArrayIndexOutOfBoundsException.
         */
        SubSegment(String tags_, double length) {
            String [] attr = tags_.split("\\s") ;
            tags = new HashMap<>() ;
            for(String s: attr) {
                String [] keyValue = s.split("=") ;
                tags.put(keyValue[0], keyValue[1]) ;
            }

            this.length = length ;

        }
    }

    class RoutingCommand {
        public int trackIdx ;
        public int cmd ;
        public int rbExit ;
        public double dist ;
        public double angle ;


        /**
         * Only stores the values; a cmd code is checked only later, when getSymbolString or
         * reverse throws on an unknown code.
         */
        RoutingCommand(int idx, int cmd_, int rbEx, double dis, double ang) {
            trackIdx = idx ;
            cmd = cmd_ ;
            rbExit = rbEx ;
            dist = dis ;
            angle = ang ;
        }

        /**
         * Maps the numeric code to a label; valid codes are 1 to 11 and 13 to 18, and anything
         * else, including 12, throws IllegalArgumentException. The two roundabout codes append the
         * exit number with opposite signs, e.g. rbExit 2 gives the roundabout label plus "2" for
         * code 13 and plus "-2" for code 14.
         */
        public String getSymbolString(Context ctx) {
            switch(cmd) {
                case 15:
                    return ctx.getString(R.string.cmd_u_turn) ;
                case 2:
                    return ctx.getString(R.string.cmd_turn_left) ;
                case 3:
                    return ctx.getString(R.string.cmd_turn_slight_left) ;
                case 4:
                    return ctx.getString(R.string.cmd_turn_sharp_left) ;
                case 5:
                    return ctx.getString(R.string.cmd_turn_right) ;
                case 6:
                    return ctx.getString(R.string.cmd_turn_slight_right) ;
                case 7:
                    return ctx.getString(R.string.cmd_turn_sharp_right) ;
                case 8:
                    return ctx.getString(R.string.cmd_stay_left) ;
                case 9:
                    return ctx.getString(R.string.cmd_stay_right) ;
                case 10:
                    return ctx.getString(R.string.cmd_u_turn_left) ;
                case 11:
                    return ctx.getString(R.string.cmd_u_turn_right) ;
                case 13:
                    return ctx.getString(R.string.cmd_roundabout) + rbExit ;
                case 14:
                    return ctx.getString(R.string.cmd_roundabout) + -rbExit;
                case 16:
                    // Returned as a literal string, not from resources, so it is the same in every
                    // locale.
                    return "beeline" ;
                case 17:
                    return ctx.getString(R.string.cmd_exit_left) ;
                case 18:
                    return ctx.getString(R.string.cmd_exit_right) ;
                case 1:
                    return ctx.getString(R.string.cmd_straight) ;
                default:
                    throw new IllegalArgumentException("unknown command: " + cmd) ;
            }
        }

        /**
         * Mirrors a command in place by swapping each left code with its right counterpart: 2↔5,
         * 3↔6, 4↔7, 8↔9, 10↔11 and 17↔18. Calling it twice restores the original code. Straight,
         * U-turn, both roundabout codes and beeline stay as they are, and rbExit is never changed.
         * Unknown codes throw, as in getSymbolString.
         */
        public void reverse() {
            switch (cmd) {
                case 2:
                    cmd = 5; break ;
                case 3:
                    cmd = 6; break ;
                case 4:
                    cmd = 7; break ;
                case 5:
                    cmd = 2; break ;
                case 6:
                    cmd = 3; break ;
                case 7:
                    cmd = 4; break ;
                case 8:
                    cmd = 9; break ;
                case 9:
                    cmd = 8; break ;
                case 10:
                    cmd = 11; break ;
                case 11:
                    cmd = 10; break ;
                case 17:
                    cmd = 18; break ;
                case 18:
                    cmd = 17; break ;
                case 1:
                case 15:
                case 13:
                case 14:
                case 16:
                    break ;
                default:
                    throw new IllegalArgumentException("unknown command: " + cmd) ;
            }
        }

        /**
         * Unlike getSymbolString, an unknown code returns null here instead of throwing, so
         * callers must handle a missing icon. Several codes share the generic ic_alert icon
         * instead of a direction-specific one.
         */
        public Drawable getDrawable(Context context) {
            switch(cmd) {
                case 15:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 2:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_turn_left) ;
                case 3:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_bend_left) ;
                case 4:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_turn_sharp_left) ;
                case 5:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_turn_right) ;
                case 6:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_bend_right) ;
                case 7:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_turn_sharp_right) ;
                case 8:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_keep_left) ;
                case 9:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_keep_right) ;
                case 10:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 11:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 13:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 14:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 16:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 17:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 18:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_alert) ;
                case 1:
                    return AppCompatResources.getDrawable(context, R.drawable.ic_continue) ;
                default:
                    return null ;

            }
        }
    }

    interface Callback
    {
        void onRoutingFinished(Result result) ;
        void onRoutingError(String error) ;
    }

    /**
     * The result arrives only through cb, so the caller gets nothing back from the call itself.
     */
    void query(int profile, GeoPoint start, GeoPoint end, Callback cb) ;



}
