/*
 * Extends TaxiModel with extra counters, flags and nested objects, and converts a T90Info into
 * this model. The T90Info constructor copies the common, meter, current and driver blocks into the
 * inherited TaxiModel fields and also into a new ThongTinDinhVi that holds a ThongTinDongHo, so
 * position, signal, distance and fee values end up in two places. getHashChoCuocXe reads the
 * customer info or that nested meter object to pick an integer identifier.
 */
package it.mahd.taxidriver.model;

import it.mahd.taxidriver.network.TaxiModel;

public class TaxiModelNew extends TaxiModel {

    /**
     * viTien, viTien2 and vote are primitive doubles while their setters take Double, so passing
     * null to any of those setters throws NullPointerException on unboxing; their getters never
     * return null.
     */
    private double viTien;
    private double viTien2;
    private double vote;
    private String Data;
    private int IdBangGiaTuyen;
    private ConfigServer configServer;
    private boolean isDataFrom;
    private int soCuocNhan;
    private int soCuocHuy;
    private int soCuocDuocDieu;
    private MessageImageModel messageImageModel;
    private boolean MatDongHo;
    private long timingStartToEnd;
    private ThongTinKhachHang thongTinKhachHang;

    public ThongTinKhachHang getThongTinKhachHang() {
        return thongTinKhachHang;
    }

    public void setThongTinKhachHang(ThongTinKhachHang thongTinKhachHang) {
        this.thongTinKhachHang = thongTinKhachHang;
    }

    /**
     * Starts with an empty ThongTinDinhVi whose ThongTinDongHo is null, so getHashChoCuocXe
     * returns null here unless customer info with a positive id is set.
     */
    public TaxiModelNew() {
        thongTinDinhVi = new ThongTinDinhVi();
    }

    private ThongTinDinhVi thongTinDinhVi;

    public ThongTinDinhVi getThongTinDinhVi() {
        return thongTinDinhVi;
    }

    public void setThongTinDinhVi(ThongTinDinhVi thongTinDinhVi) {
        this.thongTinDinhVi = thongTinDinhVi;
    }

    public MessageImageModel getMessageImageModel() {
        return messageImageModel;
    }

    public void setMessageImageModel(MessageImageModel messageImageModel) {
        this.messageImageModel = messageImageModel;
    }

    public boolean isDataFrom() {
        return isDataFrom;
    }

    public void setDataFrom(boolean dataFrom) {
        isDataFrom = dataFrom;
    }

    public ConfigServer getConfigServer() {
        return configServer;
    }

    public void setConfigServer(ConfigServer configServer) {
        this.configServer = configServer;
    }

    public int getIdBangGiaTuyen() {
        return IdBangGiaTuyen;
    }

    public void setIdBangGiaTuyen(int idBangGiaTuyen) {
        IdBangGiaTuyen = idBangGiaTuyen;
    }


    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    public double getViTien() {
        return viTien;
    }

    public void setViTien(Double viTien) {
        this.viTien = viTien;
    }

    public Double getVote() {
        return vote;
    }

    public void setVote(Double vote) {
        this.vote = vote;
    }

    public Double getViTien2() {
        return viTien2;
    }

    public void setViTien2(Double viTien2) {
        this.viTien2 = viTien2;
    }

    public int getSoCuocNhan() {
        return soCuocNhan;
    }

    public void setSoCuocNhan(int soCuocNhan) {
        this.soCuocNhan = soCuocNhan;
    }

    public int getSoCuocHuy() {
        return soCuocHuy;
    }

    public void setSoCuocHuy(int soCuocHuy) {
        this.soCuocHuy = soCuocHuy;
    }

    public int getSoCuocDuocDieu() {
        return soCuocDuocDieu;
    }

    public void setSoCuocDuocDieu(int soCuocDuocDieu) {
        this.soCuocDuocDieu = soCuocDuocDieu;
    }


    public boolean isMatDongHo() {
        return MatDongHo;
    }

    public void setMatDongHo(boolean matDongHo) {
        MatDongHo = matDongHo;
    }

    /**
     * The customer id wins when customer info exists and its id is positive; otherwise the meter's
     * IdCuoc is parsed as an integer. Example: customer id 0 with IdCuoc "345" gives 345; IdCuoc
     * "34a" prints a stack trace and gives null; a missing ThongTinDinhVi or meter object, or a
     * null or empty IdCuoc, also gives null.
     */
    public Integer getHashChoCuocXe() {
        if (thongTinKhachHang != null && thongTinKhachHang.getId() > 0) {
            return thongTinKhachHang.getId();
        }
        if (thongTinDinhVi != null) {
            ThongTinDongHo thongTinDongHoBooking = thongTinDinhVi.getThongTinDongHo();
            if (thongTinDongHoBooking != null) {
                if (thongTinDongHoBooking.getIdCuoc() != null && !thongTinDongHoBooking.getIdCuoc().isEmpty()) {
                    try {
                        // Integer.parseInt accepts a leading sign, so "-5" returns -5 here,
                        // although a customer id must be positive to be chosen above.
                        return Integer.parseInt(thongTinDongHoBooking.getIdCuoc());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }

            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public long getTimingStartToEnd() {
        return timingStartToEnd;
    }

    public void setTimingStartToEnd(long timingStartToEnd) {
        this.timingStartToEnd = timingStartToEnd;
    }

    /**
     * The T90Info must not be null. This constructor does not run the no-argument one, so the
     * thongTinDinhVi field stays null until the final assignment. The command starts at 1, and
     * only the current block can raise it to 4.
     */
    public TaxiModelNew(T90Info t90Info) {
        ThongTinDinhVi thongTinDinhVi = new ThongTinDinhVi();
        ThongTinDongHo thongTinDongHo = new ThongTinDongHo();

        CommonInfos commonInfos = t90Info.getCommonInfos();
        setCommand(1);
        if (commonInfos != null) {
            thongTinDinhVi.setBienSo(commonInfos.getBienSo());
            thongTinDinhVi.setLat(commonInfos.getLat());
            thongTinDinhVi.setLng(commonInfos.getLng());
            setLat(commonInfos.getLat());
            setLng(commonInfos.getLng());
            setTimeUpdate(commonInfos.getClientSend());
            // Each signal flag is stored twice: as 1 or 0 in the inherited TaxiModel field and as
            // a boolean on ThongTinDinhVi.
            setGsm(commonInfos.getGsmOK() == true ? 1 : 0);
            thongTinDinhVi.setGsm(commonInfos.getGsmOK());
            setGps(commonInfos.getGpsOK() == true ? 1 : 0);
            thongTinDinhVi.setGps(commonInfos.getGpsOK());
            // A true meter status maps to NONE and false maps to MAT_DONG_HO; without a common
            // block the field keeps its NONE default.
            thongTinDinhVi.setLostConnectMeter(commonInfos.getMeterStatus() == true ? ThongTinDinhVi.NONE : ThongTinDinhVi.MAT_DONG_HO);
        }
        MeterInfos meterInfos = t90Info.getMeterInfos();
        if (meterInfos != null) {
            thongTinDinhVi.setIR(meterInfos.getHongNgoai());
        }
        CurrentInfos currentInfos = t90Info.getCurrentInfos();
        if (currentInfos != null) {
            // intValue drops any fractional part, so a reading of 12.7 would become 12 here and in
            // setDistance below.
            thongTinDongHo.setDistance(currentInfos.getCurrentMeterKm().intValue());
            thongTinDongHo.setMoney(currentInfos.getMoneySession().intValue());
            thongTinDongHo.setDataFrom(false);
            thongTinDongHo.setStartTime(currentInfos.getThoiGianNhanKhach());
            thongTinDongHo.setTimeWait(currentInfos.getThoiGianCho());
            // A trip is in progress when money is counted and the pick-up time is not the meter's default
            setCommand(currentInfos.getMoneySession().intValue() > 0 && !currentInfos.getThoiGianNhanKhach().equals("2010-01-01 00:00:00") ? 4 : 1);
            setFee(currentInfos.getMoneySession().intValue());
            // The distance and fee are written both to the meter object and to this
            // model, so both copies agree.
            setDistance(currentInfos.getCurrentMeterKm().intValue());
        }
        DriverInfos driverInfos = t90Info.getDriverInfos();
        if (driverInfos != null) {
            setDriverName(driverInfos.getDriverName());
        }
        // The meter object is attached even when the current block was missing, and then it holds
        // only its defaults.
        thongTinDinhVi.setThongTinDongHo(thongTinDongHo);
        setConnectBT(false);
        this.thongTinDinhVi = thongTinDinhVi;
    }
}
