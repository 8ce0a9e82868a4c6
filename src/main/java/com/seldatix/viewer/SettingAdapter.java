/*
 * Builds a single flat list of setting rows for a ListView from string-array resources, and keeps
 * the option lists that turn a setting's stored index into display text. The constructor loads
 * every array through loadStringValues and then lays out three sections, each a header row
 * followed by its item rows. reset rebuilds that same layout, and changeState swaps one row in
 * place. getView draws each two-string row, styling it as a header or a normal item from its
 * second string, and the position helpers compute where each section header lands in the flat
 * list.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

public class SettingAdapter extends BaseAdapter {

	/**
	 * Rows of the list: each entry is a string array whose index 0 is the main text and index 1
	 * the sub text, so getView needs every row to have at least two elements.
	 */
	private Vector<String[]> Settings = new Vector<String[]>(); 
	private Context mContext;
	private Resources res;
	private LayoutInflater mInflater;
	/**
	 * Reused for each section's id array in loadStringValues; each use is recycled before the
	 * field is reassigned.
	 */
	private TypedArray ta;
	
	/**
	 * Section title rows; ImageSettingStrings and its two siblings hold one string array per item
	 * row of that section, with a null slot wherever the resource id was 0.
	 */
	private String[] ImageSetting;
	private String[][] ImageSettingStrings;
	private String[] CameraSetting;
	private String[][] CameraSettingStrings;
	private String[] OthersSetting;
	private String[][] OthersSettingStrings;
	
	/**
	 * Option lists indexed by the value a setting holds; getSubText reads some of them, and
	 * TimeLapseModeSelect is rewritten by changeTimeLapseMode and updateArrayContent.
	 */
	public String[] PhotographResoSelect;
	public String[] RecordResoSelect;
	public String[] TimeLapseResoSelect;
	public String[] PhotoModeSelect;
	public String[] TimeLapseModeSelect;
	public String[] ImageQualitySelect;
	public String[] DelaySelect;
	public String[] HdrEvSelect;
	public String[] LiveQualitySelect;
	public String[] SleepSelect;
	public String[] FanCtrlSelect;
	public String[] CameraPosSelect;
	public String[] LightFreqSelect;
	public String[] TranslucentSelect;
	public String[] WiFiChannelSelect;
	public String[] LiveStreamingSelect;
	public String[] EthernetSelect;
	public String[] RTMPConfigSelect;
	public String[] HDMITextVisSelect;
	public String[] BatteryModeSelect;
	public String[] ColorCtrlSelect;
	public String[] US360VerUpTipSelect;
	
	/**
	 * Selector values passed as the what argument of getSubText; an id without a case there makes
	 * getSubText return null.
	 */
	public static final int CAMERA_SETTING_LIVE_QUALITY = 1;
	public static final int CAMERA_SETTING_FORMAT_SDCARD = 3;
	public static final int CAMERA_SETTING_SLEEP = 4;
	public static final int CAMERA_SETTING_FAN_CONTROL = 5;
	public static final int CAMERA_SETTING_INFORMATION_SETUP = 6;
	public static final int CAMERA_SETTING_CAMERA_POSITION = 7;
	public static final int CAMERA_SETTING_POWER_SYSTEMS = 8;
	public static final int CAMERA_SETTING_SENSOR_CONTROL = 9;
	public static final int CAMERA_SETTING_WIFI_CHANNEL = 11;
	public static final int CAMERA_SETTING_SSID_PASSWORD = 12;
	public static final int CAMERA_SETTING_LIVE_STREAM = 13;
	public static final int CAMERA_SETTING_ETHERNET = 14;
	public static final int CAMERA_SETTING_CONNECT_CAMERA_TO_WIFI = 15;
	public static final int CAMERA_SETTING_RTMP_CONFIGURATION = 16;
	public static final int CAMERA_SETTING_POWER_SAVING = 17;
	public static final int CAMERA_SETTING_CAMERA_VERSION_UPDATE_TIP = 18;
	public static final int CAMERA_SETTING_RESTORE_DEFAULT = 19;
	public static final int CAMERA_SETTING_REGULATE = 20;
	public static final int CAMERA_SETTING_DEFECTIVE_PIXEL = 21;
	public static final int CAMERA_SETTING_AUTO_UPLOAD = 22;
	public static final int CAMERA_SETTING_ABOUT = 23;
	
	public SettingAdapter(Context context) {
		mContext = context;
		// res must be set before loadStringValues, which reads every array through it.
		res = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
		loadStringValues();
		// The list is flat: each section title array is added as a header row, then one row per
		// string array of that section. getCameraSeparatedPosition and getOthersSeparatedPosition
		// depend on this order.
		Settings.add(ImageSetting);
		
		for(int i=0 ; i<ImageSettingStrings.length ; i++) {
			Settings.add(ImageSettingStrings[i]);
		}
		Settings.add(CameraSetting);
		for(int i=0 ; i<CameraSettingStrings.length ; i++) {
			Settings.add(CameraSettingStrings[i]);
		}
		Settings.add(OthersSetting);
		for(int i=0 ; i<OthersSettingStrings.length ; i++) {
			Settings.add(OthersSettingStrings[i]);
		}
	}
	
	/**
	 * Loads each section in the same three steps: its title array, then a TypedArray of array
	 * resource ids resolved one by one into that section's rows, then the option lists for that
	 * section. getResourceId returns the default 0 for an entry that is not a resource, so that
	 * row stays null.
	 */
	private void loadStringValues() {
		ImageSetting = res.getStringArray(R.array.settings_sub_title1_array);
		ta = res.obtainTypedArray(R.array.settings_sub_title1_content_array_idAA);
		ImageSettingStrings = new String[ta.length()][];
		for (int i = 0; i < ImageSettingStrings.length; i++) {
			int id = ta.getResourceId(i, 0);
			if (id > 0) {
				ImageSettingStrings[i] = res.getStringArray(id);
			}
		}
		// Releases the TypedArray before ta is reassigned for the next section; it must not be
		// read after recycle.
		ta.recycle(); 
		
		PhotographResoSelect = res.getStringArray(R.array.settings_sub_title1_idAA01_item_array);
		RecordResoSelect = res.getStringArray(R.array.settings_sub_title1_idAA02_item_array);
		TimeLapseResoSelect = res.getStringArray(R.array.settings_sub_title1_idAA03_item_array);
		PhotoModeSelect = res.getStringArray(R.array.settings_sub_title1_idAA04_item_array);
		// Mode 0 matches neither special case, so this loads the NTSC list unchanged.
		changeTimeLapseMode(0);
		ImageQualitySelect = res.getStringArray(R.array.settings_sub_title1_idAA06_item_array);
		DelaySelect = res.getStringArray(R.array.settings_sub_title1_idAA07_item_array);
		HdrEvSelect = res.getStringArray(R.array.settings_sub_title1_idAA08_item_array);
		
		LiveQualitySelect = res.getStringArray(R.array.settings_sub_title1_idAA10_item_array);

		
		CameraSetting = res.getStringArray(R.array.settings_sub_title2_array);
		ta = res.obtainTypedArray(R.array.settings_sub_title2_content_array_idAB);
		CameraSettingStrings = new String[ta.length()][];
		
		
		for (int i = 0; i < CameraSettingStrings.length; i++) {
			int id = ta.getResourceId(i, 0);
			if (id > 0) {
				CameraSettingStrings[i] = res.getStringArray(id);
			}
		}
		ta.recycle();
		SleepSelect = res.getStringArray(R.array.settings_sub_title2_idAB02_item_array);
		FanCtrlSelect = res.getStringArray(R.array.settings_sub_title2_idAB03_item_array);
		
		CameraPosSelect = res.getStringArray(R.array.settings_sub_title2_idAB07_item_array);
		LightFreqSelect = res.getStringArray(R.array.settings_sub_title2_idAB08_item_array);
		
		
		OthersSetting = res.getStringArray(R.array.settings_sub_title3_array);
		ta = res.obtainTypedArray(R.array.settings_sub_title3_content_array_idAC);
		OthersSettingStrings = new String[ta.length()][];
		
		for (int i = 0; i < OthersSettingStrings.length; i++) {
			int id = ta.getResourceId(i, 0);
			if (id > 0) {
				OthersSettingStrings[i] = res.getStringArray(id);
			}
		}
		ta.recycle();
		WiFiChannelSelect = res.getStringArray(R.array.settings_sub_title3_idAC01_item_array);
		 
		LiveStreamingSelect = res.getStringArray(R.array.settings_sub_title3_idAC03_item_array);
		EthernetSelect = res.getStringArray(R.array.settings_sub_title3_idAC04_item_array);
		RTMPConfigSelect = res.getStringArray(R.array.settings_sub_title3_idAC06_item_array);
		
		HDMITextVisSelect = res.getStringArray(R.array.settings_sub_title3_idAC07_item_array);
		BatteryModeSelect = res.getStringArray(R.array.settings_sub_title3_idAC08_item_array);
		
		US360VerUpTipSelect = res.getStringArray(R.array.settings_sub_title3_idAC09_item_array);
		
		
	}

	/**
	 * Picks the PAL or NTSC time-lapse list from MainActivity.ExposureFreq: exactly 50 selects PAL
	 * and any other value selects NTSC. It replaces any edit made by changeTimeLapseMode.
	 */
	public void updateArrayContent(){
		if(MainActivity.ExposureFreq == 50){//PAL(50Hz)
			TimeLapseModeSelect = res.getStringArray(R.array.settings_sub_title1_idAA05_pal_array);
		}else{//NTSC(60Hz)
			TimeLapseModeSelect = res.getStringArray(R.array.settings_sub_title1_idAA05_ntsc_array);
			
		}
	}
	/**
	 * Reloads the NTSC list from resources on every call, so an edit from an earlier mode does not
	 * carry over. For example, mode 7 followed by mode 12 leaves the first entry with "0.1"
	 * replaced by "0.3" only.
	 */
	public void changeTimeLapseMode(int mode){
		TimeLapseModeSelect = res.getStringArray(R.array.settings_sub_title1_idAA05_ntsc_array);
		
		// Some modes replace the interval shown in the first entry
		if(mode == 7){
			// String.replace changes every occurrence of "0.1" in that entry and leaves the entry
			// as it is when there is none.
			TimeLapseModeSelect[0] = TimeLapseModeSelect[0].replace("0.1","0.5");
			
		}else if(mode == 12){
			TimeLapseModeSelect[0] = TimeLapseModeSelect[0].replace("0.1","0.3");
		}
		
	}
	@Override
	public int getCount() {
		// One row per Settings entry, headers included.
		return Settings.size();
	}

	/**
	 * Rows are not exposed through getItem; getMainText returns a row's main text by position.
	 */
	@Override
	public Object getItem(int position) { return null; }

	@Override
	public long getItemId(int position) { return 0; }

	/**
	 * Uses the holder pattern: a new row view is inflated once and its two TextViews are cached in
	 * the view's tag, so a recycled convertView skips findViewById.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		simpleAd holder;
		if (convertView == null) {
			 
		        convertView = mInflater.inflate(R.layout.simplead, null); 
		        

		        holder = new simpleAd(); 
		        holder.mainText = convertView.findViewById(R.id.txt_main);
		        holder.subText = convertView.findViewById(R.id.txt_sub);

		        convertView.setTag(holder); 
		       } else {
		        holder = (simpleAd) convertView.getTag();
		       }
		       

		       // Every branch sets text color, sub text visibility and background, because a
		       // recycled view may still carry the style of the row it last showed. A null or
		       // literal "null" second string hides the sub text but keeps its space (INVISIBLE),
		       // while a header removes it (GONE).
		       if (Settings.elementAt(position)[1] != null && !Settings.elementAt(position)[1].equals("null")) {

		        // A second string equal to "Separated" marks a section header, drawn with white
		        // text on a blue background.
		        if (Settings.elementAt(position)[1].equals("Separated")) {

		         holder.mainText.setTextColor(Color.WHITE);

		         holder.subText.setVisibility(View.GONE);

		         convertView.setBackgroundColor(Color.rgb(61, 154, 227));

		        } else {
		         holder.mainText.setTextColor(Color.BLACK);

		         holder.subText.setVisibility(View.VISIBLE);

		         convertView.setBackgroundColor(Color.WHITE);

		        }

		       } else {

		        holder.mainText.setTextColor(Color.BLACK);

		        holder.subText.setVisibility(View.INVISIBLE);

		        convertView.setBackgroundColor(Color.WHITE);

		       }

		       holder.mainText.setText(Settings.elementAt(position)[0]);

		       // Also runs for headers and empty rows, whose sub text is set but not shown.
		       holder.subText.setText(Settings.elementAt(position)[1]);

		       return convertView;

		       } 

		/**
		 * Per-row holder stored in the row view's tag by getView.
		 */
		class simpleAd { 
		        TextView mainText; 
		        TextView  subText; 
		       	} 

	/**
	 * Header index of the camera section: the image header at 0 plus the image rows, so 9 image
	 * rows put it at 10. changeState keeps this valid because it replaces a row rather than
	 * inserting one.
	 */
	public int getCameraSeparatedPosition() {
		return ImageSettingStrings.length + 1;
	}
	
	public int getOthersSeparatedPosition() {
		// Also skips the camera header and its rows: 9 image rows and 7 camera rows give 9 + 1 + 1
		// + 7 = 18.
		return ImageSettingStrings.length + 1 + 1 + CameraSettingStrings.length;
	}
	/**
	 * Returns 0, the index of the first header row.
	 */
	public int getUS360SeparatedPosition() {
		return 0;
	}

	/**
	 * Rebuilds the list in constructor order from the loaded arrays, discarding rows swapped by
	 * changeState, then asks the list to redraw.
	 */
	public void reset() {
		Settings.clear();
		Settings.add(ImageSetting);
		
		for(int i=0 ; i<ImageSettingStrings.length ; i++) {
			Settings.add(ImageSettingStrings[i]);
		}
		Settings.add(CameraSetting);
		for(int i=0 ; i<CameraSettingStrings.length ; i++) {
			Settings.add(CameraSettingStrings[i]);
		}
		Settings.add(OthersSetting);
		for(int i=0 ; i<OthersSettingStrings.length ; i++) {
			Settings.add(OthersSettingStrings[i]);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns index 0 of the row at that position; a position out of range throws from
	 * Vector.elementAt.
	 */
	public String getMainText(int index) {
		return Settings.elementAt(index)[0];
	}
	
	/**
	 * Maps a selector id to its option list and returns the entry at index. A null list or an
	 * out-of-range index is caught and turned into text; for example, what 4 (sleep) with index 99
	 * past the end gives "Error(4,99)".
	 */
	public String getSubText(int what, int index) {
		switch (what) {
			case CAMERA_SETTING_LIVE_QUALITY:			
				try
				{
					return LiveQualitySelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
			case CAMERA_SETTING_SLEEP:
				try
				{
					return SleepSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
				
			case CAMERA_SETTING_FAN_CONTROL:			
				try
				{
					return FanCtrlSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
				
			case CAMERA_SETTING_CAMERA_POSITION:			
				try
				{
					return CameraPosSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
				
			// CAMERA_SETTING_POWER_SYSTEMS reads LightFreqSelect.
			case CAMERA_SETTING_POWER_SYSTEMS:			
				try
				{
					return LightFreqSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
			// CAMERA_SETTING_POWER_SAVING reads BatteryModeSelect.
			case CAMERA_SETTING_POWER_SAVING:			
				try
				{
					return BatteryModeSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
			
			
			case CAMERA_SETTING_CAMERA_VERSION_UPDATE_TIP:			
				try
				{
					return US360VerUpTipSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
				
			case CAMERA_SETTING_WIFI_CHANNEL:			
				try
				{
					return WiFiChannelSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
			case CAMERA_SETTING_LIVE_STREAM:			
				try
				{
					return LiveStreamingSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
			case CAMERA_SETTING_ETHERNET:			
				try
				{
					return EthernetSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
				
			case CAMERA_SETTING_RTMP_CONFIGURATION:			
				try
				{
					return RTMPConfigSelect[index];
				}
				catch (Exception e) 
				{
					return "Error(" + String.valueOf(what) + "," + String.valueOf(index) + ")";
				}
			default:
				return null;
		}
	}
	
	/**
	 * Swaps the row at index for a new two-string row, so later rows keep their positions. An
	 * index past the end makes Vector.remove throw before anything changes.
	 */
	public void changeState(int index, String mainMessage, String subMessage) {
		String[] replaceSetting = { mainMessage, subMessage };

		Settings.remove(index); // 기존에 있던 것은 지우고
		Settings.add(index, replaceSetting); // 새로 넣는다.
		
		// Makes the ListView redraw with the swapped row.
		notifyDataSetChanged();
	}
}
