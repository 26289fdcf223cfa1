/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves.
 * Marker interface: an activity implementing it keeps the system density.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
