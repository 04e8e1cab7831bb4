/*
 * Serializable record of one file: its details as strings, plus an int position and the isAd flag.
 */
package com.syratia.in.datacontainer;

import java.io.Serializable;

public class FileDataContainer implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status, id, file_name, extension, url, preview, size, category_name, download, description;
	public int position;
	public boolean isAd;
}
