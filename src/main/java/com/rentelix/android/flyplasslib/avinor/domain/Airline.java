package com.rentelix.android.flyplasslib.avinor.domain;

/**
 * An airline from Avinor's name list: its code and name.
 */
public class Airline {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
