/*
 * Bit flags for the fields an admin request returns. Each single flag is a distinct power of two,
 * and ALL sets the low eight bits.
 */
package com.jalrolix.maps.v3.services;

public enum AdminReturnType {
	CODE(1), NAME(2), PATH(4), INDEX_COLOR(8), OBJ_ID(16), BOUND(32), ALL(255);

	private int adminReturnType = 0;

	AdminReturnType(int adminReturnType) {
		this.adminReturnType = adminReturnType;
	}

	public int toInt() {
		return adminReturnType;
	}

	/**
	 * Only a single flag's value or 255 matches, so a combined mask such as 7 falls back to ALL.
	 */
	public static AdminReturnType toReturnType(int returnType) {
		AdminReturnType ret = ALL;
		AdminReturnType[] arrReturnTypes = { CODE, NAME, PATH, INDEX_COLOR, OBJ_ID, BOUND, ALL };

		for (int i = 0; i < arrReturnTypes.length; ++i) {
			if (arrReturnTypes[i].toInt() == returnType) {
				ret = arrReturnTypes[i];
				break;
			}
		}

		return ret;
	}

	/*
	 * combine return type 
	 * 
	 * ex: joinReturnType(CODE, NAME, PATH) -> 7
	 */
	public static int joinReturnType(AdminReturnType... params) {
		// Because the flags are OR-ed together, repeating a flag has no effect, and null or empty
		// input gives 0.
		int result = 0;

		if (params == null || params.length == 0)
			return result;

		for (AdminReturnType type : params)
			result |= type.toInt();

		return result;
	}
}
