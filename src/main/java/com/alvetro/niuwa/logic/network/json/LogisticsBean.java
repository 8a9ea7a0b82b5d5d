/*
 * Holds a shipment-tracking record: carrier fields, a hint, a cts value and an ordered list of
 * trace entries, each with a station and a time. Fields are private and exposed through plain
 * getters and setters, while Gson fills them by field name.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogisticsBean implements Serializable {

    private String shippercode;
    private String hint;
    private String shipper;
    private String logisticscode;
    /**
     * Gson reads the JSON key cts into ctsX. Renaming ctsX needs no change to the key, but without
     * the annotation Gson would look for "ctsX".
     */
    @SerializedName("cts")
    private String ctsX;
    private ArrayList<TracesBean> traces;

    public String getShippercode() {
        return shippercode;
    }

    public void setShippercode(String shippercode) {
        this.shippercode = shippercode;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getShipper() {
        return shipper;
    }

    public void setShipper(String shipper) {
        this.shipper = shipper;
    }

    public String getLogisticscode() {
        return logisticscode;
    }

    public void setLogisticscode(String logisticscode) {
        this.logisticscode = logisticscode;
    }

    public String getCtsX() {
        return ctsX;
    }

    public void setCtsX(String ctsX) {
        this.ctsX = ctsX;
    }

    /**
     * Returns the stored list itself, typed as List, while the setter requires an ArrayList.
     */
    public List<TracesBean> getTraces() {
        return traces;
    }

    public void setTraces(ArrayList<TracesBean> traces) {
        this.traces = traces;
    }

    public static class TracesBean implements Serializable {

        /**
         * Under Gson's default naming these capitalised field names are the JSON keys, so renaming
         * them breaks parsing.
         */
        private String AcceptStation;
        private String AcceptTime;

        public String getAcceptTime() {
            return AcceptTime;
        }

        public void setAcceptTime(String AcceptTime) {
            this.AcceptTime = AcceptTime;
        }

        public String getAcceptStation() {
            return AcceptStation;
        }

        public void setAcceptStation(String AcceptStation) {
            this.AcceptStation = AcceptStation;
        }
    }
}
