package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per entry in colorNames, each showing the string in black. Rows are inflated anew on
 * every call rather than reused.
 */
public class ActionAdapter extends BaseAdapter {  
	private LayoutInflater inflator;  
	  
	private List<String> colorNames;  
	  
	public ActionAdapter(Context context, List<String> colorNames) {  
	  inflator = LayoutInflater.from(context);  
	  this.colorNames = colorNames;  
	}  
	  
	@Override  
	public int getCount() {  
	  
	 return colorNames.size();  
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
	    View v = inflator.inflate(R.layout.action_item, null);
	    TextView tvAction = (TextView) v.findViewById(R.id.tv_action);  
	    // position must be below colorNames.size(), the count reported to the list.
	    tvAction.setText(colorNames.get(position));  
	    tvAction.setTextColor(Color.BLACK);  
	  
	    return v;  
	}  
}
