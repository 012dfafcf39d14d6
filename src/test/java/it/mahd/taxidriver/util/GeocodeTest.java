/*
 * Runs Geocode lookups against a local MapServices server that is restarted around each test. Two
 * configurations are used: the default AppConfig and one naming the "VietBanDo" provider. Results
 * land in one-element arrays through the into callback so waitFor can poll them. The first test
 * runs reverse geocoding, forward geocoding and getAddressAdsun at once and checks the parsed
 * fields. The second test covers three failures: a keyless refusal, an empty body from the address
 * service, and a stopped server.
 */
package it.mahd.taxidriver.util;

import static it.mahd.taxidriver.Helpers.answerOnce;
import static it.mahd.taxidriver.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.CustomeAddress;
import it.mahd.taxidriver.model.MapAPIConfig;
import server.MapServices;

@RunWith(RobolectricTestRunner.class)
public class GeocodeTest {

    private MapServices maps;
    private final AppConfig google = new AppConfig();
    private final AppConfig vietBanDo = new AppConfig(new MapAPIConfig("VietBanDo", "key", "key"), true, true, false);

    @Before
    public void startMaps() throws Exception {
        maps = new MapServices().start();
    }

    @After
    public void stopMaps() {
        maps.stop();
    }

    /** Callback that records each answer, null included, in a one-element array. */
    private static Geocode.IGeocodeCallback into(final Object[] box) {
        return new Geocode.IGeocodeCallback() {
            @Override
            public void onCompleteAddress(CustomeAddress address) {
                // A null address is stored as "null" so that waitFor sees it arrive; the box stays
                // null only while the answer is pending.
                box[0] = address == null ? "null" : address;
            }

            @Override
            public void onCompleteLocation(LatLng latLng) {
                box[0] = latLng;
            }
        };
    }

    @Test
    public void findsTheAddressOfAPointAndThePointOfAnAddress() throws Exception {
        final Object[] byGoogle = new Object[1], byVietBanDo = new Object[1], location = new Object[1];
        final String[] byService = new String[1];
        new Geocode().getAddressFromLocation(google, 10.7797, 106.6991, into(byGoogle));
        new Geocode().getAddressFromLocation(vietBanDo, 10.7797, 106.6991, into(byVietBanDo));
        new Geocode().getLocationFromAddress(vietBanDo, "Dinh Độc Lập, Quận 1", into(location));
        new Geocode().getAddressAdsun(10.7683, 106.7067, address -> byService[0] = address);
        // The four lookups run concurrently, so the wait ends only when every box has been filled.
        waitFor(() -> byGoogle[0] != null && byVietBanDo[0] != null && location[0] != null && byService[0] != null);

        CustomeAddress address = (CustomeAddress) byGoogle[0];
        assertEquals("1 Công xã Paris, Bến Nghé, Quận 1, Hồ Chí Minh, Việt Nam", address.getFormattedAddress());
        assertEquals("Công xã Paris", address.getRoute());
        assertEquals("Quận 1", address.getSubAdminArea());
        assertEquals("Hồ Chí Minh", address.getAdminArea());
        // The same point gives a differently shaped formatted address from VietBanDo than from the
        // default configuration: there is a comma after the house number and no country.
        assertEquals("1, Công xã Paris, Bến Nghé, Quận 1, Hồ Chí Minh", ((CustomeAddress) byVietBanDo[0]).getFormattedAddress());
        // The 1e-9 tolerance means the coordinates must come back exactly as the service sent
        // them.
        assertEquals(10.777, ((LatLng) location[0]).latitude, 1e-9);
        assertEquals(106.6953, ((LatLng) location[0]).longitude, 1e-9);
        assertEquals("Bến Nhà Rồng, 1 Nguyễn Tất Thành, Phường 12, Quận 4, Hồ Chí Minh", byService[0]);
    }

    @Test
    public void aRefusalGivesAnEmptyAddressAndAnUnreachableServiceNone() throws Exception {
        // Without a key the service answers REQUEST_DENIED: an address object with nothing in it.
        final Object[] refused = new Object[1], googleDown = new Object[1], vietBanDoDown = new Object[1];
        // Empty keys make the service refuse. The callback gets a non-null CustomeAddress whose
        // formatted address is null, not a null object.
        new Geocode().getAddressFromLocation(new AppConfig(new MapAPIConfig("Google", "", ""), true, true, false), 10.7797, 106.6991, into(refused));
        waitFor(() -> refused[0] != null);
        assertNull(((CustomeAddress) refused[0]).getFormattedAddress());

        // an empty answer from the address service gives no address
        final String[] empty = new String[1];
        // answerOnce makes the server reply with an empty body once on that path, and returns a
        // check that turns true when it has replied.
        BooleanSupplier answered = answerOnce(maps, "/Geocode/GetAddress", "");
        new Geocode().getAddressAdsun(10.7683, 106.7067, address -> empty[0] = address);
        waitFor(answered);
        // A null answer cannot be told apart from no answer, so the test waits on the server side
        // instead. Idling the main looper then runs any posted callback before checking that
        // nothing arrived.
        ShadowLooper.idleMainLooper();
        assertNull(empty[0]);

        // With the server stopped, both providers report null through onCompleteAddress.
        maps.stop();
        new Geocode().getAddressFromLocation(google, 10.7797, 106.6991, into(googleDown));
        new Geocode().getAddressFromLocation(vietBanDo, 10.7797, 106.6991, into(vietBanDoDown));
        waitFor(() -> googleDown[0] != null && vietBanDoDown[0] != null);
        assertEquals("null", googleDown[0]);
        assertEquals("null", vietBanDoDown[0]);
        // Restarting keeps stopMaps in @After working on a running server.
        maps = new MapServices().start();
    }
}
