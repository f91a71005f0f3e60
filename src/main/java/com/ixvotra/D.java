/*
 * Static debug logging helpers. The showlog overloads write each value to logcat at debug level,
 * passing the value as the tag and a fixed word or index as the message. The appendlog overloads
 * format each value as "value --> name" and pass it to appendSystemLog, which appends it with a
 * time stamp to a text file named after the current day. Single strings are first split into
 * pieces, while collections and cursors produce one entry per element or row.
 */
package com.ixvotra;

import android.database.Cursor;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class D {
	
	/**
	 * Logs method names from the current thread's stack, one entry per frame, with a running
	 * counter as the message. A stack longer than nine frames logs indices 8 down to 2, seven
	 * entries in all; a shorter stack logs every frame from last to first.
	 */
	public static void showlog(){
		StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		int count = 0;
		if(ste.length > 9) {
			for(int i = 8; i > 1; i--) {
				Log.d(ste[i].getMethodName(),count+" infor_trace");
				count++;
			}
		} else {
			for(int i = ste.length; i > 0; i--) {
				Log.d(ste[i-1].getMethodName(),count+" infor_trace");
				count++;
			}
		}
	}
	public static void showlog(String info){
		String infor[];
		// A string containing newlines is split into lines. Otherwise, a string longer than 30
		// characters is split at commas, so a 35-character list of five comma-separated names
		// gives five entries.
		if (info.contains("\n")){
			infor = info.split("\n");
		} else if (info.length()>30){
			infor = info.split(",");
		} else {
			infor = new String[1];
			infor[0]=info;
		}
		for (int i = 0; i < infor.length; i++) {
				Log.d(infor[i],"informacija");
		}
	}
	public static void showlog(int info){
		Log.d(Integer.toString(info),"informacija");
		
	}
	public static void showlog(long info){
		Log.d(Long.toString(info),"informacija");
		
	}
	public static void showlog(String[] info){
		for (int i = 0; i < info.length; i++) {
			Log.d(info[i],"informacija "+i);
		}
	}
	public static void showlog(int[] info){
		for (int i = 0; i < info.length; i++) {
			Log.d(Integer.toString(info[i]),"informacija");
		}
	}
	public static void showlog(boolean info){
		Log.d(Boolean.toString(info),"informacija");
		
	}	
	public static void showlog(Cursor mCursor, String sColumnName){
		// Walks every row starting from the first; an empty cursor logs nothing.
		if (mCursor.moveToFirst()) {
	          do {
	        	  Log.d(mCursor.getString(mCursor.getColumnIndex(sColumnName)), "informacija");
	          } while (mCursor.moveToNext());
		}
	}
	public static void showlog(List<String> data){
		for (int i=0;i<data.size();i++){
			Log.d(data.get(i), "informacija");
		}
	}
	public static void showlog(ArrayList<String> data){
		for (int i=0;i<data.size();i++){
			Log.d(data.get(i), "informacija");			
		}
	}
	public static void showlog(float data){
		Log.d(Float.toString(data),"informacija");
	}
	public static void showlog(Set<String> data){
		// Entries follow the set's iteration order.
		String mydata[]=(String[]) data.toArray(new String[data.size()]);
		for (int i=0;i<mydata.length;i++){
			Log.d(mydata[i], "informacija");
		}
	}
	public static void appendlog(){
		showlog("appendlog");
	}	
	public static void appendlog(String info, String name){
		String infor[];
		if (info.contains("\n")){
			infor = info.split("\n");
		} else if (info.length()>30){
			// Unlike showlog, long strings here are split at semicolons, not commas.
			infor = info.split(";");
		} else {
			infor = new String[1];
			infor[0]=info;
		}
		for (int i = 0; i < infor.length; i++) {
			appendSystemLog(infor[i]+" --> "+name);
		}
	}
	public static void appendlog(int info, String name){
		appendSystemLog(Integer.toString(info)+" --> "+name);
	}
	public static void appendlog(long info, String name){
		appendSystemLog(Long.toString(info)+" --> "+name);		
	}
	public static void appendlog(String[] info, String name){
		for (int i = 0; i < info.length; i++) {
			appendSystemLog(info[i]+" --> "+name);
		}
	}
	public static void appendlog(int[] info, String name){
		for (int i = 0; i < info.length; i++) {
			appendSystemLog(Integer.toString(info[i])+" --> "+name);
		}
	}
	public static void appendlog(boolean info, String name){
		appendSystemLog(Boolean.toString(info)+" --> "+name);		
	}
	public static void appendlog(Cursor mCursor, String sColumnName, String name){
		if (mCursor.moveToFirst()) {
	          do {
	        	  appendSystemLog(mCursor.getString(mCursor.getColumnIndex(sColumnName))+" --> "+name);
	          } while (mCursor.moveToNext());
		}
	}
	public static void appendlog(List<String> data, String name){
		for (int i=0;i<data.size();i++){
			appendSystemLog(data.get(i)+" --> "+name);
		}
	}
	public static void appendlog(ArrayList<String> data, String name){
		for (int i=0;i<data.size();i++){
			appendSystemLog(data.get(i)+" --> "+name);			
		}
	}
	public static void appendlog(float data, String name){
		appendSystemLog(Float.toString(data)+" --> "+name);
	}
	public static void appendlog(Set<String> data, String name){
		String mydata[]=(String[]) data.toArray(new String[data.size()]);
		for (int i=0;i<mydata.length;i++){
			appendSystemLog(mydata[i]+" --> "+name);
		}
	}	
	
	/**
	 * Appends one line to the day's file under the top directory's system/error_logs folder. Each
	 * call opens, writes and closes the file, and any exception is printed and not rethrown, so
	 * logging does not fail the caller.
	 */
	private static void appendSystemLog(String line) {	
		
		 Calendar calendar = Calendar.getInstance();	    
		 calendar.setTimeInMillis(System.currentTimeMillis());
		 // A single timestamp feeds both the file name and the time stamp, so a line written
		 // around midnight lands in the file that matches its own time.
		 long lTimestamp = calendar.getTimeInMillis();
		 Date todayDate = new Date(lTimestamp);
		 SimpleDateFormat sdfTodayDate = new SimpleDateFormat("MMMdd", Locale.getDefault());
		 SimpleDateFormat sdfCurrentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		 // The file name holds the locale's short month name and two-digit day. Periods, which
		 // some locales put in month abbreviations, become underscores.
		 String filename="err_log_"+sdfTodayDate.format(todayDate).replace(".", "_")+".txt";
		try {

	
			String file_path=workWithFiles.getTopDir(false).concat(File.separator).concat("system").concat(File.separator).concat("error_logs").concat(File.separator).concat(filename);
			File log_file = new File(file_path);

			try {
		        if (!log_file.exists()) {
		          log_file.createNewFile();
		        }
		        // Append mode keeps the earlier lines. Each line ends with the HH:mm:ss time in
		        // parentheses and a newline, so "7 --> count" is written as "7 --> count(" plus
		        // the time plus ")".
		        FileWriter fw = new FileWriter(log_file,true);
		        BufferedWriter out =new BufferedWriter(fw);
		        out.write(line.concat("(" + sdfCurrentTime.format(todayDate) + ")\n"));
		        out.flush();
		        out.close();
			} catch (Exception e) {
		        e.printStackTrace();
		    }

		} catch (Exception e) {
			e.printStackTrace();    	
		}
		
	}	
}
