/*
 * Lists the operators an Airport can name; Airport builds its avinor.no links only for AVINOR.
 */
package com.rentelix.android.flyplasslib.avinor.domain;

public enum AirportOperator {
	AVINOR, TORP, RYGGE, SWEDAVIA,
	SMAALAND, STORUMAN, OSKARSHAMN,
	KALMAR, HERJEDALEN, JONKOPING,
	DALAFLYGET, KRISTIANSTAD, HALMSTAD,
	LUFTFARTSVERKET, NORRKOPING, CITYFLYGPLATSEN,
	ARVIDSJAUR, FINAVIA, GALLIVARE, BLAKULLA
}
