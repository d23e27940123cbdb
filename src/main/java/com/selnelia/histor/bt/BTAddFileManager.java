/*
 * Keeps one process-wide holder for a file item, an int device value and a content flag, so
 * separate callers can hand these over through getInstance.
 */
package com.selnelia.histor.bt;

import com.selnelia.histor.bean.HSFileItem;

public class BTAddFileManager {
	private static BTAddFileManager instance;
	private HSFileItem btFileItem;
	private int btDevice;
	private boolean haveContent = false;

	private BTAddFileManager() {
	}

	/**
	 * Synchronized so that two first callers can't create two instances; the getters and setters
	 * themselves take no lock.
	 */
	public synchronized static BTAddFileManager getInstance() {
		if (instance == null) {
			instance = new BTAddFileManager();
		}
		return instance;
	}

	public HSFileItem getBtFileItem() {
		return btFileItem;
	}

	public void setBtFileItem(HSFileItem btFileItem) {
		this.btFileItem = btFileItem;
	}

	public int getBtDevice() {
		return btDevice;
	}

	public void setBtDevice(int btDevice) {
		this.btDevice = btDevice;
	}

	public boolean isHaveContent() {
		return haveContent;
	}

	public void setHaveContent(boolean haveContent) {
		this.haveContent = haveContent;
	}
}
