/*
 * Three administrative levels with numeric codes 1 to 3. toLevelType maps any other number, e.g. 0
 * or 4, to PROVINCE.
 */
package com.jalrolix.maps.v3.services;

public enum AdminLevelType {
	PROVINCE(1), DISTRICT(2), COMMUNE(3);

	private int adminType = 0;

	AdminLevelType(int adminType) {
		this.adminType = adminType;
	}

	public int toInt() {
		return adminType;
	}

	public static AdminLevelType toLevelType(int levelType) {
		AdminLevelType ret = PROVINCE;
		AdminLevelType[] arrLevels = { PROVINCE, DISTRICT, COMMUNE };

		for (int i = 0; i < arrLevels.length; ++i) {
			if (arrLevels[i].toInt() == levelType) {
				ret = arrLevels[i];
				break;
			}
		}

		return ret;
	}
}
