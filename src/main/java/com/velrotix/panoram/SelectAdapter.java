/*
 * Supplies the rows of a file list, each showing one entry's thumbnail and name from the given
 * vector. Rows are recycled: a newly inflated row gets a ViewHolder as its tag, so later calls
 * reuse its child views instead of looking them up again.
 */
package com.velrotix.panoram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldatix.viewer.R;
import com.velrotix.us360filetypeparser.us360FileTypeParser;

import java.util.Vector;

public class SelectAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Vector<us360FileTypeParser.us360File> playbackFiles = new Vector<us360FileTypeParser.us360File>();
    private Context mContext;

    /**
     * Keeps the caller's vector itself, so entries the caller adds show up in getCount once the
     * list is told to refresh.
     */
    public SelectAdapter(Context context, Vector<us360FileTypeParser.us360File> user360Files){
        mContext=context;
        mInflater = LayoutInflater.from(context);
        playbackFiles = user360Files;
    }

    public int getCount() {
        return playbackFiles.size();
    }
    public Object getItem(int position){
        //we do not need
        return null;
    }

    /**
     * Holds a row's child views; stored as the row's tag and read back when the row is reused.
     */
    class ViewHolder{
        ImageView img;
        TextView filename;
    }
    public long getItemId(int position){
        //we do not need
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder ;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.one_listview_select, null);
            holder = new ViewHolder();
            holder.img = convertView.findViewById(R.id.img_file);
            holder.filename = convertView.findViewById(R.id.txt_filename);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // A null entry gets a null bitmap so a recycled row does not keep the image of the file it
        // showed before.
        if(playbackFiles.elementAt(position) != null) {
            holder.img.setImageBitmap(playbackFiles.elementAt(position).getfileImage());
        }
        else {
            holder.img.setImageBitmap(null);
        }
        holder.filename.setText(playbackFiles.elementAt(position).getfileName());

        return convertView;
    }
}
