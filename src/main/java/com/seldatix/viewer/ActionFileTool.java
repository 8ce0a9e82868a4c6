/*
 * Keeps an in-memory list of RemoteObject steps and moves it to and from comma-separated text
 * files. saveDataFile writes fileData out and readDataFile replaces it from a file; both take full
 * paths. getFileList fills fileList with the base names of parsable .txt files in dirPath.
 * renameFile indexes into that list, so it needs a prior getFileList call. getNewFileName proposes
 * an unused scheduleNNN name, and the other results come back as int codes where 1 means success.
 */
package com.seldatix.viewer;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActionFileTool {

	static final String tag = "ActionFileTool";
	
    /**
     * Set by the constructor; getFileList, renameFile and getNewFileName resolve names against it,
     * while save, read and delete take full paths.
     */
    public String dirPath = "";
    public List<RemoteObject> fileData=new ArrayList<RemoteObject>();
    public List<String> fileList=new ArrayList<String>();
	
	public ActionFileTool()
	{
		dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/Action";
	}

	public void addData(float zoom, float hori, float vert, int runtime, int spacetime)
	{
		fileData.add(new RemoteObject(zoom, hori, vert, runtime, spacetime));
	}

	public void removeData(int i)
	{
		fileData.remove(i);
	}

	public void clearData()
	{
		fileData.clear();
	}

	public RemoteObject getDataValue(int i)
	{
		// Returns null when i is at or past the end; a negative i still passes this test, and get
		// then throws.
		if(fileData.size() > i)
			return fileData.get(i);
		else
			return null;
	}

	/**
	 * Overwrites the file with one line per fileData entry; returns 1 on success, -1 if the file
	 * cannot be created, -2 on a write error.
	 */
	public int saveDataFile(String filePath)
	{
		File f=new File(filePath);
		if(f.exists()==false){
			try{f.createNewFile();
				Log.d(tag,"createNewFile = "+filePath);}
			catch(IOException ie){return -1;}
		}

		FileWriter fw;
		try {
			fw = new FileWriter(filePath,false);
			BufferedWriter bw=new BufferedWriter(fw);
			for(int i=0;i<fileData.size();i++){
				RemoteObject value=fileData.get(i);
				// Floats are stored times 100 and rounded, e.g. zoom 1.234 is written as 123 and
				// reads back as 1.23; -0.456 becomes -46.
				bw.write(Math.round(value.getZoom()*100)+","+Math.round(value.getHori()*100)+","+Math.round(value.getVert()*100)+","+value.getRunTime()+","+value.getSpaceTime()+"\r\n");
			}
			bw.close();
			fw.close();
			Log.d(tag,"saveFile = "+filePath);
			return 1;
		} catch (IOException e) {return -2;}	
	}

	public int readDataFile(String filePath)
	{
		File f=new File(filePath);
		if(f.exists()==false)
			return 0;
		// A missing file has already returned 0 with the list untouched; past this point a read
		// that fails with -2 leaves only the entries parsed before the bad line.
		fileData.clear();
		try(FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr))
		{
			String str = new String("");
			while((str = br.readLine()) != null)
			{
				String[] s=str.split(",");
				// Four-field lines carry no spacetime: runtime is multiplied by 10 and spacetime
				// set to 0, e.g. "150,20,-30,5" gives runtime 50. Lines with other field counts
				// are skipped, and a non-numeric field fails the read with -2.
				if(s.length==4){
					int zoom=Integer.valueOf(s[0]).intValue();
					int hori=Integer.valueOf(s[1]).intValue();
					int vert=Integer.valueOf(s[2]).intValue();
					int runtime=Integer.valueOf(s[3]).intValue();
					fileData.add(new RemoteObject(zoom/100.0f, hori/100.0f, vert/100.0f, runtime*10, 0));
				}

				if(s.length==5){
					int zoom=Integer.valueOf(s[0]).intValue();
					int hori=Integer.valueOf(s[1]).intValue();
					int vert=Integer.valueOf(s[2]).intValue();
					int runtime=Integer.valueOf(s[3]).intValue();
					int spacetime=Integer.valueOf(s[4]).intValue();
					fileData.add(new RemoteObject(zoom/100.0f, hori/100.0f, vert/100.0f, runtime, spacetime));
				}
			}

			return 1;
		}
		catch(FileNotFoundException e){return -1;}
		catch(IOException ie){return -2;}
		catch(NumberFormatException ne){return -2;}
	}

	public int deleteDataFile(String filePath)
	{
		File f=new File(filePath);
		if(f.exists())
			f.delete();
		// Returns 1 whether or not the file existed or the delete succeeded.
		return 1;
	}
	
	/**
	 * Parses like readDataFile but only logs the values. Returns 1 if the whole file was read, -1
	 * if it can't be opened, -2 on a read error or a non-numeric field.
	 */
	public int checkFile(String filePath)
	{
		try(FileReader fr = new FileReader(filePath);
			BufferedReader br=new BufferedReader(fr))
		{
			String str = new String("");
			while((str = br.readLine()) != null)
			{
				String[] s=str.split(",");
				if(s.length==4){
					int zoom=Integer.valueOf(s[0]).intValue();
					int hori=Integer.valueOf(s[1]).intValue();
					int vert=Integer.valueOf(s[2]).intValue();
					int runtime=Integer.valueOf(s[3]).intValue();
					Log.d("test","filePath data z/h/v/t: "+zoom+"/"+hori+"/"+vert+"/"+runtime);
				}

				if(s.length==5){
					int zoom=Integer.valueOf(s[0]).intValue();
					int hori=Integer.valueOf(s[1]).intValue();
					int vert=Integer.valueOf(s[2]).intValue();
					int runtime=Integer.valueOf(s[3]).intValue();
					int spacetime=Integer.valueOf(s[4]).intValue();
					Log.d("test","filePath data z/h/v/r_t/s_t: "+zoom+"/"+hori+"/"+vert+"/"+runtime+"/"+spacetime);
				}
			}

			return 1;
		}
		catch(FileNotFoundException e){return -1;}
		catch(IOException ie){return -2;}		
		catch(NumberFormatException ne){return -2;}
	}

	public int getFileList(String current)
	{
		int position=0;
		fileList.clear();
		File file = new File(dirPath);
		
		// A missing directory, or a plain file in its place, is replaced by a new directory and
		// reported as position 0 with an empty list.
		if (!file.exists() ){
			file.mkdirs();
			return 0;
		}
		if(!( file.isDirectory() )){
			file.delete();
			file.mkdirs();
			return 0;
		}
		File [] files = file.listFiles();
		for(int i=0; i<files.length; i++){
			file = files[i];
			String name=file.getName();
			
			// Any name containing .txt is taken, but only files that checkFile reads fully are
			// listed.
			if(name.indexOf(".txt")!=-1){
				
				if(checkFile(file.getPath())!=1)
					continue;
				
				// Drops the last four characters. The returned position is the index of the last
				// entry whose trimmed name equals current, or 0 if none does.
				String tmp=name.substring(0,name.length()-".txt".length());
				if(tmp.trim().equals(current))
					position=fileList.size();
				fileList.add(tmp);
			}
		}
		
		return position;
	}

	public int renameFile(int index, String newName) 
	{
		// index must be valid for fileList. Returns -1 if the old file is missing or the rename
		// fails, and -2 if the new name is taken.
		File oldFile=new File(dirPath+"/"+fileList.get(index)+".txt");
		File newFile=new File(dirPath+"/"+newName+".txt");
		if(oldFile.exists()==false)
			return -1;
		if(newFile.exists())
			return -2;
		
		if(!oldFile.renameTo(newFile))
			return -1;
		fileList.set(index, newName);
		return 1;
	}
	
	public String getNewFileName()
	{
		String tmp="";
		File file = new File(dirPath);
		
		if (!file.exists() ){
			file.mkdirs();
		}
		
		File[] files = file.listFiles();
		// Tries schedule001 up to schedule998. A candidate counts as taken if it appears anywhere
		// in any file name, so schedule001 is skipped when schedule001_old exists. Returns null
		// when all are taken.
		for(int n=1;n<999;n++){
			tmp=String.format("schedule%03d", n);
			int find=0;
			for(int j=0; j<files.length; j++){
				String name=files[j].getName();
				if(name.indexOf(tmp)!=-1)
					find=1;
			}
			if(find==0)
				return tmp;
		}
		
		return null;
	}
}
