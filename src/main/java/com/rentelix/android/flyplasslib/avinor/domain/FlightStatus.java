/*
 * Holds a status code with two display texts, where identity is the code alone: equals, hashCode
 * and compareTo all look only at code, and toString shows statusTextEn.
 */
package com.rentelix.android.flyplasslib.avinor.domain;

public class FlightStatus implements Comparable<FlightStatus> {
    public String code;
    public String statusTextNo;
    public String statusTextEn;

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatusTextNo(String statusTextNo) {
        this.statusTextNo = statusTextNo;
    }

    public void setStatusTextEn(String statusTextEn) {
        this.statusTextEn = statusTextEn;
    }

    public String getCode() {
        return code;
    }

    public String getStatusTextNo() {
        return statusTextNo;
    }

    public String getStatusTextEn() {
        return statusTextEn;
    }

    @Override
    public String toString() {
        return getStatusTextEn();
    }

    public FlightStatus copy() {
        FlightStatus fs = new FlightStatus();
        fs.code = this.code;
        fs.statusTextNo = this.statusTextNo;
        fs.statusTextEn = this.statusTextEn;

        return fs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FlightStatus))
            return false;
        FlightStatus fs = (FlightStatus)o;
        // Two null codes count as equal, which matches hashCode returning 0 for a null code.
        return (fs.code == null ? this.code == null : fs.code.equals(this.code));
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public int compareTo(FlightStatus flightStatus) {
        if (flightStatus  == null) {
            return 1;
        }

        return (flightStatus.code.compareTo(this.code));
    }
}
