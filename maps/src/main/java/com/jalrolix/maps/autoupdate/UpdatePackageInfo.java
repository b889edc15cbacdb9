/*
 * Plain public holder pairing a package date string with a finished flag.
 */
package com.jalrolix.maps.autoupdate;

public class UpdatePackageInfo {

	public UpdatePackageInfo() {
	}
	
	public String updateDate;
	
	public boolean finished;
}
