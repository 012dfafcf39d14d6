/*
 * Holds company details with built-in defaults and turns them into a device command string or
 * display text. Both toComand overloads check field lengths and the VAT range, then join the
 * values with | after a fixed prefix. They then append a checksum from Util.calcuAdsunChecksum and
 * the # terminator, and return an empty string instead if any check fails. toInfo formats the same
 * values as labelled lines.
 */
package it.mahd.taxidriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.mahd.taxidriver.util.Util;

public class CompanyInfo {

    @SerializedName("name")
    @Expose
    private String name = "EXAMPLE TAXI COMPANY";
    @SerializedName("phone")
    @Expose
    private String phone = "0200000000";
    @SerializedName("address")
    @Expose
    private String address = "1 Example Street, Example City";
    @SerializedName("taxId")
    @Expose
    private String taxId = "0000000000";
    @SerializedName("vat")
    @Expose
    private Integer vat = 8;
    @SerializedName("timeUpdate")
    private String timeUpdate = null;

    public CompanyInfo() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public Integer getVat() {
        return vat;
    }

    public void setVat(Integer vat) {
        this.vat = vat;
    }

    public String getTimeUpdate() {
        return timeUpdate;
    }

    public void setTimeUpdate(String timeUpdate) {
        this.timeUpdate = timeUpdate;
    }

    public String toComand(String bienSo, String soHieu) {
        // Limits count String.length() units, not bytes. A null name, address, phone, bienSo,
        // soHieu, taxId or vat throws NullPointerException here rather than returning empty.
        if (name.length() > 32) return "";
        if (address.length() > 96) return "";
        if (phone.length() > 16) return "";
        if (bienSo.length() > 16) return "";
        if (soHieu.length() > 16) return "";
        if (taxId.length() > 20) return "";
        if (vat > 100 || vat < 0) return "";
        String comand = String.format("*$$$$$$,METER|PRINT|%s|%s|%s|%s|%s|%s|%s", name, address, phone, bienSo, soHieu, taxId, vat+"");
        // The checksum covers the whole string built so far, prefix included, and is joined with
        // |, so the output ends ...|0000000000|8|checksum#\r\n with the defaults.
        comand += "|" + Util.calcuAdsunChecksum(comand) + "#\r\n";

        return comand;
    }
    public String toComand(String bienSo, String soHieu,int showQR) {
        if (name.length() > 32) return "";
        if (address.length() > 96) return "";
        if (phone.length() > 16) return "";
        if (bienSo.length() > 16) return "";
        if (soHieu.length() > 16) return "";
        if (taxId.length() > 20) return "";
        if (vat > 100 || vat < 0) return "";
        // Same as the two-argument form except that showQR is appended as an eighth field after
        // vat, so it is also part of the checksum input.
        String comand = String.format("*$$$$$$,METER|PRINT|%s|%s|%s|%s|%s|%s|%s|%s", name, address, phone, bienSo, soHieu, taxId, vat+"",showQR+"");
        comand += "|" + Util.calcuAdsunChecksum(comand) + "#\r\n";
        return comand;
    }



    public String toInfo(String bienSo, String soHieu) {
        // soHieu is printed before bienSo, reversing the argument order, and a null timeUpdate
        // prints as the text null.
        return String.format("Tên cty: %s\r\nĐịa chỉ: %s\r\nSĐT: %s\r\nMST: %s\r\nVAT: %s\r\nSố tài: %s\r\nBiển số: %s\r\nCập nhật: %s",
                name, address, phone, taxId, vat + "", soHieu, bienSo, timeUpdate);
    }
}
