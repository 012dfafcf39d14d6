/*
 * Stand-in for AndroidNetworkTools (com.stealthcopter.networktools): repeated reachability checks
 * of one host with java.net.InetAddress.isReachable on a worker thread. Written from the app's
 * callers only.
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Usage: {@code Ping.onAddress(host).setTimeOutMillis(t).setDelayMillis(d).setTimes(0).doPing(l)}.
 * The listener is called on the worker thread.
 */
public class Ping {

    public interface PingListener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String host;
    private int timeOutMillis;
    private int delayMillis;

    private Ping(String host) {
        this.host = host;
    }

    public static Ping onAddress(String host) {
        return new Ping(host);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    /** Pause between the end of one check and the start of the next. */
    public Ping setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    /** Number of checks; the app asks for 0 (no end), the only run this stand-in makes. */
    public Ping setTimes(int times) {
        return this;
    }

    /**
     * Starts the checks on a new thread and returns at once; they go on until the process ends, so
     * onFinished is never called. A host name that does not resolve, or a network error, counts as
     * unreachable for that check (the name is looked up again on the next one). Any other failure
     * ends the run with onError.
     */
    public void doPing(final PingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = null;
                    while (true) {
                        PingResult result;
                        try {
                            if (address == null) {
                                address = InetAddress.getByName(host);
                            }
                            long start = System.nanoTime();
                            boolean reachable = address.isReachable(timeOutMillis);
                            float timeTaken = (System.nanoTime() - start) / 1e6f;
                            result = new PingResult(reachable, reachable ? null : "Timed Out", timeTaken);
                        } catch (IOException e) {
                            result = new PingResult(false, e.toString(), 0f);
                        }
                        listener.onResult(result);
                        Thread.sleep(delayMillis);
                    }
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }
}
