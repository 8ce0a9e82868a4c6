package com.seldatix.viewer;

/**
 * Names and sizes arrive as comma-separated parallel lists, so names[i] pairs with sizes[i].
 */
public class FolderData{
	public String folderName = "";
	public String folderData = "";
	public String folderDataSize = "";
	public long folderSize = 0;
	public String[] names = null;
	public long[] sizes = null;
	
	public FolderData(String _name, long _size, String _names, String _sizes){
		folderName = _name;
		settingData(_size, _names, _sizes);
	}
	
	public void settingData(long _size, String _names, String _sizes){
		folderData = _names;
		folderSize = _size;
		folderDataSize = _sizes;
		// An empty folder's lists are empty strings and give no entries.
		names = folderData.isEmpty() ? new String[0] : folderData.split(",");
		String[] tmpSizes = _sizes.isEmpty() ? new String[0] : _sizes.split(",");
		sizes = new long[tmpSizes.length];
		for(int i=0;i<tmpSizes.length;i++){
			// A non-numeric or empty entry throws NumberFormatException.
			sizes[i] = Long.valueOf(tmpSizes[i]);
		}
	}
}
