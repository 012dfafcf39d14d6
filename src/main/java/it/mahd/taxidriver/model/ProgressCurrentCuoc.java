package it.mahd.taxidriver.model;

/**
 * The trip in progress: the customer, when it was saved, and who accepted it.
 */
public class ProgressCurrentCuoc {

    private ThongTinKhachHang thongTinKhachHang;
    private String time;
    private String userAccept;

    public ProgressCurrentCuoc() {
    }

    public ProgressCurrentCuoc(ThongTinKhachHang thongTinKhachHang, String time) {
        this.thongTinKhachHang = thongTinKhachHang;
        this.time = time;
    }

    public void setUserAccept(String userAccept) {
        this.userAccept = userAccept;
    }
}
