/*
 * Defines service result statuses, each with a fixed integer code. toStatus maps a code back to
 * its constant, and toString uses the same code as an index into a parallel array of descriptions.
 */
package com.jalrolix.maps.v3.services;

public enum ServiceStatus {
	OK				(0),
	INVALID_REQUEST	(1),
	REQUEST_DENIED	(2),
	UNKNOWN_ERROR	(3),
	ZERO_RESULTS	(4),
	ERROR			(5),
	MAX_POINTS_EXCEEDED (6);
	
	private int status = 0;
	
	ServiceStatus(int status) {
		this.status = status;
	}
	
	public int toInt() {
		return status;
	}
	
	/**
	 * Scans the constants in order; a code with no match, such as 9 or -1, yields UNKNOWN_ERROR.
	 */
	public static ServiceStatus toStatus(int status) {
		ServiceStatus ret = UNKNOWN_ERROR;
		ServiceStatus[] arrStatus = { OK, INVALID_REQUEST, REQUEST_DENIED,
										UNKNOWN_ERROR, ZERO_RESULTS, ERROR,
										MAX_POINTS_EXCEEDED };
		for (int i = 0; i < arrStatus.length; ++i)
			if (arrStatus[i].toInt() == status)
			{
				ret = arrStatus[i]; break;
			}
		return ret;
	}
	
	/**
	 * Indexed by status code, so the entries must stay in code order from 0 to 6; a new constant
	 * needs a matching entry here.
	 */
	private static final String[] mStatusNames = { "Thành công",
													"Request không hợp lệ",
													"Request bị từ chối. Có thể do không có quyền truy cập dịch vụ",
													"Không rõ lỗi, có thể thành công nếu gửi lại",
													"Không có kết quả",
													"Có lỗi xảy ra trong quá trình xử lý",
													"Số điểm truyền vào quá nhiều"};
	private static final String mUnknowStatusName = "Trạng thái này chưa được định nghĩa";
	
	@Override
	public String toString() {
		String ret = mUnknowStatusName;
		// A code past the array end falls back to the undefined-status text instead of throwing.
		if (status >= 0 && status < mStatusNames.length)
			ret = mStatusNames[status];
		return ret;
	}
}
