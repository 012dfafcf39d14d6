/*
 * Checks how GetDistanceandTimeAsyncTask estimates the distance and waiting time between two
 * points given as coordinate strings. The distance helper builds the task on the application,
 * calls getDistance with an empty string and waits for the completion listener. With MapServices
 * running, the answer comes from the service and has type WITH_KEY. Without the service, the type
 * is CROWFLIGHT and the numbers come from the straight-line distance.
 */
package it.mahd.taxidriver.util;

import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MapServices;

@RunWith(RobolectricTestRunner.class)
public class GetDistanceandTimeAsyncTaskTest {

    private static DistanceModel distance(String latFrom, String lngFrom, String latTo, String lngTo) throws Exception {
        final DistanceModel[] result = new DistanceModel[1];
        GetDistanceandTimeAsyncTask task = new GetDistanceandTimeAsyncTask((Application) RuntimeEnvironment.getApplication(), latFrom, lngFrom, latTo, lngTo);
        task.setOnComplectedListener(d -> result[0] = d);
        task.getDistance("");
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void drivingDistanceAndTimeComeFromTheServiceWithTheKey() throws Exception {
        MapServices maps = new MapServices().start();
        try {
            // Chợ Bến Thành to the airport: the keyless try is refused, the keyed one answers.
            DistanceModel d = distance("10.7725", "106.698", "10.8185", "106.6588");
            assertEquals(GetDistanceandTimeAsyncTask.WITH_KEY, d.getType());
            // The service's answer is 6671 m and 13 minutes.
            assertEquals(6671, d.getDistance());
            assertEquals(13, d.getTimeWait());
        } finally {
            maps.stop();
        }
    }

    @Test
    public void withoutTheServiceTheStraightLineGivesTwoMinutesPer1000mPlusTwoWhenShort() throws Exception {
        DistanceModel far = distance("10.7725", "106.698", "10.8185", "106.6588");
        assertEquals(GetDistanceandTimeAsyncTask.CROWFLIGHT, far.getType());
        // The straight-line distance stays within 70 m of the service's 6671.
        assertEquals(6671, far.getDistance(), 70);
        // Two minutes per 1000 m: for example 6671 / 500 = 13.34, which rounds to 13.
        assertEquals(Math.round(far.getDistance() / 500f), far.getTimeWait());
        DistanceModel near = distance("10.7725", "106.698", "10.7725", "106.7053");
        assertEquals(800, near.getDistance(), 5);
        // 800 m gives 800 / 500 = 1.6, which rounds to 2, plus two for a short trip, giving 4.
        assertEquals(4, near.getTimeWait());
        // A zero-length trip is asserted to give 3.
        assertEquals(3, distance("10.7725", "106.698", "10.7725", "106.698").getTimeWait());
    }
}
