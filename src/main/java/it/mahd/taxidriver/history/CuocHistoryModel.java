/*
 * Holds one trip-history record that is built from a SessionTaxiLog and then filled in through
 * setters. The constructor copies only the begin and end locations, the total amount, the meter
 * distance, the start and end times, and the two nullable contract and collected-amount values.
 * Every other field keeps its Java default until a setter is called, except HinhThucThanhToan,
 * which starts at -1. No state is shared between instances, and no setter checks its argument.
 */
package it.mahd.taxidriver.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.mahd.taxidriver.model.LocationNew;
import it.mahd.taxidriver.model.SessionTaxiLog;

public class CuocHistoryModel {
	private String Account;
	private String BookId;
	private String CompanyId;
	/**
	 * Declared as the Double wrapper, so it can hold null, unlike Money, which is a primitive
	 * double. The misspelling is also used in the getter and setter names, so callers must use it
	 * as it stands.
	 */
	private Double Distacne;
	private String DriverName;
	private String DriverPhone;
	private String EventSellOffName;
	private LocationNew From;
	private String Id;
	private boolean IsComplete;
	private String SessionId;
	private String TaxiId;
	private String TaxiSerial;
	private String TicketSellOffId;
	private String TiketCode;
	private String TimeBegin;
	private String TimeEnd;
	private LocationNew To;
	/**
	 * Always a whole number when set by the constructor, because the total is cut to an int before
	 * it is stored. setMoney can later store fractional values.
	 */
	private double Money;
	private int MoneySellOff;
	private boolean IsSubPercent;
	private int PhuPhi;
	/**
	 * The -1 start value lets readers tell a record whose payment type was never set from one
	 * where setHinhThucThanhToan stored 0.
	 */
	private int HinhThucThanhToan = -1;

	/**
	 * Nothing in this class assigns these constants. LoaiCuoc defaults to 0, which equals
	 * CUOC_APP.
	 */
	public static final int CUOC_APP = 0;
	public static final int CUOC_VANG_LAI = 1;

	private boolean ThanhToanOnlineThanhCong;
	private int LoaiCuoc;
	/**
	 * SerializedName maps this field to the JSON key "IsCuocHopDong", which matches the
	 * capitalised style of the other field names. Expose matters only if Gson is set to skip
	 * unannotated fields, and then only this field and tienThucThu would be written.
	 */
	@Expose
	@SerializedName("IsCuocHopDong")
	private Boolean isCuocHopDong;
	@Expose
	@SerializedName("TienThucThu")
	private Integer tienThucThu;

	public String getAccount()
	{
		return Account;
	}

	public void setAccount(String account)
	{
		Account = account;
	}

	public String getBookId()
	{
		return BookId;
	}

	public void setBookId(String bookId)
	{
		BookId = bookId;
	}

	public String getCompanyId()
	{
		return CompanyId;
	}

	public void setCompanyId(String companyId)
	{
		CompanyId = companyId;
	}

	public Double getDistacne()
	{
		return Distacne;
	}

	public void setDistacne(Double distance)
	{
		Distacne = distance;
	}

	public String getDriverName()
	{
		return DriverName;
	}

	public void setDriverName(String driverName)
	{
		DriverName = driverName;
	}

	public String getDriverPhone()
	{
		return DriverPhone;
	}

	public void setDriverPhone(String driverPhone)
	{
		DriverPhone = driverPhone;
	}

	public String getEventSellOffName()
	{
		return EventSellOffName;
	}

	public void setEventSellOffName(String eventSellOffName)
	{
		EventSellOffName = eventSellOffName;
	}

	public LocationNew getFrom()
	{
		return From;
	}

	public void setFrom(LocationNew from)
	{
		From = from;
	}

	public String getId()
	{
		return Id;
	}

	public void setId(String id)
	{
		Id = id;
	}

	public boolean isComplete()
	{
		return IsComplete;
	}

	public void setComplete(boolean complete)
	{
		IsComplete = complete;
	}

	public String getSessionId()
	{
		return SessionId;
	}

	public void setSessionId(String sessionId)
	{
		SessionId = sessionId;
	}

	public String getTaxiId()
	{
		return TaxiId;
	}

	public void setTaxiId(String taxiId)
	{
		TaxiId = taxiId;
	}

	public String getTaxiSerial()
	{
		return TaxiSerial;
	}

	public void setTaxiSerial(String taxiSerial)
	{
		TaxiSerial = taxiSerial;
	}

	public String getTicketSellOffId()
	{
		return TicketSellOffId;
	}

	public void setTicketSellOffId(String ticketSellOffId)
	{
		TicketSellOffId = ticketSellOffId;
	}

	public String getTiketCode()
	{
		return TiketCode;
	}

	public void setTiketCode(String tiketCode)
	{
		TiketCode = tiketCode;
	}

	public String getTimeBegin()
	{
		return TimeBegin;
	}

	public void setTimeBegin(String timeBegin)
	{
		TimeBegin = timeBegin;
	}

	public String getTimeEnd()
	{
		return TimeEnd;
	}

	public void setTimeEnd(String timeEnd)
	{
		TimeEnd = timeEnd;
	}

	public LocationNew getTo()
	{
		return To;
	}

	public void setTo(LocationNew to)
	{
		To = to;
	}

	public double getMoney()
	{
		return Money;
	}

	public void setMoney(double money)
	{
		Money = money;
	}

	public int getMoneySellOff()
	{
		return MoneySellOff;
	}

	public void setMoneySellOff(int moneySellOff)
	{
		MoneySellOff = moneySellOff;
	}

	public boolean isSubPercent()
	{
		return IsSubPercent;
	}

	public void setSubPercent(boolean subPercent)
	{
		IsSubPercent = subPercent;
	}

	public int getPhuPhi()
	{
		return PhuPhi;
	}

	public void setPhuPhi(int phuPhi)
	{
		PhuPhi = phuPhi;
	}

	public int getHinhThucThanhToan()
	{
		return HinhThucThanhToan;
	}

	public void setHinhThucThanhToan(int hinhThucThanhToan)
	{
		HinhThucThanhToan = hinhThucThanhToan;
	}

	/**
	 * This is the only constructor. It needs a non-null log.
	 */
	public CuocHistoryModel(SessionTaxiLog log)
	{
		From = log.getBeginLocation();
		To = log.getEndLocation();
		// intValue drops the fraction before the value widens back to double, so 12345.9 is stored
		// as 12345.0. A null total throws NullPointerException here.
		Money = log.getTongTien().intValue();
		Distacne = log.getTongKmDongHo();

		setTimeBegin(log.getBeginTime());
		setTimeEnd(log.getEndTime());

		// Both values are copied without checking, so either may stay null.
		this.isCuocHopDong = log.getIsCuocHopDong();
		this.tienThucThu = log.getTienThucThu();
	}

	public boolean isThanhToanOnlineThanhCong()
	{
		return ThanhToanOnlineThanhCong;
	}

	public void setThanhToanOnlineThanhCong(boolean thanhToanOnlineThanhCong)
	{
		ThanhToanOnlineThanhCong = thanhToanOnlineThanhCong;
	}

	public int getLoaiCuoc()
	{
		return LoaiCuoc;
	}

	public void setLoaiCuoc(int loaiCuoc)
	{
		LoaiCuoc = loaiCuoc;
	}

	/**
	 * May return null. Unboxing the result straight into a boolean throws NullPointerException
	 * when the log had no value.
	 */
	public Boolean getCuocHopDong()
	{
		return isCuocHopDong;
	}

	public void setCuocHopDong(Boolean cuocHopDong)
	{
		isCuocHopDong = cuocHopDong;
	}

	/**
	 * May return null, just like getCuocHopDong, so check it before unboxing it into an int.
	 */
	public Integer getTienThucThu()
	{
		return tienThucThu;
	}

	public void setTienThucThu(Integer tienThucThu)
	{
		this.tienThucThu = tienThucThu;
	}
}
