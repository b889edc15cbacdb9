package com.jalrolix.maps.autoupdate;

import java.util.ArrayList;

/**
 * dinh nghia thong tin update cho quan ly cap nhat
 *
 */
public class UpdateInfo {

	public UpdateInfo() {
	}
	
	/**lan cuoi cung check update*/
	private String lastUpdate = null;
	
	/**Ngay tao bo co so du lieu so*/
	private String createDate = null;
	
	/** danh sach cac ngay da thuc hien cap nhat du lieu */
	private ArrayList<String> listUpdated = null;

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Returns the live list, or null until a date has been added.
	 */
	public ArrayList<String> getListUpdated() {
		return listUpdated;
	}

	public void setListUpdated(ArrayList<String> listUpdated) {
		this.listUpdated = listUpdated;
	}
	
	/**
	 * The list is created on first add. Duplicates are not filtered, so the same date can be saved
	 * twice.
	 */
	public void addUpdatedInfo(String updateTime) {
		if (listUpdated == null) {
			listUpdated = new ArrayList<String>();
		}
		listUpdated.add(updateTime);
	}
	
	/**
	 * kiem tra goi cap nhat da duoc cap nhat truoc do chua
	 * @param packageUpdateTime: thoi gian cua lan cap nhat
	 * @return: true neu package cap nhat da duoc cap nhat
	 */
	public boolean didUpdatePackage(String packageUpdateTime) {
		// Exact string match, so dates must use the same yyyy-MM-dd text as the file.
		if (packageUpdateTime == null || listUpdated == null) {
			return false;
		}
		if (listUpdated.contains(packageUpdateTime)) {
			return true;
		} else {
			return false;
		}
	}
	
}
