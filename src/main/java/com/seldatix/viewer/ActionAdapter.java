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
 * One row per entry in actionNames, each showing the string in black. Rows are inflated anew on
 * every call rather than reused.
 */
public class ActionAdapter extends BaseAdapter {  
	private LayoutInflater inflator;  
	  
	private List<String> actionNames;  
	  
	public ActionAdapter(Context context, List<String> actionNames) {  
	  inflator = LayoutInflater.from(context);  
	  this.actionNames = actionNames;  
	}  
	  
	@Override  
	public int getCount() {  
	  
	 return actionNames.size();  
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
	    TextView tvAction = v.findViewById(R.id.tv_action);  
	    // position must be below actionNames.size(), the count reported to the list.
	    tvAction.setText(actionNames.get(position));  
	    tvAction.setTextColor(Color.BLACK);  
	  
	    return v;  
	}  
}
