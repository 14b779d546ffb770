package com.rentelix.android.flyplasslib.avinor.domain;

/**
 * Type of Airport's coordinate conversion field, which nothing reads.
 */
public class CoordinateConversion {
}
