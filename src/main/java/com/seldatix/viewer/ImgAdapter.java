/*
 * Shows media items in a grid, either from lists passed in for the camera (mOpenfolder 1) or from
 * folders scanned on the phone's internal and external storage. For each grid position, six
 * parallel vectors hold the thumbnail, name, size, selection code, label code and video flag;
 * getView reads them by index, and changeState flips the selection code and keeps counters that
 * set which MainActivity action buttons are visible. For local browsing, ReadFile fills static
 * mFolder* vectors sorted newest first, and loadFolderPage copies one 100-item page of them into
 * the instance vectors, loading each thumbnail through getFolderThm. readl63data parses a point
 * file's text header and binary body and hands the int arrays to native methods that write an OBJ
 * or PCD model.
 */
package com.seldatix.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/*
 * Component:	ImgAdapter
 * base class:  BaseAdapter
 * Desc:		Grid layout
 *
 */
public class ImgAdapter extends BaseAdapter {
	
	/**
	 * Native. readl63data calls it with the SSID folder path and the point file name, with every
	 * "M" and the ".l63" suffix removed, before asking for the model.
	 */
	public native int callTestBack(String head, String name );
	
	/**
	 * Native. The arrays hold width*height entries laid out column by column, with height values
	 * per column, as readl63data fills them.
	 */
	public native int createOBJFile(int[] data, int[]color, int width, int height);
	public native int createPCDFile(int[] data, int[]color, int width, int height);

	
	private View viewTmp = null;
	/**
	 * Hold the cell view and parent from the most recent getView call.
	 */
	private View convertView;
	private ViewGroup parent;
	public LayoutInflater mInflater; //用inflate去動態存入item_layout
    private Context mContext;
    private File[] checkExistFiles = null;
	/**
	 * Cache for getFolderThm. Slot i pairs a folder name with the merged .Temp and .saveFolder
	 * listing for that folder. thmFileNamesIndex counts the filled slots, and there are 1000 slots
	 * in all.
	 */
	private String[] thmDirNames = new String[1000];
	private File[][] thmFileNames = new File[1000][];
	private int thmFileNamesIndex = 0;
	
	/**
	 * The six vectors mImage, mImgName, mFileSize, mImgChosen, mImgTxtChosen and mIsVideo run in
	 * parallel, so index i of each describes the same cell. Every append in the constructor and
	 * loadFolderPage adds to all six to keep them aligned.
	 */
	public Vector<Bitmap> mImage = new Vector<Bitmap>();//圖片vector
	public Vector<String> mImgName = new Vector<String>();//圖片檔名vector
	
	Vector<Integer> mFileSize = new Vector<Integer>();//檔案大小vector
	/**
	 * Selection code per cell. 0 means no local copy, 2 means a local copy of matching size, 4
	 * means a smaller local copy. The odd values 1, 3 and 5 are the selected forms of 0, 2 and 4.
	 * getView paints 0 white, 2 gray, 4 red and any odd value green.
	 */
	public Vector<Integer> mImgChosen = new Vector<Integer>();//圖片是否被選取vector
	/**
	 * Label code per cell. In camera mode it equals the checkExist result. In local mode it is 1
	 * for a file under the external card path and 2 otherwise.
	 */
	public Vector<Integer> mImgTxtChosen = new Vector<Integer>();//圖片檔名是否被選取vector
	public Vector<Boolean> mIsVideo = new Vector<Boolean>();
	
	/**
	 * Map an item name to the size of its OBJ model, and pcddata to the size of its PCD model. In
	 * camera mode a name is entered only when one of the two sizes is non-zero. In local mode the
	 * key is the file's base name with every "M" turned into "P".
	 */
	public Map<String, Long> objdata = new HashMap<String, Long>();
	public Map<String, Long> pcddata= new HashMap<String, Long>();

	/**
	 * canSelectNum counts the cells added as selectable. totalSize sums mFileSize over the
	 * selected cells. The can* counters count selected cells that allow each action, and they
	 * decide button visibility in changeState.
	 */
	public int canSelectNum = 0;
	public long totalSize = 0;
	public int chosenCount = 0, canDownload = 0, canDelete = 0, canPlay = 0;
	/**
	 * Number of selected cells whose label code is 1, that is, files on the external card. The
	 * delete button stays hidden while this is above zero.
	 */
	private int exterSDCount = 0;

	/**
	 * Static flag. The constructor sets it to 0 and sets it to 1 when any camera item is skipped
	 * because its local copy is larger.
	 */
	public static int findErrorThmData = 1;
	/**
	 * Selected names in the order they were picked. changeState appends on select and removes the
	 * first equal name on deselect.
	 */
	public ArrayList<String> choImgName = new ArrayList<String>();
	/**
	 * Root of the external card found by getExternalSdcard, or empty when none was found. When it
	 * is empty, no local item gets label code 1.
	 */
	String exterPath = "";

    @Override
	public int getCount()
	{
		// The count comes from mImage, so the other five vectors must be at least this long for
		// getView not to go out of range.
		return mImage.size();
	}

    @Override
	public Object getItem(int i) {
		// Cells are addressed only by position in the parallel vectors, so there is neither an
		// item object nor a stable id.
		return null;
	}

    @Override
	public long getItemId(int i) {
		return 0;
	}
	
    /**
     * 1 selects the small grid: 160x160 cells with 128 px images. Any other value selects the
     * large grid.
     */
    private int viewSelect;
    /**
     * 1 means the items come from the camera lists given to the constructor. Any other value means
     * they come from the local folder scan.
     */
    public int mOpenfolder;
	public static int gridViewType = 0;
	public static String openFolderName = "";
	

	public static final String us360ReltPath = "/DCIM/US360_Viewer";
	private Bitmap def_bm;
	/**
	 * Static. While it is 1, a new adapter in local mode rescans storage with ReadFile and then
	 * clears it. Later adapters page through the static mFolder* vectors already built, until the
	 * flag is set back to 1.
	 */
	public static int needLoadFolder=1;
	/**
	 * Width of a large-mode cell. 0 keeps the built-in width of 350.
	 */
	public static int displayWidth = 0;
	/**
	 * Resets the instance vectors and selection state, then fills them from the camera lists or
	 * from the local scan. imgName and imgSize are read at the same indexes as img, so they need
	 * at least img.size() entries. In camera mode objs and pcds map names to size strings. c must
	 * be an Activity, because the constructor casts it to run UI work.
	 */
	public ImgAdapter(Context c, String ssid, Vector<Bitmap> img, Vector<String> imgName, Vector<Integer> imgSize, int fileCategory, int viewmode, int folder, Map<String, String> objs, Map<String, String> pcds)
	{
		this.mContext = c;
		// Set before anything else because checkExist, run below, builds its paths from it.
		sdPath = Environment.getExternalStorageDirectory();
		// Every ".OSC" is removed, so "ABC.OSC" becomes "ABC". mSSID names the subfolder used by
		// checkExist, saveThmToFolder and readl63data.
		mSSID = ssid.replace(".OSC", "");
		this.mInflater = LayoutInflater.from(c);
		viewSelect = viewmode;
		mOpenfolder = folder;

		mImage.clear();
		mImgName.clear();
		mFileSize.clear();
		mImgChosen.clear();
		mImgTxtChosen.clear();
		mIsVideo.clear();
		choImgName.clear();
		checkExistFiles = null;
		// Static and shared by all instances, so every new adapter clears the error flag left by
		// an earlier one.
		findErrorThmData = 0;
		canSelectNum = 0;
		
		if(mOpenfolder == 1)
		{
			objdata.clear();
			pcddata.clear();
			
			Log.d("test", "objs.size(): " + objs.size());
			
			// A missing or non-numeric size string counts as 0. For example, if objs maps a name
			// to "2048" and pcds has no entry for it, objdata gets 2048 and pcddata gets 0 for
			// that name.
			for(int a = 0; a < imgName.size(); a++)
			{
				long objsize;
				try
				{
					String str = objs.get(imgName.elementAt(a));
					if(str != null) {
						objsize = Long.valueOf(str);
					}else {
						objsize = 0;
					}
				}catch(Exception e) {
					Log.d("test", "obj value error: " + e);
					objsize = 0;
				}
				
				long pcdsize;
				try
				{
					String str = pcds.get(imgName.elementAt(a));
					if(str != null) {
						pcdsize = Long.valueOf(str);
					}else {
						pcdsize = 0;
					}
				}catch(Exception e) {
					Log.d("test", "pcd value error: " + e);
					pcdsize = 0;
				}

				// Only names with model data are kept, so containsKey in changeState already means
				// that at least one size is non-zero.
				if(pcdsize != 0 || objsize != 0) {
					objdata.put(imgName.elementAt(a), objsize);
					pcddata.put(imgName.elementAt(a), pcdsize);
				}
			}
			
			
			//load all file name
			Log.d("test", "img.size() : " + img.size() );
			for(int i=0; i<img.size(); i++)
			{
				// The result, 0, 2 or 4, becomes both the selection code and the label code of the
				// cell. 8 is filtered out just below.
				int sdExist = checkExist(imgName.elementAt( i ) , imgSize.elementAt( i )); 
				
				// local copy is larger than the camera file: skip it
				if( sdExist == 8)
				{
					// The item is left out of every vector, so positions in this adapter no longer
					// match the indexes of img.
					findErrorThmData = 1;
					continue;
				}
				
				// 0 adds every item, 1 only names starting with "P", and 2 only names starting
				// with "V". Any other value adds nothing.
				switch(fileCategory)
				{
				case 0://All
					String filetmp = imgName.elementAt( i ).substring( 0, 1);
					mImage.add( img.elementAt( i ) );
					mImgName.add( imgName.elementAt( i ) );

					mFileSize.add( imgSize.elementAt( i ) );
					mImgChosen.add( sdExist );
					mImgTxtChosen.add( sdExist );
					// In the all-items case only "P" and "V" names count toward canSelectNum.
					// Other names are still shown and are marked as not video.
					if("P".equals( filetmp ))
					{
						canSelectNum++;
						mIsVideo.add( false );
					}
					else if("V".equals( filetmp ))
					{
						canSelectNum++;
						mIsVideo.add( true );
					}
					else
					{
						mIsVideo.add( false );
					}
					break;
				case 1://Photo
					if( "P".equals( imgName.elementAt( i ).substring( 0, 1)) )
					{
						mImage.add( img.elementAt( i ) );
						mImgName.add( imgName.elementAt( i ) );
						mFileSize.add( imgSize.elementAt( i ) );
						mImgChosen.add( sdExist );
						mImgTxtChosen.add( sdExist );
						mIsVideo.add( false );
						canSelectNum++;
					}
					
					break;
				case 2://Video
					if( "V".equals( imgName.elementAt( i ).substring( 0, 1)) )
					{
						mImage.add( img.elementAt( i ) );
						mImgName.add( imgName.elementAt( i ) );
						mFileSize.add( imgSize.elementAt( i ) );
						mImgChosen.add( sdExist );
						mImgTxtChosen.add( sdExist );
						mIsVideo.add( true );
						canSelectNum++;
					}
					
					break;
				}
			}		
		}else{
			
		    // Looked up before ReadFile, because ReadFile uses it both to list the external card
		    // and to tag items found there.
		    exterPath = getExternalSdcard();
			 
			if(needLoadFolder == 1)
			{
				ReadFile(null, fileCategory);
				needLoadFolder = 0;
			}
			
			// Copies the page set by MainActivity.playBackFolderShowPage, which ReadFile resets to
			// 1 after each rescan.
			loadFolderPage();
		}
		
		((Activity)this.mContext).runOnUiThread(new Runnable() {  
	        public void run() {  
	        	MainActivity.albums_action.setVisibility(View.GONE);
	        }  
	    }); 
	}
	
	//畫面設定
    @Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// ViewHolder caches the label and image views of an inflated cell, so that a recycled cell
		// skips findViewById.
		ViewHolder holder;
		String name = "";
		if (convertView == null) {

	        convertView = mInflater.inflate(R.layout.one_gridview, null);
	        holder = new ViewHolder();

	        holder.filename = convertView.findViewById(R.id.txt_sub);
			//取得圖片
			holder.img = convertView.findViewById(R.id.img_item);
		
	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder) convertView.getTag();
	    }
		
		//設定下方字體,從第几個字去顯示
		name = mImgName.elementAt(position);
		// A name longer than 11 characters is shown from index 6 onward, so a 15-character name
		// shows only its last 9 characters. Names of 11 characters or fewer are shown whole.
		name = (name.length() > 11)? name.substring(6, name.length()):name;
		holder.filename.setText(name );//顯示目前圖片檔名		
		
		// Code 0, 1 and 2 each get their own label color. Any other code, such as 4 from
		// checkExist, leaves the label transparent.
		if (mImgTxtChosen.elementAt( position ) == 0)
			holder.filename.setBackgroundColor( Color.rgb(0xBE,0x77,0xEB) );
		else if(mImgTxtChosen.elementAt( position ) == 1)
			holder.filename.setBackgroundColor( Color.rgb(0xD9,0xB3,0x00) );
		else if(mImgTxtChosen.elementAt( position ) == 2)
			holder.filename.setBackgroundColor( Color.rgb(0x66,0xB3,0xFF) );
		else
			holder.filename.setBackgroundColor( Color.argb(0x00,0x00,0x00, 0x00) );
		
		//create text background color,ex:is selected show green,unselected show white.
        if(mImgChosen.elementAt(position)==1||mImgChosen.elementAt(position)==3||mImgChosen.elementAt(position)==5)
        	convertView.setBackgroundColor( Color.rgb(0x88,0xC1,0x22));
        else if(mImgChosen.elementAt(position)==0)
        	convertView.setBackgroundColor( 0xFFFFFFFF );
        else if(mImgChosen.elementAt(position)==2)//gray
        	convertView.setBackgroundColor( 0xFF888888 );
        else if(mImgChosen.elementAt(position)==4)//red
        	convertView.setBackgroundColor( 0xFFFF0000 );
        
        //load large view image or load detail view image 
        if (viewSelect == 1) {
        	// Small mode uses 7 pt text, 128 px images and a fixed 160x160 cell.
        	holder.filename.setTextSize( 7 );
        	// A video cell always gets the play icon overlay, even when it has no thumbnail. A
        	// photo with no thumbnail shows an empty image.
        	if(mIsVideo.elementAt( position ) == true)
        	{
        		if(mImage.elementAt( position ) == null) {
        			holder.img.setImageBitmap(makeVideoBmp(0, null));
        		}else 
        			holder.img.setImageBitmap(makeVideoBmp(0, mImage.elementAt( position )));
        	}else 
        	{
        		if(mImage.elementAt( position ) == null) {
        			holder.img.setImageBitmap(null);
        		}else 
        			holder.img.setImageBitmap( Bitmap.createScaledBitmap(mImage.elementAt( position ), 128, 128, false) );
        	}
		    convertView.setLayoutParams(new AbsListView.LayoutParams(160,160));
		} else {
			
			// Large mode uses 10 pt text, 300 px photos or 256 px video images, and a cell 320 px
			// high whose width is displayWidth or 350.
			int cellWidth =350;
			if(displayWidth != 0) {
				cellWidth = displayWidth;
			}
			
			holder.filename.setTextSize( 10 );
        	if(mIsVideo.elementAt( position ) == true)
        	{
        		if(mImage.elementAt( position ) == null) {
            		holder.img.setImageBitmap(makeVideoBmp(1, null));
            	}else 
            		holder.img.setImageBitmap(makeVideoBmp(1, mImage.elementAt( position )));
        	}else 
        	{
        		if(mImage.elementAt( position ) == null) {
        			holder.img.setImageBitmap(null);
        		}else 
        			holder.img.setImageBitmap( Bitmap.createScaledBitmap(mImage.elementAt( position ), 300, 300, false) );
        	}
        	
           	convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth,320));
        }
        
        // Saved on every bind, so these fields refer to whichever cell was drawn last.
        this.convertView = convertView;
    	this.parent =  parent;
    	
		return convertView;
	}
    
    /**
     * Draws the video icon over the thumbnail on a new square bitmap: 256 pixels when large is 1,
     * 128 otherwise. A null bmp gives the icon alone. The icon is decoded from resources on every
     * call.
     */
    private Bitmap makeVideoBmp(int large, Bitmap bmp) {
    	
    	Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),  
    			R.drawable.video_icon);
    	
    	Bitmap mbmp; 
    	Bitmap micon;
    	
    	if(large != 1) {
    		// RGB_565 has no alpha channel. Where neither bmp nor the icon covers the canvas, the
    		// canvas keeps its initial pixels.
    		mbmp=Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
    		if(bmp != null) bmp = Bitmap.createScaledBitmap(bmp, 128, 128, false) ;
    		micon=Bitmap.createScaledBitmap(icon, 128, 128, false) ;
    	}else {
    		mbmp=Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
    		if(bmp != null) bmp = Bitmap.createScaledBitmap(bmp, 256, 256, false) ;
    		micon=Bitmap.createScaledBitmap(icon, 256, 256, false) ;
    	}

    	Canvas canvas=new Canvas(mbmp);
    	
    	if(bmp != null) canvas.drawBitmap(bmp,0,0,null);
    	canvas.drawBitmap(micon, 0, 0,  null);

    	canvas.save(); 
		return mbmp;
    }
    /**
     * Stacks bmp under the video icon (type true) or the photo icon (type false). The icon is
     * scaled to 256 px in small mode and to 512 px otherwise. Both layers get zero insets, so they
     * fill the same bounds.
     */
    private LayerDrawable makeBmp(Bitmap bmp, boolean type) {
    	
    	Bitmap icon;
    	
    	if(type == true)
    		icon = BitmapFactory.decodeResource(mContext.getResources(),  
        			R.drawable.video_icon);
    	else
    		icon = BitmapFactory.decodeResource(mContext.getResources(),  
        			R.drawable.photo_icon);
    	
    	Bitmap micon;
    	
    	if(viewSelect == 1) {
    		micon=Bitmap.createScaledBitmap(icon, 256, 256, false) ;
    	}else {
    		micon=Bitmap.createScaledBitmap(icon, 512, 512, false) ;
    	}
    	
    	Drawable[] array = new Drawable[2];
    	array[0] = new BitmapDrawable(bmp);
    	array[1] = new BitmapDrawable(micon);
    	
    	LayerDrawable layer = new LayerDrawable(array);
    	layer.setLayerInset(0, 0, 0, 0, 0);

    	layer.setLayerInset(1, 0, 0, 0, 0);
    	
		return layer;
    }
     

    
	/**
	 * Param: 	position: 	item 的編號
	 * 			g:			AdapterView
	 * 功能: 	按鍵選取條目，顯示選取效果並調整下方功能按鍵
	 */
	public void changeState( final AdapterView<?> g, final int position )
	{	
		// In camera mode the codes toggle in pairs: 0 and 1, 2 and 3, 4 and 5. Selecting any of
		// them adds to chosenCount, canDelete and canPlay. canDownload moves only for codes 0 and
		// 4, because code 2 already has a full local copy. For example, selecting a code-2 cell of
		// size 5000 sets it to 3, raises chosenCount, canDelete and canPlay by one and totalSize
		// by 5000, and leaves canDownload unchanged.
		if(mOpenfolder == 1)
		{	
			String file_type = mImgName.elementAt(position).substring(0,1);
			
			if(mImgChosen.elementAt( position ) == 0) {	//not chosen
				mImgChosen.setElementAt( 1,position );				//chosen = 1
				chosenCount++;
				canDelete++;
				canDownload++;
				canPlay++;
				totalSize += mFileSize.get(position);
				choImgName.add(mImgName.elementAt(position));
			} else if(mImgChosen.elementAt( position ) == 1) {	//chosen
				mImgChosen.setElementAt( 0,position );				//chosen = 0
				chosenCount--;
				canDelete--;
				canDownload--;
				canPlay--;
				totalSize -= mFileSize.get(position);
				// The deselect branches expect the name to be in choImgName from when it was
				// selected, because remove is given the index that indexOf returns.
				choImgName.remove(choImgName.indexOf( mImgName.elementAt(position)));
			} else if(mImgChosen.elementAt( position ) == 2) {
				mImgChosen.setElementAt( 3,position );
				chosenCount++;
				canDelete++;
				canPlay++;
				totalSize += mFileSize.get(position);
				choImgName.add(mImgName.elementAt(position));
			} else if(mImgChosen.elementAt( position ) == 3) {
				mImgChosen.setElementAt( 2,position );
				chosenCount--;
				canDelete--;
				canPlay--;
				totalSize -= mFileSize.get(position);
				choImgName.remove(choImgName.indexOf( mImgName.elementAt(position)));
			} else if(mImgChosen.elementAt( position ) == 4) {	//not chosen
				mImgChosen.setElementAt( 5,position );				//chosen 
				chosenCount++;
				canDelete++;
				canDownload++;
				canPlay++;
				totalSize += mFileSize.get(position);
				choImgName.add(mImgName.elementAt(position));
			} else if(mImgChosen.elementAt( position ) == 5) {	//chosen
				mImgChosen.setElementAt( 4,position );				//not chosen
				chosenCount--;
				canDelete--;
				canDownload--;
				canPlay--;
				totalSize -= mFileSize.get(position);
				choImgName.remove(choImgName.indexOf(mImgName.elementAt(position)));
			}
		}else {
			if( mImgChosen.elementAt( position ) == 2)
			{
				mImgChosen.setElementAt( 3,position );
				chosenCount++;
				canDelete++;
				canPlay++;
				totalSize += mFileSize.get(position);
				if(mImgTxtChosen.elementAt(position) == 1)
					exterSDCount++;
				choImgName.add( mImgName.elementAt(position));
			}else if(mImgChosen.elementAt( position ) == 3) {
				mImgChosen.setElementAt( 2,position );
				chosenCount--;
				canDelete--;
				canPlay--;
				totalSize -= mFileSize.get(position);
				if(mImgTxtChosen.elementAt(position) == 1)
					exterSDCount--;
				choImgName.remove(choImgName.indexOf(mImgName.elementAt(position)));
			}
		}
		
		// getChildAt takes an index among the children on screen, so the position must be visible
		// when this overload is called.
		int nowP = position - g.getFirstVisiblePosition();
		
		View targetItemView = g.getChildAt(nowP);
		//create text background color,ex:is selected show green,unselected show white.
        if(mImgChosen.elementAt(position) == 1 || mImgChosen.elementAt(position) == 3 || mImgChosen.elementAt(position) == 5)
        	targetItemView.setBackgroundColor(Color.rgb(0x88,0xC1,0x22));
        else if(mImgChosen.elementAt(position) == 0)
        	targetItemView.setBackgroundColor( 0xFFFFFFFF );
        else if(mImgChosen.elementAt(position) == 2)//gray
        	targetItemView.setBackgroundColor( 0xFF888888 );
        else if(mImgChosen.elementAt(position) == 4)//red
        	targetItemView.setBackgroundColor( 0xFFFF0000 );
		
        //show select tool botton (download/play)
		((Activity)this.mContext).runOnUiThread(new Runnable() {  
	        public void run() {
	        	
	        	// When something playable is selected, the last name picked decides the buttons.
	        	// If it has a non-zero OBJ or PCD size, the model tools and share are shown in
	        	// place of play. Otherwise play and share are shown.
	        	if(canPlay > 0) {
	        		
	        		long objsize = 0;
	        		long pcdsize = 0;
	        		
	        		try
	        		{        			
	        			int size = choImgName.size();
	        			if(size <= 0) {
	        				pcdsize = 0;
	        				objsize = 0;
	        			}else {
	        				// An exception while reading the maps is caught, and both sizes then
	        				// stay 0, which leads to the play and share choice.
	        				String s = choImgName.get(size-1);
	        				if(objdata.containsKey(s)) {
			        			objsize = objdata.get(s);
			        		}
	        				if(pcddata.containsKey(s)) {
			        			pcdsize = pcddata.get(s);
			        		}
	        			}
	        		}catch(Exception e) {
	        			Log.d("test", "objmap get error: " + e);
	        		}

		        	if(pcdsize != 0 || objsize != 0)
		        	{
		        		MainActivity.btn_other_tool.setVisibility(View.VISIBLE);
		            	MainActivity.btn_play.setVisibility(View.GONE);
		        		MainActivity.btn_share.setVisibility(View.VISIBLE);
		        	}
		        	else
	        		{
	        			MainActivity.btn_other_tool.setVisibility(View.GONE);
		            	MainActivity.btn_play.setVisibility(View.VISIBLE);
		        		MainActivity.btn_share.setVisibility(View.VISIBLE);
	        		}
	        	}else {
	        		MainActivity.btn_other_tool.setVisibility(View.GONE);
	            	MainActivity.btn_play.setVisibility(View.GONE);
	        		MainActivity.btn_share.setVisibility(View.GONE);
	        	}
	        		
	        	if(canDownload > 0)
	        		MainActivity.btn_download.setVisibility(View.VISIBLE);
	        	else
	        		MainActivity.btn_download.setVisibility(View.GONE);
	        		
	        	// Delete is offered only when no selected item lies on the external card.
	        	if(canDelete > 0 && exterSDCount == 0)
	        		MainActivity.btn_delete.setVisibility(View.VISIBLE);
	        	else
	        		MainActivity.btn_delete.setVisibility(View.GONE);
	        	
	        	// The action bar is shown only while something is selected, which matches the hide
	        	// done in the constructor.
	        	if(chosenCount > 0)
	        		MainActivity.albums_action.setVisibility(View.VISIBLE);
	        	else
	        		MainActivity.albums_action.setVisibility(View.GONE);
	        	
	        	
	        }  
	    });
		

	}
	
	/**
	 * Same selection state machine as the AdapterView overload, but it takes the cell view
	 * directly, so the position need not be on screen. In camera mode, canDownload and canPlay
	 * move only for names starting with "P" or "V". The button rules also differ: play depends on
	 * canPlay alone, and the model check uses the first selected name instead of the last.
	 */
	public void changeState( final View targetItemView, final int position )
	{
		if(mOpenfolder == 1)
		{	
			String file_type = mImgName.elementAt(position).substring(0,1);
			
			boolean IsPorV  = false;
			if(file_type.equals("P") || file_type.equals("V") )
				IsPorV = true;
			
			if(mImgChosen.elementAt( position ) == 0) {	//not chosen
				mImgChosen.setElementAt( 1,position );				//chosen = 1
				chosenCount++;
				canDelete++;
				if(IsPorV == true) {
					canDownload++;
					canPlay++;
				}
				totalSize += mFileSize.get(position);
				choImgName.add(mImgName.elementAt(position));
			} else if(mImgChosen.elementAt( position ) == 1) {	//chosen
				mImgChosen.setElementAt( 0,position );				//chosen = 0
				chosenCount--;
				canDelete--;
				if(IsPorV == true) {
					canDownload--;
					canPlay--;
				}
				totalSize -= mFileSize.get(position);
				choImgName.remove(choImgName.indexOf( mImgName.elementAt(position)));
			} else if(mImgChosen.elementAt( position ) == 2) {
				mImgChosen.setElementAt( 3,position );
				chosenCount++;
				canDelete++;
				if(IsPorV == true) {
					canPlay++;
				}
				totalSize += mFileSize.get(position);
				choImgName.add(mImgName.elementAt(position));
			} else if(mImgChosen.elementAt( position ) == 3) {
				mImgChosen.setElementAt( 2,position );
				chosenCount--;
				canDelete--;
				if(IsPorV == true) {
					canPlay--;
				}
				totalSize -= mFileSize.get(position);
				choImgName.remove(choImgName.indexOf( mImgName.elementAt(position)));
			} else if(mImgChosen.elementAt( position ) == 4) {	//not chosen
				mImgChosen.setElementAt( 5,position );				//chosen 
				chosenCount++;
				canDelete++;
				if(IsPorV == true) {
					canDownload++;
					canPlay++;
				}
				totalSize += mFileSize.get(position);
				choImgName.add(mImgName.elementAt(position));
			} else if(mImgChosen.elementAt( position ) == 5) {	//chosen
				mImgChosen.setElementAt( 4,position );				//not chosen
				chosenCount--;
				canDelete--;
				if(IsPorV == true) {
					canDownload--;
					canPlay--;
				}
				totalSize -= mFileSize.get(position);
				choImgName.remove(choImgName.indexOf(mImgName.elementAt(position)));
			}
		}else {
			if( mImgChosen.elementAt( position ) == 2)
			{
				mImgChosen.setElementAt( 3,position );
				chosenCount++;
				canDelete++;
				canPlay++;
				totalSize += mFileSize.get(position);
				if(mImgTxtChosen.elementAt(position) == 1)
					exterSDCount++;
				choImgName.add( mImgName.elementAt(position));
			}else if(mImgChosen.elementAt( position ) == 3) {
				mImgChosen.setElementAt( 2,position );
				chosenCount--;
				canDelete--;
				canPlay--;
				totalSize -= mFileSize.get(position);
				if(mImgTxtChosen.elementAt(position) == 1)
					exterSDCount--;
				choImgName.remove(choImgName.indexOf(mImgName.elementAt(position)));
			}
		}
		
		//create text background color,ex:is selected show green,unselected show white.
        if(mImgChosen.elementAt(position) == 1 || mImgChosen.elementAt(position) == 3 || mImgChosen.elementAt(position) == 5)
        	targetItemView.setBackgroundColor(Color.rgb(0x88,0xC1,0x22));
        else if(mImgChosen.elementAt(position) == 0)
        	targetItemView.setBackgroundColor( 0xFFFFFFFF );
        else if(mImgChosen.elementAt(position) == 2)//gray
        	targetItemView.setBackgroundColor( 0xFF888888 );
        else if(mImgChosen.elementAt(position) == 4)//red
        	targetItemView.setBackgroundColor( 0xFFFF0000 );
		
        //show select tool botton (download/play)
		((Activity)this.mContext).runOnUiThread(new Runnable() {  
	        public void run() {
	        	
	        	if(canPlay > 0)
	        		MainActivity.btn_play.setVisibility(View.VISIBLE);
	        	else
	        		MainActivity.btn_play.setVisibility(View.GONE);
	        		
	        	if(canDownload > 0)
	        		MainActivity.btn_download.setVisibility(View.VISIBLE);
	        	else
	        		MainActivity.btn_download.setVisibility(View.GONE);
	        		
	        	if(canDelete > 0 && exterSDCount == 0)
	        		MainActivity.btn_delete.setVisibility(View.VISIBLE);
	        	else
	        		MainActivity.btn_delete.setVisibility(View.GONE);
	        	
	        	if(chosenCount > 0)
	        		MainActivity.albums_action.setVisibility(View.VISIBLE);
	        	else
	        		MainActivity.albums_action.setVisibility(View.GONE);
	        	
	        	// When choImgName is empty, get(0) throws. When the name has no objdata entry,
	        	// unboxing the null throws. Both are caught, and objsize stays 0.
	        	long objsize = 0;
        		
        		try
        		{
        			Log.d("test", "objmap select name: " + choImgName.get(0));
        			objsize = objdata.get(choImgName.get(0));
        		}catch(Exception e) {
        			Log.d("test", "objmap get error: " + e);
        		}
        		
	        	// The model tools button ends up hidden on both paths. Share is hidden only when
	        	// the first selected item has a non-zero OBJ size.
	        	if(objsize != 0)
	        	{
	        		MainActivity.btn_other_tool.setVisibility(View.GONE);
	        		MainActivity.btn_share.setVisibility(View.GONE);
	        	}
	        	else
        		{
	        		MainActivity.btn_other_tool.setVisibility(View.GONE);
	        		MainActivity.btn_share.setVisibility(View.VISIBLE);
        		}
	        	
	        	
	        }  
	    });
		

	}
	
	/**
	 * Param: 	ImgName: 	檔名
	 * 功能: 	刪除本機的檔案
	 */
	public void deletePhoneFile(String ImgName)
	{
		// Only internal storage is searched. Each SSID-named folder under the viewer directory is
		// handled on its own.
		String fn = sdPath.getAbsolutePath() + "/DCIM/US360_Viewer";
		boolean findTmp = false;
		File pictureFolder;pictureFolder = new File(fn);
		
		if(!pictureFolder.exists())
			return;

		File[] list = pictureFolder.listFiles();
		if(list != null && list.length > 0)
		{
			String name;
			for(File folder: list)
			{
				
				if(folder.isDirectory())
				{
					File[] filelist = folder.listFiles();
					// Folders whose names fail checkSSIDFormat are left alone.
					if(filelist != null && filelist.length > 0 && US360Util.checkSSIDFormat(folder.getName()))
					{
						for(File FolderFile: filelist)
						{
							try
							{
								name = FolderFile.getName();
								// A subfolder named exactly ImgName is removed with its files. The
								// files go first, because File.delete does not remove a directory
								// that still has entries.
								if(FolderFile.isDirectory() == true)
								{
									if(name.equals(ImgName))
									{
										File[] opensavefile = FolderFile.listFiles();

										for(File saveFolderFile: opensavefile)
										{
											saveFolderFile.delete();
										}
										FolderFile.delete();
										findTmp = true;
										break;
									}
									else
									{
										// Inside any other subfolder, the first jpg or mp4 whose
										// base name equals ImgName is deleted, and the search then
										// moves to the next entry of the SSID folder.
										File[] savefile = FolderFile.listFiles();
										
										for(File saveFolderFile: savefile)
										{
											String saveName = saveFolderFile.getName();
											int lastIndex = saveName.lastIndexOf( "." );
											if (lastIndex == -1) {
												continue;
											}
											String ImgNameTmp = saveName.substring( 0, lastIndex );
											
											lastIndex = saveName.indexOf( "." );
											// The extension runs from the first dot and the base
											// name ends at the last dot. So "A.b.jpg" has base
											// "A.b" and extension "b.jpg", and it never matches.
											String ext = saveName.substring( lastIndex + 1, saveName.length() );
										    if(ext.equals("jpg") || ext.equals("mp4"))
										    {
										    	if(ImgNameTmp.equals(ImgName)){
										    		saveFolderFile.delete();
										    		findTmp = true;
										    		break;
										    	}
											} 
										}
									}
								}
								else
								{
									int lastIndex = name.lastIndexOf( "." );
									if (lastIndex == -1) {
										continue;
									}
									
									String ImgNameTmp = name.substring( 0, lastIndex );
									
									lastIndex = name.indexOf( "." );
									String ext = name.substring( lastIndex + 1, name.length() );
								    // The same name and extension rule applies to files lying
								    // directly in the SSID folder. A match there ends the scan of
								    // that folder.
								    if(ext.equals("jpg") || ext.equals("mp4"))
								    {
								    	if(ImgNameTmp.equals(ImgName)){
								    		FolderFile.delete();
								    		findTmp = true;
								    		break;
								    	}
									} 
								}
							}
							catch (Exception e)
							{
								continue;
							}
						}
						// After a match, every .saveFolder entry whose name contains ImgName is
						// removed too, including the "-181015.thm" file that saveThmToFolder
						// writes for it.
						if (findTmp == true) {
							File saveFolder = new File(folder.getPath()+"/.saveFolder");
							if(saveFolder.exists())
							{
								File[] savefile = saveFolder.listFiles();
								for(File saveFolderFile: savefile)
								{
								    if(saveFolderFile.getName().indexOf(ImgName) != -1) {
								    	saveFolderFile.delete();
								    }
								}
							}
							// Cleared so that the next SSID folder starts without a match.
							findTmp = false;
						}
					}
				}
				

			}
			
		}
			
		
	}
	
	/**
	 * Root of internal storage, set in the constructor. Every local path built from it falls under
	 * DCIM.
	 */
	File sdPath;

    private String mSSID = "";
	/**
	 * Param: 	MfullName: 		filemame
	 * 			MfileSize:		file size
	 * return:	selected state
	 * 功能: 	檢查機器上有沒有這個檔案，並且確認檔案完整性
	 */
	public int checkExist( String MfullName, int MfileSize )
	{
		File trgFile = null;
		int trgFileSize = 0;
		File pictureFolder;
		// Local copies are looked up only in this device's SSID folder on internal storage.
		String fn = sdPath.getAbsolutePath() + "/DCIM/US360_Viewer/" + mSSID + "/";
		
		int selectState = 0;
		// Photos map to name.jpg and videos to name.mp4. Timelapse, HDR and raw items are first
		// looked for as a folder checked by checkFolder. If there is no such folder, the code
		// looks for a jpg inside a folder named by dropping the last 5 characters (timelapse) or
		// the last 3 (HDR and raw). For example, a 12-character HDR name is looked for under its
		// first 9 characters.
		switch(US360Util.folderType(MfullName)) {
			case US360Util.TYPE_PHOTO:
			{
				trgFile = new File(fn + MfullName + ".jpg" );
				break;
			}
			case US360Util.TYPE_VIDEO:
			{
				trgFile = new File(fn + MfullName + ".mp4" );
				break;
			}
			case US360Util.TYPE_TIMELAPSE:
			{
				pictureFolder = new File(fn + MfullName );
				if((pictureFolder.exists()) && (pictureFolder.isDirectory()))
				{
					selectState = checkFolder(  pictureFolder );
					return selectState;
				}
				
				String fullname = MfullName.substring( 0, MfullName.length() - 5 );
				
				trgFile = new File(fn + fullname + "/" + MfullName + ".jpg" );
				
				// A jpg found inside the group folder returns 2 at once, with no size comparison.
				if(trgFile.exists())
					return 2;
				break;
			}
			case US360Util.TYPE_HDR:
			{
				pictureFolder = new File(fn + MfullName );
				if((pictureFolder.exists()) && (pictureFolder.isDirectory()))
				{
					selectState = checkFolder(  pictureFolder );
					return selectState;
				}
				
				String fullname = MfullName.substring( 0, MfullName.length() - 3 );
				
				trgFile = new File(fn + fullname + "/" + MfullName + ".jpg" );
				
				if(trgFile.exists())
					return 2;
				break;
			}
			case US360Util.TYPE_RAW:
			{
				pictureFolder = new File(fn + MfullName );
				
				if((pictureFolder.exists()) && (pictureFolder.isDirectory()))
				{
					selectState = checkFolder(  pictureFolder );
					return selectState;
				}
				
				String fullname = MfullName.substring( 0, MfullName.length() - 3 );
				
				trgFile = new File(fn + fullname + "/" + MfullName + ".jpg" );
				
				if(trgFile.exists())
					return 2;
				break;
			}
			default:
			{
				break;
			}
		}
		
		// Equal size gives 2, a larger local file gives 8 and a smaller one gives 4. For example,
		// a camera size of 1000 with a local file of 600 bytes returns 4. The local length is cast
		// to int before the comparison.
		if(trgFile != null)
		{
			
		 	if(trgFile.exists())
			{
				trgFileSize = (int) trgFile.length();
				if(trgFileSize == MfileSize) {//compare file size

					return 2;
				}else if(trgFileSize > MfileSize) {
					return 8;
				}else {
					return 4;
				}
			}
		}
		
		
		// 0 covers a missing file and any type that folderType does not map to a file.
		return 0;
	}
	
	/**
	 * Returns 2 unless MainActivity.mFolderFileData has an entry named like the folder whose
	 * comma-separated parts are not all found. Each part must appear as a substring of some file
	 * name in the folder. For example, with folderData "a,b" and a single file "x_a.jpg", part "b"
	 * is missing and the result is 0. A folder with no matching entry returns 2.
	 */
	private int checkFolder(File folder)
	{

		int selectState = 2;
		for(FolderData fd: MainActivity.mFolderFileData) {
		    if(folder.getName().equals(fd.folderName)) {
		    	String [] children = fd.folderData.split(",");
		    	File [] File_children = folder.listFiles();
		    	
		    	for(int a = 0; a < children.length; a++) {
		    		boolean findit = false;
		    		for(int b = 0; b < File_children.length; b++) {
		    			if(File_children[b].getName().indexOf(children[a]) != -1) {
		    				findit = true;
		    				break;
		    			}
		    		}
		    		
		    		if(!findit) {
		    			return 0;
		    		}
		    	}
		    	
		    	break;
		    }
		}
    	
		return selectState;
	}

 	/**
 	 * Orders by the four digits after the first underscore, highest first. For example, numbers 12
 	 * and 7 return 7-12 = -5, so f1 sorts first. On a tie, the number inside parentheses decides,
 	 * also highest first. That number is used only when the part before the last sIndex is longer
 	 * than 10 characters, and a parse failure counts as 0.
 	 */
 	private int compareFileName(File f1, File f2, char sIndex){
 		
 		String t1,t2;
 		int i1,i2;
 		
 		t1 = f1.getName();
		t2=  f2.getName();
 		
 		i1 = extractNumber(t1);
 		i2 = extractNumber(t2);
 		
 		if(i1 == i2) {

 			int tmp1 = 0, tmp2 = 0, tmplen=0;

 			try {
 				tmplen = t1.substring(0,t1.lastIndexOf(sIndex)).length();
	 			if(tmplen > 10) {
	 				tmp1 = Integer.parseInt(t1.substring(t1.indexOf('(') + 1, t1.lastIndexOf(')')));
	 			}
 			}catch(Exception e) {
 				
 			}
 			
 			try {
 				tmplen = t2.substring(0,t2.lastIndexOf(sIndex)).length();
				if(tmplen > 10) {
					tmp2 = Integer.parseInt(t2.substring(t2.indexOf('(') + 1, t2.lastIndexOf(')')));
				}
 			}catch(Exception e) {
 				
 			}

 			return tmp2-tmp1;// 大小排序
 		}else {
 			return  i2 - i1;// 大小排序
 		}
 	}
 	
 	/**
 	 * The four characters after the first underscore. Without an underscore, indexOf gives -1, so
 	 * the first four characters are used. A name that is too short or not numeric gives 0.
 	 */
 	private int extractNumber(String str) {
 		int out = 0;
 		
 		try {
	 		int i = str.indexOf('_') + 1;
	 		out = Integer.parseInt( str.substring( i, i + 4) );
 		}catch(Exception e) {
 			return 0;
 		}
 		
 		return out;
 	}
 	
	/**
	 * Clears the static folder vectors and both model maps. It then collects every entry of each
	 * SSID folder on internal and external storage, sorts them newest first, and appends one row
	 * per jpg or mp4 kept by filemode: 1 keeps photos, 2 keeps videos and any other value keeps
	 * both. Rows come from files lying in an SSID folder or inside subfolders whose names start
	 * with H, R or T.
	 */
	private void ReadFile(String folder, int filemode) {
		mFolderFilePath.clear();
		mFolderImgName.clear();
		mFolderFileSize.clear();
		mFolderImgChosen.clear();
		mFolderImgTxtChosen.clear();
		mFolderIsVideo.clear();
		objdata.clear();
		pcddata.clear();
		
		File [] fileArray = getFileNames(us360ReltPath);
		// When neither storage has the viewer folder, the vectors stay empty and the page counters
		// are left as they were.
		if(fileArray == null || fileArray.length <= 0)
		{
			return;
		}
		
		List<File> files = new ArrayList<File>();
		for (File ssidFile : fileArray) {
			if(US360Util.checkSSIDFormat(ssidFile.getName())) {
				File[] dataFiles = ssidFile.listFiles();
				if(dataFiles != null && dataFiles.length > 0) {
					for (File dataFile : dataFiles) {
						files.add(dataFile);
					} 
				}
			}
		}
		
		if(files.size() == 0) {
			return;
		}
		
		// newest first
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File p1, File p2) {
				String time1 = getDateTime(p1);
				return getDateTime(p2).compareTo(time1);
			}
			
			// Uses the EXIF DateTimeDigitized of a jpg when it is present, and otherwise the
			// last-modified time. Both use the "yyyy:MM:dd HH:mm:ss" layout, so comparing the
			// strings orders them by time. Comparing p2 to p1 puts the newest first.
			String getDateTime(File f1) {
				long longTime = f1.lastModified();
				String time = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(longTime);
				if(f1.getName().contains(".jpg")) {	
					try {
						String datetime;
						ExifInterface exif = new ExifInterface(f1.getPath());
						
						if ((datetime = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED)) != null) {
							time = datetime;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
				
				Log.d("test", "filename:" + f1.getName() + " time: " + time);
				return time;
			}
		});
		
		for (File openFile : files) {						//read folder
			try {
				String name = openFile.getName();
				String file_type = name.substring(0,1);
				String scode = file_type.substring(0,1);
				// Only directories whose names start with H, R or T are opened. Other directories
				// are ignored.
				boolean match = (scode.equals("H") || scode.equals("R") || scode.equals("T") );
				Log.d("test", "test10 openFile:" + name);
				if(match  &&openFile.isDirectory())  {				//folder
					Log.d("test", "test10 openFolder");
					for(File openName: openFile.listFiles()) {		//read folder file
						name = openName.getName();
						Log.d("test", "test10 openName:" + name);
						int lastIndex = name.lastIndexOf( "." );
						if (lastIndex != -1) {
							Log.d("test", "test10 addName");

							String mFolderImgNametmp = name.substring( 0, lastIndex );
							
							lastIndex = name.indexOf( "." );
							String ext = name.substring( lastIndex + 1, name.length() );
							
							// mFolderIsVideo is appended only for kept files, before the other
							// five vectors, so all six stay aligned.
							if(filemode == 1)
							{
								if(ext.equals("jpg"))
								{
									mFolderIsVideo.add(false);
								}else
								{
									continue;
								}
							}else if(filemode == 2)
							{
								if(ext.equals("mp4"))
								{
									mFolderIsVideo.add(true);
								}else
								{
									continue;
								}
							}else
							{
								if(ext.equals("jpg"))
								{
									mFolderIsVideo.add(false);
								}else if(ext.equals("mp4"))
								{
									mFolderIsVideo.add(true);
								}else {
									continue;
								}
							}
							
							if(ext.equals("jpg"))
							{
								def_bm = MainActivity.def_img_bm;
							}else{
								def_bm = MainActivity.def_vdo_bm  ;
							}
							
							mFolderFilePath.add(openName);
							mFolderImgName.add(mFolderImgNametmp);
							mFolderFileSize.add( (int)openName.length() );
							// Every local row starts as code 2, which means present and
							// unselected.
							mFolderImgChosen.add( 2 );
							
							// A row is tagged 1 when its parent path contains the external card
							// root.
							if("".equals(exterPath)){
								mFolderImgTxtChosen.add( 2 );
							}else{
								if(openName.getParent().contains(exterPath)){
									mFolderImgTxtChosen.add( 1 );
								}else{
									mFolderImgTxtChosen.add( 2 );
								}
							}
							Log.d("test", "test10 addEnd");
						}
					}
				}else if(openFile.isFile())   {			//file
					int lastIndex = name.lastIndexOf( "." );
					if (lastIndex != -1) {

						String mFolderImgNametmp = name.substring( 0, lastIndex );
						lastIndex = name.indexOf( "." );
						String ext = name.substring( lastIndex + 1, name.length() );
						
						// An obj counts only when an .mtl of the same base name is among the
						// collected entries. The map key replaces every "M" with "P", so
						// "M0001.obj" is stored under "P0001". Model files are not added as grid
						// rows.
						if(ext.equals("obj")) {
							boolean findMtl = false;
							for(File tmp:files)
							{
								if(tmp.getName().equals(mFolderImgNametmp + ".mtl")) {
									findMtl = true;
									break;
								}
							}
							
							if(findMtl) {
								objdata.put(mFolderImgNametmp.replace("M", "P"), openFile.length());
							}
							
						}else if(ext.equals("pcd")){
							pcddata.put(mFolderImgNametmp.replace("M", "P"), openFile.length());
						}
						
						if(filemode == 1)
						{
							if(ext.equals("jpg"))
							{
								mFolderIsVideo.add(false);
							}else
							{
								continue;
							}
						}else if(filemode == 2)
						{
							if(ext.equals("mp4"))
							{
								mFolderIsVideo.add(true);
							}else
							{
								continue;
							}
						}else
						{
							if(ext.equals("jpg"))
							{
								mFolderIsVideo.add(false);
							}else if(ext.equals("mp4"))
							{
								mFolderIsVideo.add(true);
							}else {
								continue;
							}
						}
						
						if(ext.equals("jpg"))
						{
							def_bm = MainActivity.def_img_bm;
						}else{
							def_bm = MainActivity.def_vdo_bm;
						}
						
						mFolderFilePath.add(openFile);
						mFolderImgName.add(mFolderImgNametmp);
						mFolderFileSize.add( (int)openFile.length() );
						mFolderImgChosen.add( 2 );
						
						if("".equals(exterPath)){
							mFolderImgTxtChosen.add( 2 );
						}else{
							if(openFile.getParent().contains(exterPath)){
								mFolderImgTxtChosen.add( 1 );
							}else{
								mFolderImgTxtChosen.add( 2 );
							}
						}
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	
		// Pages hold 100 rows. 250 rows give (249/100)+1 = 3 pages. 0 rows give (-1/100)+1 = 1,
		// because int division rounds toward zero.
		MainActivity.playBackFolderTotalPage = ((mFolderImgName.size()-1)/100) + 1;
		MainActivity.playBackFolderShowPage = 1;

	}
	/**
	 * Concatenates the listing of relatePath on internal storage with the one under exterPath,
	 * internal entries first. Returns null when both are empty or missing.
	 */
	private File[] getFileNames(String relatePath)
	{
		File sdCard = new File(sdPath.getAbsolutePath() + relatePath);
		// With an empty exterPath, this is relatePath resolved from the filesystem root.
		File sdCard1 = new File(exterPath + relatePath);

		
		File[] f1 = sdCard.listFiles();
		File[] f2 = sdCard1.listFiles();
		
		int fCount1, fCount2 , fCount;
		fCount1 = (f1 != null && f1.length > 0)? f1.length:0;
		fCount2 = (f2 != null && f2.length > 0)? f2.length:0;
		
		fCount = fCount1+fCount2;
		File[] listFiles;
		if(fCount > 0) {
			listFiles = new File[fCount];
			
			for(int a=0;a< fCount;a++)
			{
				if(a<fCount1) {
					listFiles[a] = f1[a];
				}else
					listFiles[a] = f2[a-fCount1];
			}
		}else
			listFiles = null;

		return listFiles;
	}

	/**
	 * Static, so the scan outlives each adapter. Index i of the six vectors describes the same
	 * local file, in the newest-first order set by ReadFile.
	 */
	public static Vector<File> mFolderFilePath = new Vector<File>();
	public static Vector<String> mFolderImgName = new Vector<String>();
	public static Vector<Integer> mFolderFileSize = new Vector<Integer>();
	public static Vector<Integer> mFolderImgChosen = new Vector<Integer>();
	public static Vector<Integer> mFolderImgTxtChosen = new Vector<Integer>();
	public static Vector<Boolean> mFolderIsVideo = new Vector<Boolean>();

	
	
	 /**
	  * Takes one mount point from getExternalMounts and keeps its last path segment. It then looks
	  * for an app external files directory containing that segment and cuts the path just after
	  * the segment. For example, mount "/mnt/media_rw/ABCD-1234" and files directory
	  * "/storage/ABCD-1234/Android/data/x/files" give "/storage/ABCD-1234". It returns "" when
	  * nothing matches.
	  */
	 private String getExternalSdcard() {
		 String sddir="";
		 HashSet<String> hSet = getExternalMounts();

		 int count = hSet.size();
		 if(count > 0) {
			 // HashSet order is unspecified, so with several candidate mounts any one of them may
			 // be picked.
			 String temp = hSet.iterator().next();
	
			 temp = temp.toString();
			 int index = temp.lastIndexOf("/");
			 if(index> -1){
				 temp = temp.substring(index+1);
		        
			        File[] folderList = mContext.getExternalFilesDirs(null);
		        	for(File folder: folderList)
		        	{
		        		index = folder.getAbsolutePath().indexOf(temp);
		        		if(index >-1) {
		        			sddir= folder.getAbsoluteFile().toString();
		        			index = sddir.indexOf(temp);
		        			sddir = sddir.substring(0,index)+temp;
		        		}
		        	}
	   		 
	   		 }
        
		 }
        return sddir;
    }
	
	private HashSet<String> getExternalMounts() {
	    final HashSet<String> out = new HashSet<String>();
	    // A line must mention vold, one of the listed filesystem types and rw, matched without
	    // regard to case.
	    String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
	    String s = "";
	    try {
	    	
	    	ProcessBuilder mProcessBuilder = new ProcessBuilder();
	    	
	    	mProcessBuilder.command("mount");
	    	mProcessBuilder.redirectErrorStream(true);
	    	Process process = mProcessBuilder.start();
	    	// The code waits for the mount command to exit and then reads all of its output, with
	    	// stderr merged into it.
	    	process.waitFor();

	    	InputStream mInputStream = process.getInputStream(); 

	        byte[] btData = new byte[1024];  
	        int readLen;
	        while ((readLen = mInputStream.read(btData)) !=-1) 
			{ 
	        	s += new String(btData, 0, readLen);
			} 
	        mInputStream.close(); 
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    // If the command failed, s is empty and the result is an empty set.
	    String[] mounts = s.split("\n");
	    
	    for (String line : mounts) {
	        if (!line.toLowerCase(Locale.US).contains("asec")) {
	            if (line.matches(reg)) {
	                // From a matching line it keeps each space-separated token that starts with
	                // "/" and does not contain vold, which leaves the mount target path.
	                for (String part : line.split(" ")) {
	                    if (part.startsWith("/"))
	                        if (!part.toLowerCase(Locale.US).contains("vold"))
	                            out.add(part);
	                }
	            }
	        }
	    }
	    return out;
	}
	 
	
	/**
	 * Finds the thumbnail for a local media file in the .Temp and .saveFolder folders of its
	 * parent folder's name, on both storages. A candidate matches when the part of its name before
	 * the last "-" equals the media file's name without its extension. Returns the default photo
	 * or video bitmap when the name has no dot, nothing matches or decoding fails.
	 */
	public Bitmap getFolderThm(File Picfiles)
	{
		String name = Picfiles.getName();
		
		int lastIndex = name.lastIndexOf( "." );
		if (lastIndex == -1) {
			return MainActivity.def_img_bm;
		}
		String nameNoEnd = name.substring( 0, lastIndex );
		int fileLength = nameNoEnd.length();
		
		
		lastIndex = name.indexOf( "." );
		String ext = name.substring( lastIndex + 1, name.length() );
		if(ext.equals("jpg"))
		{
			def_bm = MainActivity.def_img_bm;
		}else{
			def_bm = MainActivity.def_vdo_bm;
		}
		
		int folderIndex = Picfiles.getParent().lastIndexOf("/");
		String folderName = Picfiles.getParent().substring(folderIndex + 1);
		File []thmFiles = null;
		boolean listed = false;
		// cached thumbnail list of this folder
		for(int a=0;a<thmFileNamesIndex;a++)
		{
			if(thmDirNames[a].equals(folderName)) {
				thmFiles = thmFileNames[a];
				listed = true;
			}
		}
		
		if(!listed) {

			File [] list_file1 = getFileNames(us360ReltPath + "/" + folderName + "/" + ".Temp" );
			File [] list_file2 = getFileNames(us360ReltPath + "/" + folderName + "/" + ".saveFolder" );
					
			int fileCount1 = (list_file1 != null && list_file1.length > 0)? list_file1.length:0;
			int fileCount2 = (list_file2 != null && list_file2.length > 0)? list_file2.length:0;
			
			int fileCount = fileCount1+fileCount2;
			if(fileCount > 0) {
				thmFiles = new File[fileCount];
				for(int a=0;a<fileCount;a++) {
					if(a<fileCount1) {
						thmFiles[a] =list_file1[a];
					}else {
						thmFiles[a] =list_file2[a-fileCount1];
					}
				}	
			}
			
			// The listing is cached even when it is null, so a folder without thumbnails is not
			// listed again by this adapter.
			thmFileNames[thmFileNamesIndex] = thmFiles;
			thmDirNames[thmFileNamesIndex] = folderName;
			thmFileNamesIndex++;
		}
		if(thmFiles!= null && thmFiles.length > 0) {
			int filecount = thmFiles.length;

			for(int a=0;a<filecount;a++)
			{
				
				File openThmName = thmFiles[a];
				try
				{
					
					name = openThmName.getName();//thm name
					lastIndex = name.lastIndexOf( "-" );
					if(lastIndex == -1)
						continue;
					String fileName = name.substring( 0, lastIndex );
					int fileLengthTmp = fileName.length();
					
					
					// A name-length check rejects most candidates before the string comparison.
					if(fileLength != fileLengthTmp)
						continue;
					
					if(nameNoEnd.equals(fileName))
					{
	
						// The sample size is the smallest power of two above the square root of
						// size/20000, capped at 32. For example, 180000 bytes gives sqrt(9) = 3,
						// and Factor goes 1, 2, 4, so the file is decoded at 1/4 size. 20001 bytes
						// gives 2. Files of 20000 bytes or less are decoded at full size.
						int scaleFactor = 1;

						long destSize_int = openThmName.length();

						if (destSize_int > 20000)
						{
							double destSize = destSize_int;
							scaleFactor = (int)Math.sqrt(destSize/20000);

							int Factor = 1;
							while (Factor <= scaleFactor && Factor < 32)
							{
								Factor *=2;
							}
							scaleFactor = Factor;
						}
							
			
						BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
						// ARGB_4444 uses half the memory of ARGB_8888 per pixel.
						bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
						bmpFactoryOptions.inSampleSize = scaleFactor;
					       
						Bitmap bm = BitmapFactory.decodeFile(openThmName.getPath(), bmpFactoryOptions);
						if (bm != null )
						{			
						    return bm;	
						}
						// A failed decode returns the default at once, without trying later
						// matching files.
						return def_bm;
					
					}
					

				}
				catch (Exception e)
				{
		

				}
			}
		}
		
		
		return  def_bm;
	}
	
	
	/**
	 * Appends rows (page-1)*100 up to min(page*100, total)-1. For example, page 3 of 250 rows adds
	 * rows 200 to 249. It never clears the instance vectors, so calling it again appends another
	 * page after the current one.
	 */
	public void loadFolderPage()
	{

		int getFileStartCount = (MainActivity.playBackFolderShowPage -1)*100;
		int getFileEndCount = getFileStartCount + 100;
		int tmpFileListSize = mFolderImgName.size();
		
		if(getFileEndCount > tmpFileListSize) {
			getFileEndCount = tmpFileListSize;
		}
		
		for(int a=getFileStartCount;a<getFileEndCount;a++)
		{
			  		
			mImage.add( getFolderThm(mFolderFilePath.elementAt( a )) );//img saved
			mImgName.add( mFolderImgName.elementAt( a ) );

			mFileSize.add( mFolderFileSize.elementAt( a ) );
			mImgChosen.add( mFolderImgChosen.elementAt( a ) );
			mImgTxtChosen.add( mFolderImgTxtChosen.elementAt( a ) );

			mIsVideo.add( mFolderIsVideo.elementAt( a ) );
			canSelectNum++;
		}

	}
	
	
	/**
	 * Writes the cell's image as a JPEG at quality 100 to .saveFolder/<name>-181015.thm in this
	 * device's SSID folder, replacing any file of that name. Because getFolderThm matches on the
	 * part before the last "-", this file becomes the thumbnail for that name. mImage must hold a
	 * bitmap at position, because only file and I/O errors are caught.
	 */
	public void saveThmToFolder(int position )
	{
		String SavefolderFullPath;
	
	
		//set file path
		String imgName = mImgName.elementAt(position);
		SavefolderFullPath = sdPath.getAbsolutePath() + "/DCIM/US360_Viewer/"+mSSID;
		
		String  fileName = imgName + "-181015.thm";
	
		File folder = new File(SavefolderFullPath + "/" + ".saveFolder");
		
		if ((!folder.exists() && !folder.isDirectory())) {
			// make the folder if it does not exist
		    Log.d( "playFile","folder not exist:" + folder.getPath());
			folder.mkdirs();
		}
		
		File []listfiles = folder.listFiles();
		if(listfiles != null && listfiles.length > 0)
		{
			for(File f1:listfiles) {
				String tmpName = f1.getName();
				if(tmpName.equals(fileName))
				{
					f1.delete();
					break;
				}
			}	
		}
		
		File trgFile = new File(folder.getPath(),fileName);
		try {
			if(! trgFile.exists())
			{
			//create file
				trgFile.createNewFile();
				
			}
			//get file output stream
			FileOutputStream fos = new FileOutputStream(trgFile);
			//compress file
			mImage.elementAt(position).compress( Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d( "playFile","error1:"+e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d( "playFile","error2:"+e);
		}


	}
	/**
	 * Holds the label and image views of one inflated cell, stored as the cell's tag.
	 */
	class ViewHolder
	{
	    TextView filename;
	    ImageView img;

	}
	
	
	/**
	 * True when fullName exists in this device's SSID folder on internal storage. fullName is used
	 * exactly as given, extension included.
	 */
	boolean checkCameraDataExist(String fullName)
	{
		boolean tmpExist = false;
		
		File trgFile = new File(sdPath.getAbsolutePath() + "/DCIM/US360_Viewer/" + mSSID + "/" + fullName );
		if(trgFile.exists())
			tmpExist = true;
		
		Log.d( "playFile","chacjk file :" + fullName + ", " + tmpExist+". path:" + (sdPath.getAbsolutePath() + "/DCIM/US360_Viewer/" + mSSID + "/" + fullName));
		
		return tmpExist;
	}
	
	/**
	 * Returns the first top-level entry, in any SSID folder on either storage, whose name equals
	 * name exactly. Internal storage comes first. Returns null when there is no match.
	 */
	File getTrgFile(String name)
	{

		File [] fileArray = getFileNames(us360ReltPath);
		if(fileArray == null || fileArray.length <= 0) {
			Log.d("test", "getTrgFile File: " + name + " no exist" );
			return null;
		}

		
		List<File> files = new ArrayList<File>();
		for (File ssidFile : fileArray) {
			if(US360Util.checkSSIDFormat(ssidFile.getName())) {
				File[] dataFiles = ssidFile.listFiles();
				if(dataFiles != null && dataFiles.length > 0) {
					for (File dataFile : dataFiles) {
						files.add(dataFile);
					} 
				}
			}
		}
		
		if(files.size() == 0) {
			return null;
		}
		
		
		for(File testFiles:files) {
			if(testFiles.getName().equals(name))
				{
				Log.d("test", "getTrgFile Find: " + testFiles.getName() );
				return testFiles;
				}
		}

		Log.d("test", "getTrgFile File: " + name + " no exist" );
		return null;
	}
	
	/**
	 * Reads a point file from this device's SSID folder. Header lines are read up to the one
	 * containing "DATA ", with WIDTH and HEIGHT taken from them and 512 by 256 as the defaults. It
	 * then reads width*height 8-byte records and asks native code for an OBJ (type 0) or PCD (any
	 * other type). A missing file is only logged.
	 */
	void readl63data(String thmStr, int type) {
		
		final String path = sdPath.getAbsolutePath()+ "/DCIM/US360_Viewer" + "/" + mSSID;
		File l63 = new File(path + "/" + thmStr);
		
		if(l63.exists())
		{
			Log.d("test", "get file i63 : " + l63.getPath() );
			
			try (FileInputStream is = new FileInputStream(l63.getAbsolutePath())) {

				byte[] buf = new byte[1024];  
			    
				boolean r;
				boolean eof;
				int bytes ;
				int readByte;
				String line;
				int width = 512, height = 256;
				// header lines end with '\n'; the last one contains "DATA "
				do {
					bytes = 0;
					r = false;
					eof = false;
					// The header is read one byte at a time, so the stream stops just after the
					// newline of the "DATA " line, where isPointCountValid and the body read
					// expect it.
					while (true) {
						readByte = is.read();
						if (readByte == -1) {
							eof = true;
							break;
						}
						// A header line longer than 1024 bytes is cut there, and the rest of it is
						// read as the next line.
						if (bytes >= 1024) {
							r = true;
							break;
						}
						if (readByte == 0x0a) {
							buf[bytes] = 0;
							break;
						}
						buf[bytes++] = (byte)readByte;
					}
				    if(r) {
				    	Log.d("test", "get file readError : " + thmStr );
				    }
				    line = (new String(buf, 0, bytes)).trim();
				    
				    Log.d("test", "get file readLine: " + line );
				    
				    // The value is the second space-separated token, so "WIDTH 1024" gives 1024. A
				    // value that is not a number throws, and the outer catch ends the read.
				    if(line.contains("WIDTH"))  {
				    	width = Integer.valueOf(line.split(" ")[1]);
				    	Log.d("test", "get file readW: " + width );
				    }
				    
				    if(line.contains("HEIGHT"))  {
				    	height = Integer.valueOf(line.split(" ")[1]);
				    	Log.d("test", "get file readH: " + height );
				    }
				} while(!line.contains("DATA ") && !eof);
				
				// Without a "DATA " line, or when the body is too short for width*height points,
				// nothing is read or written.
				if(!line.contains("DATA ") || !isPointCountValid(width, height, is)) {
					return;
				}
				
				int []data = new int[width*height],color = new int[width*height] ;
				int a,b;
				byte[] bufTmp1 = new byte[1024];
				boolean full = false;
				int run;
				int tmpcount = 0;
				int col = 0;
				// each point is two little-endian ints
				while(!full) {
					run = is.read(bufTmp1);
					// The loop ends on a read of fewer than 8 bytes. Each full read yields run/8
					// records.
					if(run < 8) {
						break;
					}
					run /=8;
					for(int d1 = 0; d1< run;d1++)
					{
						// The loop stops once width columns of height points have been filled.
						if(tmpcount >= width) {
							full = true;
							break;
						}
						a = (bufTmp1[d1*8] & 0xff)|((bufTmp1[(d1*8)+1] & 0xff)<<8)|((bufTmp1[(d1*8)+2] & 0xff)<<16)|((bufTmp1[(d1*8)+3] & 0xff)<<24);
						b = (bufTmp1[(d1*8)+4] & 0xff)|((bufTmp1[(d1*8)+5] & 0xff)<<8)|((bufTmp1[(d1*8)+6] & 0xff)<<16)|((bufTmp1[(d1*8)+7] & 0xff)<<24);
						// Points fill one column of height values at a time. With height 256, the
						// third point of the second column lands at 1*256+2 = 258.
						data[(tmpcount*height) + col] = a;
						color[(tmpcount*height) + col] = b;

						if((tmpcount%100) == 0 && (col%201) == 0)
							Log.d("test", "Lidar get file read  : " + data[(tmpcount*height) + col]  + " / " + color[(tmpcount*height) + col] );
						col++;
						if(col>=height) {
							col = 0;
							tmpcount++;
						}
					}
				}
				
				Log.d("test", "get file readEnd :" + tmpcount + "/" + col + " , " + full);
				
				// Removes every "M" and the ".l63" suffix, so "M0001.l63" becomes "0001".
				String fileName = thmStr.replace("M", "").replace(".l63", "");
				
				callTestBack(path, fileName);
				
				// type 0 asks for an OBJ model and any other value asks for a PCD model.
				if(type == 0)
				 	createOBJFile(data,color,width, height);
			    else
			    	createPCDFile(data,color,width, height);
				
				// Set only after the native call returns. Any early return or exception leaves
				// getDataState as it was.
				MainActivity.getDataState = 2;
		        
				
		   }catch (FileNotFoundException e) {
			e.printStackTrace();
		   }catch (Exception e) {
			   e.printStackTrace();
		   }
			
			
		}else {	
			Log.d("test", "get file not find: " + l63.getAbsolutePath() );
		}
	}
	
	
	
	
	/**
	 * Guards the allocation of the two int arrays of width*height. The product is taken in long so
	 * that a header with WIDTH 70000 and HEIGHT 70000 cannot wrap an int. The default 512 x 256 =
	 * 131072 points needs at least 1048576 bytes after the header, where the stream stands.
	 */
	private static boolean isPointCountValid(int width, int height, FileInputStream in) throws IOException {
		// each point takes 8 bytes, so the data after the header must hold them all
		long dataLength = in.getChannel().size() - in.getChannel().position();
		return width > 0 && height > 0 && (long)width * height <= dataLength / 8;
	}
	
	/**
	 * Parses and writes exactly as readl63data(thmStr, type) does, but it takes the storage root
	 * from Environment at call time instead of from the sdPath field.
	 */
	void readl63data(String head, String thmStr, int type) {
		
		// This local variable hides the sdPath field for the rest of the method.
		File sdPath = Environment.getExternalStorageDirectory();
		final String path = sdPath.getAbsolutePath()+ "/DCIM/US360_Viewer" + "/" + mSSID;
		File l63 = new File(path + "/" + thmStr);
		
		if(l63.exists())
		{
			Log.d("test", "get file i63 : " + l63.getPath() );
			
			try (FileInputStream is = new FileInputStream(l63.getAbsolutePath())) {

				byte[] buf = new byte[1024];  
			    
				boolean r;
				boolean eof;
				int bytes ;
				int readByte;
				String line;
				int width = 512, height = 256;
				// header lines end with '\n'; the last one contains "DATA "
				do {
					bytes = 0;
					r = false;
					eof = false;
					// Same byte-at-a-time header read, so the stream is positioned at the start of
					// the binary body.
					while (true) {
						readByte = is.read();
						if (readByte == -1) {
							eof = true;
							break;
						}
						if (bytes >= 1024) {
							r = true;
							break;
						}
						if (readByte == 0x0a) {
							buf[bytes] = 0;
							break;
						}
						buf[bytes++] = (byte)readByte;
					}
				    if(r) {
				    	Log.d("test", "get file readError : " + thmStr );
				    }
				    line = (new String(buf, 0, bytes)).trim();
				    
				    Log.d("test", "get file readLine: " + line );
				    
				    if(line.contains("WIDTH"))  {
				    	width = Integer.valueOf(line.split(" ")[1]);
				    	Log.d("test", "get file readW: " + width );
				    }
				    
				    if(line.contains("HEIGHT"))  {
				    	height = Integer.valueOf(line.split(" ")[1]);
				    	Log.d("test", "get file readH: " + height );
				    }
				} while(!line.contains("DATA ") && !eof);
				
				// Same guard as above, applied before the two width*height arrays are allocated.
				if(!line.contains("DATA ") || !isPointCountValid(width, height, is)) {
					return;
				}
				
				int []data = new int[width*height],color = new int[width*height] ;
				int a,b;
				byte[] bufTmp1 = new byte[1024];
				boolean full = false;
				int run;
				int tmpcount = 0;
				int col = 0;
				// each point is two little-endian ints
				while(!full) {
					run = is.read(bufTmp1);
					if(run < 8) {
						break;
					}
					run /=8;
					for(int d1 = 0; d1< run;d1++)
					{
						// Filling stops after width columns, even if the file holds more data.
						if(tmpcount >= width) {
							full = true;
							break;
						}
						a = (bufTmp1[d1*8] & 0xff)|((bufTmp1[(d1*8)+1] & 0xff)<<8)|((bufTmp1[(d1*8)+2] & 0xff)<<16)|((bufTmp1[(d1*8)+3] & 0xff)<<24);
						b = (bufTmp1[(d1*8)+4] & 0xff)|((bufTmp1[(d1*8)+5] & 0xff)<<8)|((bufTmp1[(d1*8)+6] & 0xff)<<16)|((bufTmp1[(d1*8)+7] & 0xff)<<24);
						data[(tmpcount*height) + col] = a;
						color[(tmpcount*height) + col] = b;

						if((tmpcount%100) == 0 && (col%201) == 0)
							Log.d("test", "Lidar get file read  : " + data[(tmpcount*height) + col]  + " / " + color[(tmpcount*height) + col] );
						col++;
						if(col>=height) {
							col = 0;
							tmpcount++;
						}
					}
				}
				
				Log.d("test", "get file readEnd :" + tmpcount + "/" + col + " , " + full);
				
				// The output name drops every "M" and the ".l63" suffix, as in the other overload.
				String fileName = thmStr.replace("M", "").replace(".l63", "");
				
				callTestBack(path, fileName);
				
				if(type == 0)
				 	createOBJFile(data,color,width, height);
			    else
			    	createPCDFile(data,color,width, height);
				
				// Reached only after a complete header, a valid size and a finished native call.
				MainActivity.getDataState = 2;
		        
				
		   }catch (FileNotFoundException e) {
			e.printStackTrace();
		   }catch (Exception e) {
			   e.printStackTrace();
		   }
			
			
		}else {	
			Log.d("test", "get file not find: " + l63.getAbsolutePath() );
		}
	}
	

	
}
