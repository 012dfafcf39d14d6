/*
 * Holds a customer record extended with a list of Location drop-off entries, returned by its
 * getter without copying.
 */
package it.mahd.taxidriver.model;

import java.util.List;

/**
 * Customer with extra drop-off points.
 */
public class ThongTinKhachHang2 extends ThongTinKhachHang {

    private List<Location> dsDiemTra;

    public ThongTinKhachHang2() {
    }

    public List<Location> getDsDiemTra() {
        return dsDiemTra;
    }
}
