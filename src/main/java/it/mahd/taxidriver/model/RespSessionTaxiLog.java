package it.mahd.taxidriver.model;

import java.util.List;

/**
 * Trips of the current shift: status 1 = ok, otherwise description tells why.
 */
public class RespSessionTaxiLog {

    private int status;
    private List<SessionTaxiLog> sessionTaxiLogList;
    private String description;

    public RespSessionTaxiLog() {
    }

    public int getStatus() {
        return status;
    }

    public List<SessionTaxiLog> getSessionTaxiLogList() {
        return sessionTaxiLogList;
    }

    public String getDescription() {
        return description;
    }
}
