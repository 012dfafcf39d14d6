/*
 * Stand-in for AndroidNetworkTools (com.stealthcopter.networktools): totals over a run of
 * reachability checks. The app's run never ends, so nothing is totalled. Written from the app's
 * callers only.
 */
package com.stealthcopter.networktools.ping;

public class PingStats {
}
