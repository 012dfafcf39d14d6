/*
 * Stand-in for AndroidNetworkTools (com.stealthcopter.networktools): totals over a run of
 * reachability checks. Written from the app's callers only.
 */
package com.stealthcopter.networktools.ping;

public class PingStats {

    private final String host;
    private int count;
    private int lost;
    private float minTime;
    private float maxTime;
    private float totalTime;

    public PingStats(String host) {
        this.host = host;
    }

    /** Adds one check; the times cover reachable checks only. */
    public void add(PingResult result) {
        count++;
        if (!result.isReachable) {
            lost++;
            return;
        }
        float t = result.getTimeTaken();
        if (count - lost == 1 || t < minTime) {
            minTime = t;
        }
        if (t > maxTime) {
            maxTime = t;
        }
        totalTime += t;
    }

    @Override
    public String toString() {
        int received = count - lost;
        return "PingStats{host=" + host + ", sent=" + count + ", lost=" + lost
                + ", min=" + minTime + ", avg=" + (received > 0 ? totalTime / received : 0f)
                + ", max=" + maxTime + "}";
    }
}
