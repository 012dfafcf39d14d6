/*
 * Stand-in for AndroidNetworkTools (com.stealthcopter.networktools): the outcome of one
 * reachability check. Written from the app's callers only.
 */
package com.stealthcopter.networktools.ping;

public class PingResult {

    public boolean isReachable;
    /** Null when the check succeeded. */
    public String error;
    private final float timeTaken;

    public PingResult(boolean isReachable, String error, float timeTaken) {
        this.isReachable = isReachable;
        this.error = error;
        this.timeTaken = timeTaken;
    }

    /** Time the check took, in milliseconds. */
    public float getTimeTaken() {
        return timeTaken;
    }

    @Override
    public String toString() {
        return "PingResult{isReachable=" + isReachable + ", error=" + error + ", timeTaken=" + timeTaken + "}";
    }
}
