/*
 * Point-of-interest categories with numeric codes 0 to 17, where 0 is ALL. toType turns a code
 * back into a constant, and toString looks up a display name by code.
 */
package com.jalrolix.maps.v3.services;

public enum GeoObjType {
	ALL(0), GAS_STATION(1), CAR_SERVICE(2), ATM(3), BANK(4), EDUCATION(5), HEALTHCARE(6), ENTERTAINMENT(7), GOVERNMENT(
			8), SERVICE(9), RECREATION(10), BUILDING(11), SHOPPING(12), SIGHT(13), TRANSPORTATION(14), COMMITTEE(15), ROAD(
					16), OTHER(17);

	private int type = 0;
	private static final String[] mTypeNames = {};
	private static final String mUnknowTypeName = "Không rõ kiểu đối tượng";

	GeoObjType(int type) {
		this.type = type;
	}

	public int toInt() {
		return type;
	}

	/**
	 * Searches every constant in order; a code with no match, e.g. 18 or -1, returns ALL.
	 */
	public static GeoObjType toType(int type) {
		GeoObjType ret = ALL;
		GeoObjType[] arrTypes = { ALL, GAS_STATION, CAR_SERVICE, ATM, BANK, EDUCATION, HEALTHCARE, ENTERTAINMENT,
				GOVERNMENT, SERVICE, RECREATION, BUILDING, SHOPPING, SIGHT, TRANSPORTATION, COMMITTEE, ROAD, OTHER };

		for (int i = 0; i < arrTypes.length; ++i) {
			if (arrTypes[i].toInt() == type) {
				ret = arrTypes[i];
				break;
			}
		}

		return ret;
	}

	/**
	 * Indexes mTypeNames by the numeric code and uses the fallback text when the code is out of
	 * range. With mTypeNames empty as declared, every constant prints the fallback text.
	 */
	@Override
	public String toString() {
		String ret = mUnknowTypeName;

		if (type >= 0 && type < mTypeNames.length)
			ret = mTypeNames[type];

		return ret;
	}
}
