/*
 * Shows one row per entry in colorList, each a blank text view whose background is that color.
 * Rows are inflated anew on each call, and items report null with id 0.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ColorAdapter extends BaseAdapter {
	  
	  private LayoutInflater inflator;  
	  
	  private String colorNames[];  
	  
	  private int[] colorList;  
	  
	  public ColorAdapter(Context context, String[] colorNames, int[] colorList) {  
	  inflator = LayoutInflater.from(context);  
	  this.colorNames = colorNames;  
	  this.colorList = colorList;  
	  }  
	  
	 @Override  
	 public int getCount() {  
	  
	 return colorList.length;  
	 }  
	  
	 @Override  
	 public Object getItem(int position) {  
	  
	 return null;  
	 }  
	  
	 @Override  
	 public long getItemId(int position) {  
	  
	 return 0;  
	 }  
	  
	 @Override  
	 public View getView(int position, View convertView, ViewGroup parent) {  
	  
	  View v = inflator.inflate(R.layout.color_item, null);  
	  TextView tvColor = v.findViewById(R.id.tv_color);  
	  tvColor.setText("");  
	  tvColor.setTextColor(Color.BLACK);  
	  // position must be below colorList.length, the count reported to the list; the value is used
	  // as an ARGB color int.
	  tvColor.setBackgroundColor(colorList[position]);  
	  
	  return v;  
	  }  
}
