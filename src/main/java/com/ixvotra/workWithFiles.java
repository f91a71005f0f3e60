/*
 * Keeps a working folder of semicolon-separated name and time files and edits them in place, with
 * plain byte and text copies alongside. Each editing method reads the whole file into a list of
 * lines, changes the header or the matching rows, overwrites the file, then asks the Android media
 * scanner to index it. Rows start with a name column; in the header, a doubled ";;" marks an
 * inclusions column whose cells look like "&0" or "&1". Project types 5, 6 and 7 are mostly left
 * untouched, except in changeTimeForName, which fills session columns for them instead. Times are
 * written as text or, when saveAsInteger is set, as integers from
 * MainActivity.stringTimeToInteger.
 */
package com.ixvotra;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class workWithFiles {
	
	/**
	 * Returns the IxvoTra folder path, either under external storage or under a fixed MicroSD
	 * path. mkdir creates only the last level, so the parent must already exist.
	 */
	public static String getTopDir(boolean useMicroSD){
		String working_dir_string;
		if(!useMicroSD)
			working_dir_string = Environment.getExternalStorageDirectory().getPath() + File.separator + "IxvoTra";
		else
			working_dir_string = File.separator +"Removable"+File.separator+"MicroSD"+File.separator + "IxvoTra";
		File working_dir = new File(working_dir_string);
		// mkdir's result is not checked, so the path string is returned whether or not the folder
		// exists afterwards.
		if(!working_dir.exists())
			working_dir.mkdir();
		return working_dir_string;
	}
	 /**
	  * Returns File.delete's result, which is false when nothing was deleted.
	  */
	 public static boolean deleteFile(String filePath) {
	        
        File delFile = new File(filePath);
        return delFile.delete();
	 }
	 
	 /**
	  * Lowers the leading digit of the last path segment by one, renames the file to that path and
	  * returns the new path.
	  */
	 public static String renameFile(String from){
		String fileName = "";

		String[] fileNameSplitted = from.split("/");
		try{
			// Only the first character of the name is parsed, so "3_run.txt" becomes "2_run.txt"
			// and "12_run.txt" becomes "02_run.txt".
			int sortOrder = Integer.parseInt(fileNameSplitted[fileNameSplitted .length-1].substring(0,1));
			sortOrder--;
			
			fileNameSplitted[fileNameSplitted .length-1] = Integer.toString(sortOrder) +fileNameSplitted[fileNameSplitted .length-1].substring(1);
			for(int i=0;i<fileNameSplitted.length;i++){
				fileName += "/" +fileNameSplitted[i]; 
			}
			// Splitting "/a/b/3_run.txt" gives an empty first element, so the join builds
			// "//a/b/2_run.txt"; dropping one character restores "/a/b/2_run.txt".
			fileName = fileName.substring(1);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		// When the first character is not a digit, the exception is caught and fileName is still
		// empty, so the empty string is what gets returned.
		File fromFile = new File(from);
		File toFile = new File(fileName);
		fromFile.renameTo(toFile);
		return fileName;
	 }
	 
	 /**
	  * Copies raw bytes in 1024-byte chunks, and any I/O failure is passed to the caller.
	  */
	 public static  void copy(String src, String dst) 
			 throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		try {
		// read returns -1 at end of file, which ends the loop; the finally block closes both
		// streams even when a read or write throws.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}} finally{
			in.close();
			out.close();
		}
	 }
	 
	 /**
	  * Does the same byte copy as copy, but here the streams are closed only when the loop
	  * finishes without an exception.
	  */
	 public static void copyFile (String src, String dst ) throws IOException
	 {
	   File input  = new File(src);
	   File output = new File(dst);
	   if (!output.exists ())
	   {
	        output.createNewFile ();
	   }

	   InputStream in = new FileInputStream (input);
	   OutputStream out = new FileOutputStream (output);
	   byte[] buf = new byte[1024];
	   int len;
	   while ((len = in.read(buf)) > 0) {
	           out.write(buf, 0, len);
	   }
	   in.close();
	   out.close();
	}
	 
	 /**
	  * Copies a text file line by line. The target is overwritten, the media scanner is notified,
	  * and any failure shows a toast and returns false.
	  */
	 public static boolean copyTextFile(Context c,String from_path, String to_path){
		try {
			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader br = null;
			File f1 = new File(from_path);
		    FileReader fr = new FileReader(f1); 
		    br = new BufferedReader(fr); 
		    String line; 
		   
		    while ((line = br.readLine()) != null)
		    	lines.add(line);
	
		    fr.close(); 
		    br.close(); 

			File prj_file = new File(to_path);
			if (!prj_file.exists()) {
				prj_file.createNewFile();
			}
			
			FileWriter fw = new FileWriter(prj_file,false);
			BufferedWriter out = new BufferedWriter(fw);
			for(int i=0;i < lines.size();i++){
				// Every line is written back with "\n", so CRLF endings become LF and the last
				// line always ends with a newline.
				out.write(lines.get(i)+ "\n");				
			}
			out.flush();
			out.close();
			
			String[] paths = {to_path};
			// Registers the new file with the media scanner so it is indexed without waiting for a
			// rescan.
			MediaScannerConnection.scanFile(c, paths, null, null);
        }catch(Exception e) {
        	makeToast(c,"File not copied!");
        	return false;
    	}
		return true;
	}
	 
	 /**
	  * Builds a team list file from a project file: a "SESSIONS" header followed by one bare name
	  * per source row. With mind_inclusions, rows whose inclusion digit is anything other than 1
	  * are dropped.
	  */
	 public static boolean copyTeamNames(Context c,String from_path, String to_path, boolean mind_inclusions){
		try {
			boolean has_inclusions=false;
			int presence=0;

			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader br = null;
			File f1 = new File(from_path);
		    FileReader fr = new FileReader(f1); 
		    br = new BufferedReader(fr); 
		    String line; 

		    String sessions = "SESSIONS";
		    // The header is added here and every source line containing "SESSIONS" is skipped, so
		    // the output has exactly one header.
		    lines.add(sessions);
		   
		    while ((line = br.readLine()) != null){
		    	if(!line.contains("SESSIONS")){
		    		if(mind_inclusions && line.contains("&")){
		    			try{
		    				// Reads the single character after the first '&'; if that character is
		    				// not a digit, the row is treated as having no inclusion and is kept.
		    				presence = Integer.parseInt(line.substring(line.indexOf("&")+1, line.indexOf("&")+2));
		    				has_inclusions=true;
		    			} catch(Exception e){
		    				has_inclusions=false;
		    			}
		    		}
		    		// Everything from the first ';' is cut away, then any '?' and '&' are removed,
		    		// leaving only the name.
		    		if(line.contains(";"))
		    			line = line.substring(0, line.indexOf(";"));
		    		if(line.contains("?"))
		    			line = line.replace("?", "");
		    		if(line.contains("&"))
		    			line = line.replaceAll("&", "");	    	
		    		// For "Ann;&0;12" presence is 0 and nothing is added; for "Bob;&1;5" presence
		    		// is 1 and "Bob" is added.
		    		if(has_inclusions){
		    			if(1 == presence)
		    				lines.add(line);
		    			// Cleared after each use so a later row without '&' does not inherit this
		    			// row's presence check.
		    			has_inclusions = false;
		    		}else
		    			lines.add(line);
		    	}
		    }
	
		    fr.close(); 
		    br.close(); 

			File prj_file = new File(to_path);
			if (!prj_file.exists()) {
				prj_file.createNewFile();
			}
			
			FileWriter fw = new FileWriter(prj_file,false);
			BufferedWriter out = new BufferedWriter(fw);
			for(int i=0;i < lines.size();i++){
				out.write(lines.get(i)+ "\n");				
			}
			out.flush();
			out.close();
			
			String[] paths = {to_path};
			MediaScannerConnection.scanFile(c, paths, null, null);
        }catch(Exception e) {
        	makeToast(c,"Project team list not created!");
        	return false;
    	}
		return true;
	}
	 
	 /**
	  * Overwrites the target with a "SESSIONS" header and a single name, returning false after a
	  * toast on failure.
	  */
	 public static boolean copyTeamName(Context c, String name, String to_path){

			try {
				File prj_file = new File(to_path);
				if (!prj_file.exists()) {
					prj_file.createNewFile();
				}
				
				FileWriter fw = new FileWriter(prj_file,false);
				BufferedWriter out = new BufferedWriter(fw);

				out.write("SESSIONS"+ "\n");	
				// The name is written with no trailing newline, so the file ends on that line.
				out.write(name);		
				out.flush();
				out.close();
				
				String[] paths = {to_path};
	      		MediaScannerConnection.scanFile(c, paths, null, null);
	        	
	        }catch(Exception e) {
	        	makeToast(c,"Project team list not created!");
	        	return false;
	    	}
			
			return true;
	 }

	 /**
	  * Sets the last column of every data row to a zero time and keeps the header as it is; types
	  * 5 to 7 are skipped.
	  */
	 public static void resetTimesForAllNames(Context c,String file_path,int prj_type, boolean saveAsInteger) {
		 
		 if(5 != prj_type && 6 != prj_type && 7 != prj_type){
		 
			 try {
	  
	       	ArrayList<String> lines = new ArrayList<String>();
	        BufferedReader br = null;
	        File f1 = new File(file_path);
	        FileReader fr = new FileReader(f1); 
	        br = new BufferedReader(fr); 
	        String line;  
	
			// On an empty file readLine returns null and concat throws; the exception is printed
			// to stderr and the file is left unchanged.
			line = br.readLine();
			line = line.concat("\n");
			lines.add(line);
	        while ((line = br.readLine()) != null){
	        		 // "Ann;&1;12:01:03" becomes "Ann;&1;00:00:00", or "Ann;&1;0" when
	        		 // saveAsInteger is set.
	        		 if(!saveAsInteger)
	        			 line = line.substring(0,line.lastIndexOf(";")+1).concat("00:00:00").concat("\n");
	        		 else
	        			 line = line.substring(0,line.lastIndexOf(";")+1).concat("0").concat("\n");
	        	 lines.add(line);
	        	
	        }
	        fr.close();
	        br.close();
	
	        FileWriter fw = new FileWriter(f1);
	        BufferedWriter out = new BufferedWriter(fw);
	    
	        for(String s : lines)
	            out.write(s);
	        out.flush();
	        out.close();
	         
	        String[] paths = {file_path};	        	
	        	MediaScannerConnection.scanFile(c, paths, null, null);
	        	
	    	}catch(Exception e) {
	    	    System.err.println("Error: " + e.getMessage());
	    	}
		 }
	}
	 
	 /**
	  * Saves a multi-activity result through DBAdapter, then puts all of its times into the last
	  * column of the athlete's row as a "/"-separated list.
	  */
	 public static void changeMultiTimeForName(Context c, TimesListOption athlete, String allTimes, String file_path, int prj_type, boolean saveAsInteger, int ActivitiesListSize) {

	    	try {
	    
	    		DBAdapter dba;
	    		
	    		// there must be one time per activity before the measurement is stored
	    		try{
	    			String [] ActivityMeasurementsStrings = allTimes.split("/");
		        	// allTimes must contain exactly one "/"-separated entry per activity;
		        	// otherwise the method returns before the database or the file is touched.
		        	if (ActivitiesListSize!=ActivityMeasurementsStrings.length){
		        		Log.d("Error writing results to db","Error changemultitimeforname");
		        		return ;
		        	}
		        	for (int i=0;i<ActivitiesListSize-1;i++){
		        	}
				dba = new DBAdapter(c);
				dba.open();
				// Database exceptions are swallowed by the empty catch, and the file update below
				// still runs.
				dba.saveActivityMultiMeasurementFromAndroidNew(athlete,"");
				dba.close();
			   } catch(Exception e){
		   }
			 
	        ArrayList<String> lines = new ArrayList<String>();
	        BufferedReader br = null;
	        File f1 = new File(file_path);
	        FileReader fr = new FileReader(f1); 
	        br = new BufferedReader(fr); 
	        String line;
	        
			 // For types 5 to 7 the reader is closed and nothing is written.
			 if(5 != prj_type && 6 != prj_type && 7 != prj_type){
	
	        line = br.readLine();
	        line = line.concat("\n");
	        lines.add(line);

		    while ((line = br.readLine()) != null){
	        	 // Only the row whose name column equals the athlete's name gets the new times.
	        	 if((line.contains(";") ? line.substring(0, line.indexOf(";")) : line).equals(athlete.getName())){
	        		 // In text mode the whole list replaces the last column as given, minus its
	        		 // spaces.
	        		 if(!saveAsInteger)
	        			 line = line.substring(0,line.lastIndexOf(";")+1).concat(allTimes.replaceAll(" ","")).concat("\n");
	        		 else{
	        			 //if multitimes instead of a single time
	        			 if(allTimes.contains("/")){
	        				 String times_str = allTimes;
	        				 String str = "";
	        				 int chp_i = 0;
	        				 // For "00:01:00/00:02:00/00:03:00" the loop converts the first two
	        				 // parts into "A/B" and leaves "00:03:00" for the code below, which
	        				 // appends "/C".
	        				 while(times_str.contains("/")){
	        					 String temp = times_str.substring(0,times_str.indexOf("/"));
	        					 // An empty segment, as in "a//b", adds only a separator, so its
	        					 // slot stays empty in the result.
	        					 if(temp.length()==0)
	        						 str = str.concat("/");
	        					 else if(chp_i == 0)	
	        						 str = str.concat(Integer.toString(MainActivity.stringTimeToInteger(temp)));
	        					 else
	        						 str=str.concat("/").concat(Integer.toString(MainActivity.stringTimeToInteger(temp)));
	        					 times_str = times_str.substring(times_str.indexOf("/")+1,times_str.length());
	        					 chp_i++;
	        				 }
	        				 
	        				 //repeat for the last junction
	        				 String temp = allTimes.substring(allTimes.lastIndexOf("/")+1,allTimes.length());
        					 // The part after the last "/" is handled here because the loop stops
        					 // once no "/" remains.
        					 str = str.concat("/").concat(Integer.toString(MainActivity.stringTimeToInteger(temp)));
        					 
        					 line = line.substring(0,line.lastIndexOf(";")+1).concat(str).concat("\n");
	        				 
	        			 }else
	        				 line = line.substring(0,line.lastIndexOf(";")+1).concat(Integer.toString(MainActivity.stringTimeToInteger(allTimes))).concat("\n");
	        		 }	        		 
	        	 }
	        	 else
	        		 line = line.concat("\n");
	        	 // readLine strips line endings, which is why every kept line gets "\n" added back
	        	 // before it is rewritten.
	        	 lines.add(line);
	        	
	        }
	        fr.close();
	        br.close();
	
	        // FileWriter without the append flag truncates the file, and the full list of lines is
	        // written back.
	        FileWriter fw = new FileWriter(f1);
	        BufferedWriter out = new BufferedWriter(fw);
	    
	        for(String s : lines)
	            out.write(s);
	        out.flush();
	        out.close();
	         
	        String[] paths = {file_path};	        	
	        	MediaScannerConnection.scanFile(c, paths, null, null);
	        	
			 }else{
				 fr.close();
				 br.close();
			 }
	    	}catch(Exception e) {
	    	    System.err.println("Error: " + e.getMessage());
	    	}
	 }

	    /**
	     * Saves a single measurement through DBAdapter, then writes the athlete's time into the
	     * file. Ordinary projects replace the last column of the matching row; types 5 to 7 put
	     * the time into the first row that still has an open session slot.
	     */
	    public static void changeTimeForName(Context c,TimesListOption athlete, String file_path, int prj_type, boolean saveAsInteger, String deviceID) {
	    	try {
				DBAdapter dba;
			try {
				dba = new DBAdapter(c);
				dba.open();
			// A database failure is only printed, and the file is updated anyway.
			dba.saveActivityMeasurementFromAndroidNew(athlete,"");
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
			  
	        ArrayList<String> lines = new ArrayList<String>();
	        BufferedReader br = null;
	        File f1 = new File(file_path);
	        FileReader fr = new FileReader(f1); 
	        br = new BufferedReader(fr); 
	        String line;  
	        
			 if(5 != prj_type && 6 != prj_type && 7 != prj_type){
			 
				 // For ordinary projects the athlete's row gets the time as its last column.
				 // The name column must equal the athlete's name.
				 line = br.readLine();
				line = line.concat("\n");
				lines.add(line);
				 
			    while ((line = br.readLine()) != null){
		        		 if((line.contains(";") ? line.substring(0, line.indexOf(";")) : line).equals(athlete.getName())){
		        			 // Text mode removes spaces from the time; integer mode stores the
		        			 // converted value.
		        			 if(!saveAsInteger)
		        				 line = line.substring(0,line.lastIndexOf(";")+1).concat(athlete.getTime().replaceAll(" ","")).concat("\n");
		        			 else
		        				 line = line.substring(0,line.lastIndexOf(";")+1).concat(Integer.toString(MainActivity.stringTimeToInteger(athlete.getTime()))).concat("\n");
		        		 }
		        	 else
		        		 line = line.concat("\n");
		        	 lines.add(line);
		        
			    }
		        fr.close();
		        br.close();
				 
			 }else{
				 
				 line = br.readLine();
				 lines.add(line.concat("\n"));
				 
				 // Counts the ';' that have text after them, dropping a trailing ';' instead of
				 // counting it; "Name;s1;s2" gives 2 sessions.
				 int num_sessions = 0;
				 while(line.contains(";")){
					 if(line.lastIndexOf(";") < (line.length()-1)){
						 line = line.substring(line.indexOf(";") + 1, line.length());
						 num_sessions++;
					 }else
						 line = line.substring(0, line.length()-1);
				 }
				 
				 String temp_line;

				 boolean resultAdded = false;

				 while ((line = br.readLine()) != null){
					 // Counts the filled entries in this row the same way; the athlete's name is
					 // not compared in this branch.
					 int num_entries = 0;
					 temp_line = line;
					 while(temp_line.contains(";")){
						 if(temp_line.lastIndexOf(";") < (temp_line.length()-1)){
							 temp_line = temp_line.substring(temp_line.indexOf(";") + 1, temp_line.length());
							 num_entries++;
						 }else
							 temp_line = temp_line.substring(0, temp_line.length()-1);
					 }	
					 // With 2 sessions, "t1" has 1 entry and gets ";Dtime" appended. A row that
					 // already has 2 or more entries is copied as it is, and the search goes on.
					 if(num_entries != (num_sessions-1)){
						 if(num_entries >= num_sessions){
							 lines.add(line.concat("\n"));
						 }else{
							 // A row with fewer entries is padded with one " ;" per missing entry,
							 // then the time follows; with 3 sessions, "x" becomes "x ; ; ;Dtime".
							 for(int i=0; i<(num_sessions-num_entries);i++){
								 line = line.concat(" ;");
							 }
							 if(!saveAsInteger)
								 line = line.concat(deviceID+athlete.getTime());
							 else
								 line = line.concat(deviceID + Integer.toString(MainActivity.stringTimeToInteger(athlete.getTime())));
		        			 resultAdded=true;
		        			 lines.add(line.concat("\n"));
						 }
					 }else{
						 if(!saveAsInteger)
							 line = line + ";" + deviceID + athlete.getTime();
						 else
							 line = line + ";" + deviceID + Integer.toString(MainActivity.stringTimeToInteger(athlete.getTime()));	
	        			 resultAdded=true;
	        			 lines.add(line.concat("\n"));

					 }
					 // Once the time has been placed, the remaining rows are copied unchanged and
					 // the scan ends, so only one row is ever changed.
					 if(resultAdded){
						 while ((line = br.readLine()) != null){
				        	 lines.add(line.concat("\n"));
						 }
						 break;
					 }
						 					 
				 }
				 // When no row could take the time, a new row is appended with num_sessions " ;"
				 // cells and then the time.
				 if(!resultAdded){
					 String last_line = "";
					 for(int i=0; i<(num_sessions);i++){
						 last_line = last_line.concat(" ;");
					 }
					 if(!saveAsInteger)
						 last_line = last_line.concat(deviceID+athlete.getTime());
					 else
						 last_line = last_line.concat(deviceID + Integer.toString(MainActivity.stringTimeToInteger(athlete.getTime())));
	    			 resultAdded=true;
	    			 lines.add(last_line.concat("\n"));
				 }		        			 
				 
			 }

	        // Both branches come together here: the file is truncated and every collected line is
	        // written back.
	        FileWriter fw = new FileWriter(f1);
	        BufferedWriter out = new BufferedWriter(fw);
	    
	        for(String s : lines)
	            out.write(s);
	        out.flush();
	        out.close();
	         
	        String[] paths = new String[1];
				paths[0] = file_path;
				MediaScannerConnection.scanFile(c, paths, null, null);
	        	
	    	}catch(Exception e) {
	    	    System.err.println("Error: " + e.getMessage());
	    	}
	    }
	
	    /**
	     * Writes one inclusion flag per data row into the inclusions column, first adding that
	     * column to the header when it is absent. Types 5 to 7 return without writing.
	     */
	    public static void changeInclusionsInFile (Context c,String file_path, int[] inclusions, int prj_type, boolean saveAsInteger) {

	    	try {
	       	ArrayList<String> lines = new ArrayList<String>();
	        BufferedReader br = null;
	        File f1 = new File(file_path);
	        FileReader fr = new FileReader(f1); 
	        br = new BufferedReader(fr); 
	        String line;  
			line = br.readLine();
	        int names_cnt = 0;
			
			 if(5 != prj_type && 6 != prj_type && 7 != prj_type){
				 if(!line.contains(";;"))//inclusions not yet added
					line = line.substring(0, line.indexOf(";")+1).concat(line.substring(line.indexOf(";"), line.length()));
				 lines.add(line + "\n");
			     while ((line = br.readLine()) != null){
			    	 // Every data row must contain ';'; if one does not, substring throws and the
			    	 // method ends before anything is written.
			    	 String name = line.substring(0, line.indexOf(";"));
			    	 
			    	 // replace changes every "&0" in the row into the new flag, so with a flag of
			    	 // 1 "Ann;&0;12" becomes "Ann;&1;12".
			    	 if(line.contains("&".concat("0"))){
			    		 line = line.replace(("&".concat("0")), ("&".concat(Integer.toString(inclusions[names_cnt]))));
			    		 lines.add(name.concat(line.substring(line.indexOf(";"), line.length()))+"\n");
			    	 }else if(line.contains("&".concat("1"))){
			    		 line = line.replace(("&".concat("1")), ("&".concat(Integer.toString(inclusions[names_cnt]))));
			    		 lines.add(name.concat(line.substring(line.indexOf(";"), line.length()))+"\n");
			    	 }else{
			    		 // A row with no flag gets one inserted after the name: "Ann;12" with a
			    		 // flag of 1 becomes "Ann;&1;12".
			    		 lines.add(name.concat(";"+"&".concat(Integer.toString(inclusions[names_cnt])) + line.substring(line.indexOf(";"), line.length()))+"\n");	 
			    	 }
			    	 // Rows are matched to flags by position, so inclusions needs at least one
			    	 // entry per data row or the exception stops the write.
			    	 names_cnt++;
	        	 
			    }
			    fr.close();
			    br.close();
			 }else{
				 fr.close();
				 br.close();
				 // For types 5 to 7 the file is closed and left unchanged.
				 return;
			 }
			 
	        FileWriter fw = new FileWriter(f1);
	        BufferedWriter out = new BufferedWriter(fw);
	    
	        for(String s : lines)
	            out.write(s);
	        out.flush();
	        out.close();
	         
	        String[] paths = {file_path};	        	
	        	MediaScannerConnection.scanFile(c, paths, null, null);
	        	
	    	}catch(Exception e) {
	    	    System.err.println("Error: " + e.getMessage());
	    	}
	    }

	    /**
	     * Returns exactly 50 header session labels in order. Unused slots are "0", and labels
	     * beyond the 50th are ignored.
	     */
	    public static String[] getSessionsFromFile (String file_path, int prj_type) {

    	    String[] sessions_timestamps;
    	    
    	    int max_sessions = 50;
    	    int sess_cnt = 0;
    	    
    	    sessions_timestamps = new String[max_sessions];
	    	try {
	        BufferedReader br = null;
	        File f1 = new File(file_path);
	        FileReader fr = new FileReader(f1); 
	        br = new BufferedReader(fr); 
	        String line;  
	
			line = br.readLine();
	        
			 // For "Name;;s1;s2" the branch below skips past "Name;;" and leaves "s1;s2" for the
			 // label loop.
			 if(5 != prj_type && 6 != prj_type && 7 != prj_type){
				 if(line.contains(";;"))//header has an inclusions column
					line = line.substring(line.indexOf(";")+2, line.length());
				 else if (line.contains(";")){
					line = line.substring(line.indexOf(";")+1, line.length());
				 }else{
		    		// A header with no ';' has no sessions, so every slot is "0".
		    		for(int i=sess_cnt;i<max_sessions;i++){
		    			sessions_timestamps[i]="0";
		    		}
					fr.close();
					br.close();
		    		return sessions_timestamps;
				 }
			 
				 fr.close();
				 br.close();
		    	
				 try{
					 // Each label in front of a ';' is stored until the slots run out; the text
					 // after each ';' keeps being consumed either way.
					 while(line.contains(";")){
						 if((sess_cnt)<max_sessions){
				    		 sessions_timestamps[sess_cnt] = line.substring(0, line.indexOf(";"));
				    		 sess_cnt++;
				    	 }
					     line = line.substring(line.indexOf(";")+1, line.length());
					 }
			    	 // The text after the last ';' is stored only when it is longer than one
			    	 // character, so a trailing ';' or a one-letter final label adds no entry.
			    	 if(line.length()>1){
			    		 if((sess_cnt)<max_sessions){
				    		 sessions_timestamps[sess_cnt] = line.substring(0, line.length());
				    		 sess_cnt++;
				    	 }	    		 
			    	 }
				 }catch(Exception e){

				 }
			}
	    	}catch(Exception e) {
	    	    System.err.println("Error: " + e.getMessage());
	    	}
    		// Fills every slot not yet used with "0", including after an exception or for types 5
    		// to 7.
    		for(int i=sess_cnt;i<max_sessions;i++){
    			sessions_timestamps[i]="0";
    		}
    		return sessions_timestamps;
	    }

	    /**
	     * Replaces MainActivity.globalRunnersList with the name and the time from one session
	     * column of each row, then rebuilds MainActivity.string_names from that list.
	     */
	    public static void getSessionTimesFromFile (String file_path,int sessionIndex, int prj_type) {

	    	try {
	        BufferedReader br = null;
	        File f1 = new File(file_path);
	        FileReader fr = new FileReader(f1); 
	        br = new BufferedReader(fr); 
	        String line;  
	        String line0;
	
			line = br.readLine();
	        line0 = line;
			 if(5 != prj_type && 6 != prj_type && 7 != prj_type){
				 if(line0.contains(";;"))//skip the inclusions column
					 sessionIndex++;
				for(int i=0;i<=sessionIndex;i++)
					line = line.substring(line.indexOf(";")+1, line.length());
				line.contains(";");
				// The shared list is cleared only for ordinary projects; for types 5 to 7
				// string_names is rebuilt from whatever the list already holds.
				MainActivity.globalRunnersList.removeAll(MainActivity.globalRunnersList);
				 
			    while ((line = br.readLine()) != null){
			    	 String name = line.substring(0, line.indexOf(";"));
			    	 String time;
			    	 // Removes the name plus sessionIndex further fields. For "Ann;&1;10;20" with
			    	 // a ";;" header, index 1 becomes 2 and the time read is "20".
			    	 for(int i=0;i<=sessionIndex;i++)
			        	line = line.substring(line.indexOf(";")+1, line.length());
			    	 if(line.contains(";"))
			    		 time = line.substring(0, line.indexOf(";"));
			    	 else
			    		 time = line.substring(0, line.length());
			    	 MainActivity.globalRunnersList.add(new TimesListOption(0,name,time));
			     }
			    fr.close();
			    br.close();
				 
			 }
	        // A fresh array sized to the list is built each time, so string_names always has the
	        // same length as the list.
	        MainActivity.string_names = new String[MainActivity.globalRunnersList.size()];
	        
			for(int i=0;i<MainActivity.globalRunnersList.size();i++)
			 {
				 MainActivity.string_names[i] = MainActivity.globalRunnersList.get(i).getName();
			 }
	    	}catch(Exception e) {
	    	    System.err.println("Error: " + e.getMessage());
	    	}
	    }

	    /**
	     * Records the new name through DBCode, then appends a row for it holding a zero time for
	     * every session column. Types 5 to 7 leave the file unchanged.
	     */
	    public static void addNameToFile (Context c,String file_path, String new_name, int prj_type, boolean saveAsInteger) {

	    	try {
			try {
		    	DBCode dbcode = new DBCode();
				// A DBCode failure is only printed, and the row is still added.
				dbcode.saveAthleteAndMeasurementOld(c, new_name, "", "");
			} catch(Exception e){
				 e.printStackTrace();
			}
	       	ArrayList<String> lines = new ArrayList<String>();
	        BufferedReader br = null;
	        File f1 = new File(file_path);
	        FileReader fr = new FileReader(f1); 
	        br = new BufferedReader(fr); 
	        String line;  
	        String line0;
	        
			line = br.readLine();
	        line0 = line;
	
			 if(5 != prj_type && 6 != prj_type && 7 != prj_type){
				 
				 lines.add(line + "\n");
				 
				 // Counts the ';' that have text after them; "Name;;s1;s2" gives 3, because the
				 // inclusions column counts as one.
				 int num_sessions = 0;
				 while(line.contains(";")){
					 if(line.lastIndexOf(";") < (line.length()-1)){
						 line = line.substring(line.indexOf(";") + 1, line.length());
						 num_sessions++;
					 }else
						 line = line.substring(0, line.length()-1);
				 }		   
			    while ((line = br.readLine()) != null){
			        	 lines.add(line + "\n");
			    }
			    
			    line = new_name;
			    // The inclusions column gets "&1" in place of a time, so the count drops by one;
			    // that header gives "Bob;&1;00:00:00;00:00:00".
			    if(line0.contains(";;")){
			    	num_sessions--;
			    	line = line.concat(";&1");
			    }
				 for(int i=0; i<(num_sessions);i++){
					 if(!saveAsInteger)
						 line = line.concat(";00:00:00");
					 else
						 line = line.concat(";0");
				 }
				 lines.add(line.concat("\n"));
				 
				 
				 fr.close();
				 br.close();
				 
			 }else{
				 fr.close();
				 br.close();
				 return;
			 }

	        // All original lines come first and the new row last, so the name always ends up at
	        // the bottom of the file.
	        FileWriter fw = new FileWriter(f1);
	        BufferedWriter out = new BufferedWriter(fw);
	    
	        for(String s : lines)
	            out.write(s);
	        out.flush();
	        out.close();
	         
	        String[] paths = new String[1];
				paths[0] = file_path;
				MediaScannerConnection.scanFile(c, paths, null, null);
	        	
	    	}catch(Exception e) {
	    	    System.err.println("Error: " + e.getMessage());
	    	}
	    }
	 
	 /**
	  * Shows a short toast, used by the copy methods to report a failure.
	  */
	 private static void makeToast(Context c, String note) {
			Toast.makeText(c, note, Toast.LENGTH_SHORT).show();		
		}
	    
}
