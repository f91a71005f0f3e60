/*
 * Holds a list row's name, checked flag and two optional bitmaps, and orders rows by name for
 * sorting.
 */
package com.ixvotra;

import android.graphics.Bitmap;

public class ChBoxListOption implements Comparable<ChBoxListOption>{
	private String name;
	private boolean checked; 
	private Bitmap icon = null;
	private Bitmap icon2 = null;
	
	public ChBoxListOption(String n,boolean ch, Bitmap ic, Bitmap ic2){
		name=n;
		checked=ch;
		icon=ic;
		icon2=ic2;
	}
	public String getName(){
		return name;
	}
	public boolean isChecked(){
		return checked;
	}
	public Bitmap getIcon(){
		return icon;
	}
	public Bitmap getIcon2(){
		return icon2;
	}
	public void setName(String n){
		name=n;
	}
	public void setChecked(boolean ch){
		checked=ch;
	}
	public void setIcon(Bitmap ic){
		icon=ic;
	}
	public void setIcon2(Bitmap ic2){
		icon2=ic2;
	}
	/**
	 * Compares names case-insensitively, so "apple" sorts before "Banana". A null name on this
	 * side throws IllegalArgumentException.
	 */
	public int compareTo(ChBoxListOption o) {
	if(this.name != null)
		return this.name.toLowerCase().compareTo(o.getName().toLowerCase()); 
	else 
		throw new IllegalArgumentException();
	}
	
}
