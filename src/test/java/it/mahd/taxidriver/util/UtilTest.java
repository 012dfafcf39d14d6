package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.ConditionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private static <T> T json(String text, TypeToken<T> type) {
        return new Gson().fromJson(text, type.getType());
    }

    /** The meter command checksum of PROTOCOL.md §6, from the text without its final '|', in three digits. */
    @Test
    public void meterCommandChecksum() {
        assertEquals("015", Util.calcuAdsunChecksum("*$$$$$$,METER|HIRED"));
    }

    /** Meter clock text (ssmmHHddMMyy): now round-trips, shows as dd/MM/yyyy HH:mm:ss, bad text gives null/""/no time left. */
    @Test
    public void meterClockText() {
        long now = System.currentTimeMillis();
        Date parsed = Util.parseTime(Util.getCurentTimeÌnfo());
        assertTrue(Math.abs(parsed.getTime() - now) < 2000);
        assertEquals("20/01/2015 14:57:41", Util.parseTime1("415714200115"));
        assertNull(Util.parseTime("995714200115"));
        assertEquals("", Util.parseTime1(null));
        assertEquals(0, Util.getSecondTimeExist("", 60));
        // shift duration between two such texts (C2), never negative
        assertEquals("09:00:05", Util.timeTrip(Util.parseTime1("000008030424"), Util.parseTime1("050017030424")));
        assertEquals("00:00:00", Util.timeTrip(Util.parseTime1("000017030424"), Util.parseTime1("000008030424")));
    }

    /** Route tables, promotion bands and server prices fit the car by model (or its part before "_") and seats. */
    @Test
    public void vehicleFiltersMatchModelAndSeats() {
        ArrayList<BangGiaTuyen> rows = json("[{\"tenTuyen\":\"a\",\"model\":\"vios\",\"soGhe\":4},{\"tenTuyen\":\"b\",\"model\":\"\",\"soGhe\":0},"
                + "{\"tenTuyen\":\"c\",\"model\":\"Vios\",\"soGhe\":7},{\"tenTuyen\":\"d\",\"model\":\"Innova\",\"soGhe\":0}]",
                new TypeToken<ArrayList<BangGiaTuyen>>() {});
        List<String> names = new ArrayList<>();
        for (BangGiaTuyen row : Util.filterBanggiaTuyen(rows, "Vios_G", 4)) {
            names.add(row.getTenTuyen());
        }
        assertEquals(Arrays.asList("a", "b"), names);

        ArrayList<ConditionModel> bands = json("[{\"model\":\"Innova\",\"value\":1},{\"soGhe\":4,\"value\":2}]",
                new TypeToken<ArrayList<ConditionModel>>() {});
        ArrayList<ConditionModel> fit = Util.filterConditionModel(bands, "Vios", 4);
        assertEquals(1, fit.size());
        assertEquals(2, fit.get(0).getValue(), 0);
        assertNull(Util.filterConditionModel(null, "Vios", 4));

        UpdatePrice price = new Gson().fromJson("{\"status\":1,\"prices\":[{\"model\":\"Innova\",\"price\":300000},"
                + "{\"model\":\"VIOS\",\"soGhe\":4,\"price\":250000},{\"price\":200000}]}", UpdatePrice.class);
        assertEquals(250000, Util.getPricefromServer(price, "Vios_G", 4), 0);
        assertEquals(200000, Util.getPricefromServer(price, "Morning", 4), 0);
        assertNull(Util.getPricefromServer(new Gson().fromJson("{\"status\":1,\"prices\":[{\"model\":\"Innova\",\"price\":1}]}", UpdatePrice.class), "Vios", 4));
        assertNull(Util.getPricefromServer(null, "Vios", 4));
    }

    /** Route fare past the route's km limit (metres in the table): the one-way price plus the km over it. */
    @Test
    public void routeFareAddsTheKmOverTheLimit() {
        BangGiaTuyen route = new Gson().fromJson("{\"kmKhongChe\":9000,\"tien1Chieu\":180000,\"tienQuaKm\":12000}", BangGiaTuyen.class);
        assertEquals(222000, UtilView.getTuyenMoney(route, 12.5), 0.001);
    }

    /** Saved drop-off points keep their done flag when the server sends the same points again. */
    @Test
    public void dropOffPointsKeepTheirDoneFlag() {
        Location saved = new Location(10.8, 106.7, "A", null);
        saved.setSuccess(true);
        List<Location> server = Arrays.asList(new Location(10.8, 106.7, "A", null), new Location(10.9, 106.7, "B", null));
        List<Location> merged = Util.mergeListDiemTra(server, Arrays.asList(saved));
        assertTrue(merged.get(0).isSuccess());
        assertFalse(merged.get(1).isSuccess());
    }

    /** Meter trips (CuocTrongCa) and history trips are ordered by time, across days; bad text counts as earliest. */
    @Test
    public void tripTimesOrderAcrossDays() {
        String f = "HH:mm-dd/MM/yyyy";
        assertTrue(UtilView.compareStringDateTime("23:50-01/05/2024", f, "00:10-02/05/2024", f) < 0);
        assertTrue(UtilView.compareStringDateTime("", f, "00:10-02/05/2024", f) < 0);
        assertTrue(UtilView.compareStringDate("31/12/2023", "dd/MM/yyyy", "01/01/2024", "dd/MM/yyyy") < 0);
    }
}
