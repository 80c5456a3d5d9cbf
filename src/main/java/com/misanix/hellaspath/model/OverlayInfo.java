/*
 * Holds an overlay's id, visibility flag and display name.
 */
package com.misanix.hellaspath.model;

/**
 * Overlay information class
 */

public class OverlayInfo {
    public long id ;
    public boolean visible ;
    public String name ;
}
