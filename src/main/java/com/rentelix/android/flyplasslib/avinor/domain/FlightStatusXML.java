/*
 * Holds the status element's required code and optional time attributes for Flight.
 */
package com.rentelix.android.flyplasslib.avinor.domain;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class FlightStatusXML implements Serializable {
    @Attribute
    String code;

    @Attribute(required = false)
    String time;
}
