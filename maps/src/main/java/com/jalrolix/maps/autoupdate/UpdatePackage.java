package com.jalrolix.maps.autoupdate;

/**
 * Mot goi cap nhat trong data_update.xml: ten, ngay (yyyy-MM-dd) va ten file chi tiet (khong co
 * duoi .xml).
 */
public class UpdatePackage {
	private String name;
	private String date;
	private String fileName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
