/*
 * Runs the reachability checks on whichever thread calls run(), timing each one and passing every
 * result with its attempt number to the listener. Set the count with setCount before the run
 * starts, since run() reads count on each loop; it starts at 1.
 */
package it.mahd.taxidriver.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Checks count times, one second apart, whether an address answers (InetAddress.isReachable: ICMP
 * echo when allowed, otherwise a TCP echo). Results go to the listener on the running thread.
 */
public class Ping implements Runnable {

    public interface PingListener {
        void onPing(long timeMs, int count);

        void onPingException(Exception e, int count);
    }

    private static final int TIMEOUT_MS = 3000;
    private static final long INTERVAL_MS = 1000;

    private final InetAddress address;
    private final PingListener listener;
    private int count = 1;

    public Ping(InetAddress address, PingListener listener) {
        this.address = address;
        this.listener = listener;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void run() {
        // n starts at 1 and is the attempt number given to the listener; a count of 0 or less
        // makes no checks.
        for (int n = 1; n <= count; n++) {
            try {
                long start = System.nanoTime();
                if (address.isReachable(TIMEOUT_MS)) {
                    // nanoTime is converted to whole milliseconds, so 2,500,000 ns reports 2.
                    listener.onPing((System.nanoTime() - start) / 1000000L, n);
                } else {
                    listener.onPingException(new SocketTimeoutException("No answer within " + TIMEOUT_MS + " ms"), n);
                }
            } catch (IOException e) {
                listener.onPingException(e, n);
            }
            // No wait follows the last attempt.
            if (n < count) {
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends the remaining attempts with no further
                    // callback.
                    return;
                }
            }
        }
    }
}
