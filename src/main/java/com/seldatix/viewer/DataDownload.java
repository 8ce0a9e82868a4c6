/*
 * Stores received byte chunks as media files under DCIM/US360_Viewer on external storage, opens
 * saved files for reading, and writes or removes the bottom image at paths held by MainActivity.
 * The write methods strip .OSC from the caller's folder and create missing directories. They also
 * use isInside to check that each target stays under US360_Viewer. They return 0 on success and 1
 * on any failure, including an unknown name prefix or removed storage.
 */
package com.seldatix.viewer;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataDownload {


	int Version=160107;
	
	public int writeFile(String folder, String name, byte[] stream, int size)
	{
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)){
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM");
			if (!dir.exists()){ //判断文件夹是否已经存在
				dir.mkdirs(); 
			}
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/US360_Viewer");
			if (!dir.exists()){ //判断文件夹是否已经存在
				dir.mkdirs(); 
			}
			File base = dir;
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/US360_Viewer/"+folder.replace(".OSC", ""));
			if(!isInside(base, dir))
				return 1;
			if (!dir.exists()){ //判断文件夹是否已经存在
				dir.mkdirs(); 
			}

			File file=null;
			FileOutputStream fos=null;

			// The first letter of name picks the extension and folder; an empty name throws here.
			String type=name.substring(0,1);
			String exts="";
			if("P".equals(type)) {
				exts=".jpg";
				if(!isInside(base, new File(dir, name+exts)))
					return 1;

				try {
					file=new File(dir.getPath()+"/"+name+exts);
					// Append mode, so repeated calls with the same name add each chunk to the end
					// of one file.
					fos=new FileOutputStream(dir.getPath()+"/"+name+exts,true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return 1;
				}
			}else if("V".equals(type)){
				exts=".mp4";
				if(!isInside(base, new File(dir, name+exts)))
					return 1;

				try {
					file=new File(dir.getPath()+"/"+name+exts);
					fos=new FileOutputStream(dir.getPath()+"/"+name+exts,true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return 1;
				}
			}else if("H".equals(type) || "R".equals(type)){
				exts=".jpg";
				// H and R files go into a subfolder named after all but the last three characters,
				// e.g. H12345 goes to H12/H12345.jpg. Names shorter than three characters throw.
				int folderLength=name.length()-3;
				String path="/"+name.substring(0,folderLength);

				dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/US360_Viewer/"+folder.replace(".OSC", "")+""+path);
				if(!isInside(base, dir) || !isInside(base, new File(dir, name+exts)))
					return 1;
				if (!dir.exists()){ //判断文件夹是否已经存在
					dir.mkdirs(); 
				}

				try {
					file=new File(dir.getPath()+"/"+name+exts);
					fos=new FileOutputStream(dir.getPath()+"/"+name+exts,true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return 1;
				}
			}else if("T".equals(type)){
				exts=".jpg";
				// T files drop the last five characters instead, e.g. T1234567 goes to
				// T12/T1234567.jpg.
				int folderLength=name.length()-5;
				String path="/"+name.substring(0,folderLength);

				dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/US360_Viewer/"+folder.replace(".OSC", "")+""+path);
				if(!isInside(base, dir) || !isInside(base, new File(dir, name+exts)))
					return 1;
				if (!dir.exists()){ //判断文件夹是否已经存在
					dir.mkdirs();	
				}

				try {
					file=new File(dir.getPath()+"/"+name+exts);
					fos=new FileOutputStream(dir.getPath()+"/"+name+exts,true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return 1;
				}
			}else{
				return 1;
			}

			try {
				fos.write(stream, 0, size);
				fos.close();
				// Each written chunk triggers a media scan of the file through
				// Player.context_MainActivity.
				new SingleMediaScanner(Player.context_MainActivity, file);
			} catch (IOException e) {
				e.printStackTrace();
				return 1;
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			return 1;
		}
		return 0;
	}

	/**
	 * Unlike the write methods, folder is a full directory path here. Returns null for a name not
	 * starting with P or V, or when the file cannot be opened.
	 */
	public FileInputStream loadFile(String folder, String name) 
	{
		FileInputStream fin=null;
		
		File file=null;
		String type=name.substring(0,1);
		if("P".equals(type)) {
			file=new File(folder+"/"+name+".jpg");
		}else if("V".equals(type)){
			file=new File(folder+"/"+name+".mp4");
		}else
			return null;
		
		try {
			fin=new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return fin;
	}

	public FileInputStream loadBottomFile(String folder, String name) 
	{
		FileInputStream fin=null;

		File file=new File(folder+"/"+name+".jpg");


		try {
			fin=new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return fin;
	}

	/**
	 * Writes name-num.thm into the folder's .Temp subdirectory, replacing any earlier file, e.g.
	 * name P001 with num 3 gives .Temp/P001-3.thm.
	 */
	public int writeTempFile(String folder, String name, int num, byte[] stream, int size){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)){

			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM");
			if (!dir.exists()){ //判断文件夹是否已经存在
				dir.mkdirs();
			}
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/US360_Viewer");
			if (!dir.exists()){ //判断文件夹是否已经存在
				dir.mkdirs();
			}
			File base = dir;
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/US360_Viewer/"+folder.replace(".OSC", ""));
			if(!isInside(base, dir))
				return 1;
			if (!dir.exists()){ //判断文件夹是否已经存在
				dir.mkdirs();
			}
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/US360_Viewer/"+folder.replace(".OSC", "")+"/.Temp");
			if (!dir.exists()){ //判断文件夹是否已经存在
				dir.mkdirs(); 
			}

			String exts=".thm";
			if(!isInside(base, new File(dir, name+"-"+num+exts)))
				return 1;
			
			try (FileOutputStream fos=new FileOutputStream(dir.getPath()+"/"+name+"-"+num+exts,false)) {
				fos.write(stream, 0, size);
			} catch (IOException e) {
				e.printStackTrace();
				return 1;
			}
		}else{
			return 1;
		}
		return 0;		
	}

	public int writeBottomFile(int type, byte[] stream, int size)
	{
		// type 0 writes to MainActivity.bottomDefault and any other value to
		// MainActivity.bottomDir, overwriting the file.
		try (FileOutputStream fos=new FileOutputStream(type == 0 ? MainActivity.bottomDefault : MainActivity.bottomDir,false)) {
			fos.write(stream, 0, size);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}

		return 0;
	}
	
	public void deleteBottomFile()
	{
		// Only the bottomDir file is removed; bottomDefault is left in place.
		File f=new File(MainActivity.bottomDir);
		
		if(f.exists())
			f.delete();
	}

	private static boolean isInside(File base, File target)
	{
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Canonical paths resolve .. segments and links before the comparison. Appending the
			// separator keeps a sibling such as US360_ViewerX from matching base US360_Viewer. A
			// path that cannot be resolved counts as outside.
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
