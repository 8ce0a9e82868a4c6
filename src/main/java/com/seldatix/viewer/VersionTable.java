/*
 * Decides whether camera firmware needs an update by comparing dotted version numbers against
 * table rows, each pairing a threshold version with a recommended one. For each row whose
 * threshold the camera version has reached, the row's recommended version becomes the result if
 * aleVer is older than it. A later qualifying row overwrites an earlier one, and with no
 * qualifying row the result is an empty string.
 */
package com.seldatix.viewer;

public class VersionTable {
	// 韌體安格版本表
	private final String table[][] = {};	
	/**
	 * 檢查韌體版本是否比安格推薦版本舊.
	 *
	 * @param camVer  相機韌體版號字串.
	 * @param aleVer 安格相機韌體版號字串.
	 * @return 不需升級回傳空字串,需要升級則回傳升級版本號.
	 */
	public String checkVersion(String camVer, String aleVer) {
		int i = 0;
		int[] camVersion = parseVersionFormat(camVer.trim());
		int[] tableVersion;
		int[] aleVersion;
		String updateVer = "";
		
		for (i=0; i < table.length; i++){
			tableVersion = parseVersionFormat(table[i][0]);
			if (compareVersion(camVersion, tableVersion)) {			
				// 版本號比表上舊, 不管
			}
			else {                                         
				// 版本號比表上新
				aleVersion = parseVersionFormat(aleVer.trim());
				tableVersion = parseVersionFormat(table[i][1]);
				if (compareVersion(aleVersion, tableVersion)) {
					// Update	
					updateVer = table[i][1];
				}
			}				
		}			
		return updateVer;
	}
	
	/**
	 * An optional leading lowercase "v" is dropped, so "v1.2.3" and "1.2.3" both give {1, 2, 3}.
	 * An empty string or any non-numeric part gives null.
	 */
	private int[] parseVersionFormat(String version) {
		String str = "";
		String[] array;
		int[] returnvalue = null;
		int i= 0;

		if (version.equals("")) {
			return returnvalue;
		}

		str = version.substring(0, 1);
		if ("v".equals(str))
			str = version.substring(1);
		else
			str = version;
		array = str.split("\\.");
		returnvalue = new int[array.length];	
		try {
			for (i = 0; i < array.length; i++) {
				returnvalue[i] = Integer.parseInt(array[i]);				
			}	
		} catch (NumberFormatException e) {
			returnvalue = null;
		}
		
		return returnvalue;
	}
	
	/**
	 * Returns true only when ver is strictly older. Equal versions and different lengths give
	 * false, so {1,2} against {1,2,0} is false.
	 */
	private boolean compareVersion(int[] ver, int[] refVer) {
		int i = 0;

		if (ver.length != refVer.length) { 
			return false;
		}

		for (i = 0; i < ver.length; i++) {
			if (ver[i] > refVer[i]) { 
				return false;
			} else if (ver[i] < refVer[i]) { 
				return true;
			}
		}

		return false;
	}
}
