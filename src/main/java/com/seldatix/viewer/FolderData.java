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
		folderData = _names;
		folderDataSize = _sizes;
		folderSize = _size;
		names = folderData.split(",");
		String[] tmpSizes = folderDataSize.split(",");
		sizes = new long[tmpSizes.length];
		for(int i=0;i<tmpSizes.length;i++){
			// A non-numeric or empty entry throws NumberFormatException, including an empty _sizes
			// string.
			sizes[i] = Long.valueOf(tmpSizes[i]);
		}
	}
	
	public void settingData(long _size, String _names, String _sizes){
		folderData = _names;
		folderSize = _size;
		folderSize = _size;
		names = folderData.split(",");
		String[] tmpSizes = _sizes.split(",");
		sizes = new long[tmpSizes.length];
		for(int i=0;i<tmpSizes.length;i++){
			sizes[i] = Long.valueOf(tmpSizes[i]);
		}
	}
}
