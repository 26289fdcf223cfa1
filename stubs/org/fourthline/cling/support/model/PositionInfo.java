/*
 * Stand-in for Cling's AVTransport position info (org.fourthline.cling, not served here): the
 * relative track time as the renderer reports it ("H:MM:SS"), and that time in seconds.
 */
package org.fourthline.cling.support.model;

public class PositionInfo {

    private final String relTime;

    public PositionInfo(String relTime) {
        this.relTime = relTime;
    }

    public String getRelTime() {
        return relTime;
    }

    /** relTime in whole seconds; 0 when it is missing or not in H:MM:SS form. */
    public long getTrackElapsedSeconds() {
        if (relTime == null) {
            return 0;
        }
        String[] parts = relTime.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            long hours = Long.parseLong(parts[0]);
            long minutes = Long.parseLong(parts[1]);
            long seconds = (long) Double.parseDouble(parts[2]);
            return hours * 3600 + minutes * 60 + seconds;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
