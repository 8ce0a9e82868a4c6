/*
 * Mutable holder for one view setting, made of zoom, horizontal and vertical values plus two
 * integer timings, with a getter and setter for each.
 */
package com.seldatix.viewer;

public class RemoteObject {
	/**
	 * Fields are package-private, so code in the same package can read them without the accessors.
	 */
	float horizontal;
	float vertical;
	float zoom;
	int run_time;
	int space_time;
	
	/**
	 * Zoom comes first in the arguments, ahead of horizontal and vertical.
	 */
	public RemoteObject(float zoom, float hori, float vert, int run_time, int space_time){
		horizontal = hori;
		vertical = vert;
		this.zoom = zoom;
		this.run_time = run_time;
		this.space_time = space_time;
	}
	
	public void setHori(float hori){
		horizontal = hori;
	}
	
	public float getHori(){
		return horizontal;
	}
	
	public void setVert(float vert){
		vertical = vert;
	}
	
	public float getVert(){
		return vertical;
	}
	
	public void setZoom(float zoom){
		this.zoom = zoom;
	}
	
	public float getZoom(){
		return zoom;
	}
	public void setRunTime(int run_time){
		this.run_time = run_time;
	}

	public int getRunTime(){
		return run_time;
	}
	public void setSpaceTime(int space_time){
		this.space_time = space_time;
	}

	public int getSpaceTime(){
		return space_time;
	}
}
