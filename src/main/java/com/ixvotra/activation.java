/*
 * Keeps a three-line activation record (username, activation key, last check time) in a text file,
 * and builds and checks activation keys. Each file method finds the record the same way: with
 * file_chosen set, act_file is placed in the directory of the chosen path, otherwise act_file is
 * used as given. generateActivation packs the current time and date, a value taken from the
 * login's character sum and the validity digits into a dash-separated key. validateActivation
 * reads those fields back, compares them with the login and the clock, and returns an expiry
 * string or "x". Failures come back as the "x" sentinel or a boolean and are not thrown.
 */
package com.ixvotra;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;

public class activation {
	
	/**
	 * Returns the record's second line, the activation key, or "x" when the path cannot be built
	 * or the file cannot be read; a file with fewer than two lines makes readLine give null, and
	 * null is returned.
	 */
	public static String retrieveActivationKey(String act_file, 
											   boolean file_chosen, 
											   String chosenPath) {
		String result = "x";
		try
	    {	String file_path = "";
	    	// Example: chosenPath "dir/pick.txt" with act_file "act.dat" gives "dir/act.dat"; a
	    	// chosenPath with no separator makes lastIndexOf return -1, substring throws, and the
	    	// catch returns "x".
	    	if (file_chosen)
	        	file_path = chosenPath.substring (0, chosenPath.lastIndexOf(File.separator)).
	        		concat(File.separator).concat(act_file);
	        else
	        	file_path = act_file;	        
	        File file = new File(file_path);
	        FileReader fr = new FileReader (file);
            BufferedReader br = new BufferedReader (fr);
            // catch the key
            String line = br.readLine();
            // The first readLine consumes the username line, so the second one holds the key.
            line = br.readLine();
            result = line;
            
            fr.close();
            br.close();
	    }
		catch (Exception e)
		{
			return "x";
		}
		
		return result;
	}
	
	/**
	 * Returns false only when the clock reads earlier than the stored last check time, compared
	 * down to the minute; otherwise it rewrites the record with the current time. Any failure,
	 * such as a missing file, a short record or an unparsable time, returns true and the check
	 * passes.
	 */
	public static boolean checkLastLogin(Context c,
			 							 String act_file, 
			 							 boolean file_chosen, 
			 							 String chosenPath) {
		boolean result = true;
		int hr, mi, da, mo, yr, hr0, mi0, da0, mo0, yr0;
		try
	    {	String file_path = "";
	    	if (file_chosen)
	        	file_path = chosenPath.substring (0, chosenPath.lastIndexOf(File.separator)).
	        		concat(File.separator).concat(act_file);
	        else
	        	file_path = act_file;	        
	        File file = new File(file_path);
	        FileReader fr = new FileReader (file);
            BufferedReader br = new BufferedReader (fr);
            // catch the whole file
            String username = br.readLine(); // login/username
            String key = br.readLine(); // activation key
            String login = br.readLine(); // the last time checked
            
            fr.close();
            br.close();
            
            // get current time
            String time_date = DateFormat.getDateTimeInstance().format(new Date());
            // Fields are cut at fixed offsets, so the formatter output and the stored third line
            // must both follow the layout named at generateActivation; the year keeps only its
            // last two digits (offsets 8 to 10).
            hr = Integer.parseInt(time_date.substring(11, 13));
            mi = Integer.parseInt(time_date.substring(14, 16));
            da = Integer.parseInt(time_date.substring(0, 2));
            mo = Integer.parseInt(time_date.substring(3, 5));
            yr = Integer.parseInt(time_date.substring(8, 10));
            // Example: a stored day 5, hour 10, minute 30 against a clock on the same day and hour
            // at minute 29 matches the last clause below, so false is returned and the record is
            // left as it was.
            hr0 = Integer.parseInt(login.substring(11, 13));
            mi0 = Integer.parseInt(login.substring(14, 16));
            da0 = Integer.parseInt(login.substring(0, 2));
            mo0 = Integer.parseInt(login.substring(3, 5));
            yr0 = Integer.parseInt(login.substring(8, 10));
            
            // check if the system time is being changed backward
            // consider the current time saved if not
            if ((yr < yr0) ||
            	(yr == yr0 && mo < mo0) ||
            	(yr == yr0 && mo == mo0 && da < da0) ||
            	(yr == yr0 && mo == mo0 && da == da0 && hr < hr0) ||
            	(yr == yr0 && mo == mo0 && da == da0 && hr == hr0 && mi < mi0))
            	return false;
            
            // save the time to the file
            File log_file = new File(file_path);
            // Passing false opens the file for overwrite, so these three lines replace the whole
            // record; the username and the key are written back unchanged.
            FileWriter fw = new FileWriter (log_file, false);
            BufferedWriter out = new BufferedWriter(fw);
            out.write(username + "\n");
            out.write(key + "\n");
            out.write(time_date + "\n");
            out.flush();
            out.close();
            
            // Registers the rewritten file with the media store through the scanner; no completion
            // callback is used.
            MediaScannerConnection.scanFile(c, new String[]{file_path}, null, null);
	    }
		catch (Exception e)
		{
			return true;
		}
		
		return result;
	}
	
	public static boolean validateUserLogin(String login_string) {
		if (!(login_string.contains ("@") && login_string.contains(".") &&
			  login_string.indexOf("@") > 0 &&
			  login_string.indexOf ("@") < login_string.lastIndexOf(".")-1 &&
			  login_string.lastIndexOf(".")+2 < login_string.length()))
			return false;
		else
			return true;
	}
	
	/**
	 * Writes a fresh three-line record to the resolved path, creating the file if needed, and
	 * returns true. With check_consistency set, an invalid username returns false before any file
	 * is touched; any path or I/O error also returns false.
	 */
	public static boolean storeUserActivationInfo(Context c,
												  String act_file,
												  String username_string, 
												  String activation_code, 
												  String last_login_time,
												  boolean check_consistency,
												  boolean file_chosen,
												  String chosenPath) {
		boolean result = false;
		try 
		{
			// validate the username to have name@domain.com format
			if (check_consistency && !validateUserLogin(username_string))
				return false;
			
			String file_path = "";
	    	if (file_chosen)
	        	file_path = chosenPath.substring (0, chosenPath.lastIndexOf(File.separator)).
	        		concat(File.separator).concat(act_file);
	        else
	        	file_path = act_file;	        
			File log_file = new File(file_path);
			if (!log_file.exists()){
				log_file.createNewFile();
			}
			FileWriter fw = new FileWriter (log_file, false);
	        BufferedWriter out = new BufferedWriter(fw);
	        out.write(username_string + "\n");
	        out.write(activation_code + "\n");
	        out.write(last_login_time + "\n");
	        out.flush();
	        out.close();
	        
	        MediaScannerConnection.scanFile(c, new String[]{file_path}, null, null);
	        
	        return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/* Reads the current date and time by fixed positions,
	 * expecting the form dd.mm.yyyy hh:mm */
	public static String generateActivation(String login, 
											int valid_yrs, 
											int valid_act,
											int act_type,
											int extended_mode) {
		// obtain current Date and Time!!!
		String time_date = DateFormat.getDateTimeInstance().format(new Date());
		// Example: hour 9 and minute 5 give hrs "27" and time_key "2705"; day 4, month 3 and
		// two-digit year 10 give date_key "12"+"24"+"30". A login sum of 1073 gives "73", the char
		// codes 55 and 51, and login_key "5155". Validity years 1 with window 2 give "69", so
		// act_type 0 and extended_mode 1 produce "2705-1224-3051-5569-01".
		String hrs, time_key;
		if (Integer.parseInt(time_date.substring(11, 13))*3 < 10)
			hrs = "0".concat(Integer.toString(Integer.parseInt(time_date.substring(11, 13))*3));
		else hrs = Integer.toString(Integer.parseInt(time_date.substring(11, 13))*3);
		time_key = hrs.concat(time_date.substring(14, 16));
		
		String day, month, year, date_key;
		if (Integer.parseInt(time_date.substring(0, 2))*3 < 10)
			day = "0".concat(Integer.toString(Integer.parseInt(time_date.substring(0, 2))*3));
		else day = Integer.toString(Integer.parseInt(time_date.substring(0, 2))*3);
		if (Integer.parseInt(time_date.substring(3, 5))*8 < 10)
			month = "0".concat(Integer.toString(Integer.parseInt(time_date.substring(3, 5))*8));
		else month = Integer.toString(Integer.parseInt(time_date.substring(3, 5))*8);
		year = Integer.toString(Integer.parseInt(time_date.substring(8, 10))*3);
		date_key = day.concat(month).concat(year);
		
		// create a key seed from the user login string (username@domain.com)
		int login_sum = 0;
		// An empty login leaves the sum at 0, so sum_str "0" is too short for the two-character
		// cut below, and this method throws StringIndexOutOfBoundsException.
		for (int i=0; i<login.length(); i++)
			login_sum += (int)login.charAt(i);
		String sum_str = Integer.toString(login_sum);
		String login_key_0 = sum_str.substring(sum_str.length() - 2, sum_str.length());
		int first_char = (int)login_key_0.charAt(0);
		int second_char = (int)login_key_0.charAt(1);
		// The code of the sum's last digit comes first, then the code of the digit before it.
		String login_key = Integer.toString(second_char).concat(Integer.toString(first_char));
		
		// encode the validity years and the activation window into two digits
		String valid_key = Integer.toString(48+valid_yrs + 10*valid_act);
		
		return time_key.concat ("-").concat(date_key.substring(0, 4)).
			   concat ("-").concat(date_key.substring(4, date_key.length()))
			   .concat (login_key.substring(0, 2)).concat ("-").
			   concat(login_key.substring(2, login_key.length())).
			   concat(valid_key).concat("-").concat(Integer.toString(act_type)).concat(Integer.toString(extended_mode));
	}
	
	/* Retrieves the activation key info */
	public static String validateActivation(Context c, String login, String act, boolean checkActTimeout) {
		// On a toast-reported mismatch, expiry or parse error it returns "x". On success it
		// returns the expiry as day, month and ". 20" plus a year, followed by the key's type
		// digit, except that validity digit 8 returns "UNLIMITED" alone.
		String returnString = "x";
		try 
		{
			/* Verifies the Email, Time and Date;
			 * A key is provided "x" if error occurs */
			
			String hrs, day, month;
			
			// get the time key info
			hrs = (Integer.parseInt(act.substring(0, 2)) / 3 < 10) ?
					("0".concat(Integer.toString(Integer.parseInt(act.substring(0, 2)) / 3))) :
					Integer.toString(Integer.parseInt(act.substring(0, 2)) / 3);
			// Each field is read at the offset generateActivation writes it to and divided by the
			// same multiplier; integer division also turns values that are not exact multiples
			// into a number.
			int hrs0 = Integer.parseInt(hrs);
			int min0 = Integer.parseInt(act.substring(2, 4));
			
			// get the date key info
			day = (Integer.parseInt(act.substring(5, 7)) / 3 < 10) ?
					("0".concat(Integer.toString(Integer.parseInt(act.substring(5, 7)) / 3))) :
					Integer.toString(Integer.parseInt(act.substring(5, 7)) / 3);
			month = (Integer.parseInt(act.substring(7, 9)) / 8 < 10) ?
					("0".concat(Integer.toString(Integer.parseInt(act.substring(7, 9)) / 8))) :
					Integer.toString(Integer.parseInt(act.substring(7, 9)) / 8);
			int day0 = Integer.parseInt(day);
			int mon0 = Integer.parseInt(month);
			int yr0 = Integer.parseInt(act.substring(10, 12)) / 3;
			
			// retrieve login key
			int login_sum = 0;
			for (int i=0; i<login.length(); i++)
				login_sum += (int)login.charAt(i);
			String sum_str = Integer.toString(login_sum);
			String login_key_0 = sum_str.substring(sum_str.length() - 2, sum_str.length());
			int first_char = (int)login_key_0.charAt(0);
			int second_char = (int)login_key_0.charAt(1);
			
			// retrieve login key found in the Activation
			int ac = Integer.parseInt(act.substring(15, 17));
			// bc holds the code of the sum's last digit and ac the code of the digit before it,
			// which is the reverse of the order they appear in the key.
			int bc = Integer.parseInt(act.substring(12, 14));
		
			// fetch the validity date key info
			int valid_yrs = Integer.parseInt(act.substring(17, 19));
			int valid_act_hrs = 0;
			// Example: 69 loses 10 twice (69 to 59 to 49) before it drops below 58, giving
			// valid_act_hrs 2 and then 12 hours, while 49 is left for the year digit.
			for (int j=0;j<4;j++)
				if (valid_yrs >= 58) {
					valid_yrs -= 10; valid_act_hrs++;
				}
			valid_act_hrs *= 6;
			
			if (ac != first_char || bc != second_char) {
				makeToast (c, "Login data incorrect!");
				return "x";
			}
				
				// get current time
				String time_date = DateFormat.getDateTimeInstance().format(new Date());
				int hr = Integer.parseInt(time_date.substring(11, 13));
				int mi = Integer.parseInt(time_date.substring(14, 16));
				int da = Integer.parseInt(time_date.substring(0, 2));
				int mo = Integer.parseInt(time_date.substring(3, 5));
				int yr = Integer.parseInt(time_date.substring(8, 10));
				
				// handle the validity years
				String valid_years_string = Character.toString ((char)valid_yrs);

				// (char)49 is '1', so this recovers the digit that the generator added to 48; a
				// value outside the digit range makes parseInt throw, and the catch handles it.
				int valid_years_int = Integer.parseInt(valid_years_string);
				
				returnString = day.concat(".").concat(month).concat (". 20").
						concat(Integer.toString(yr0+valid_years_int));
				
				// The activation window runs valid_act_hrs hours from the key's hour. When it
				// passes midnight, only the next day is checked; otherwise the day must match and
				// the time must not be past max_hrs:min0. Example: hrs0 20 with 12 hours gives
				// max_hrs 8 on day0+1, so 8:06 with min0 5 has expired.
				if (checkActTimeout) {
					int max_hrs = hrs0 + valid_act_hrs;
					if (max_hrs > 24) {
						max_hrs -= 24;
						if (da == day0+1 && hr >= max_hrs)
							if (hr != max_hrs || mi > min0) {
								makeToast (c, "Time to activate has expired!");
								return "x";
							}
					}
					else if (da != day0 || (hr >= max_hrs && (hr != max_hrs || mi > min0))) {
						makeToast (c, "Time to activate has expired!");
						return "x";
					}
				}
				// a zero validity key is valid for one month
				if (valid_years_int == 0) {
					// check the client side if the monthly activation has expired
					if (!((yr == yr0 && mo == mon0) || (yr == yr0 && mo == mon0+1 && da <= day0) ||
						(yr == yr0 + 1 && mo == 1 && da <= day0))) {
						// Reached when the clock is outside all three accepted spans: the key's
						// month, the next month up to the key's day, or January of the next year
						// up to the key's day; mo == mon0+1 never holds for a December key, so
						// only the January clause covers it.
						makeToast (c, "Activation expired!");
						return "x";
					}
					// compute the end date one month later
					int day2 = Integer.parseInt(day);
					int yr2 = yr0;
					int mon2;
					if (mon0 < 12)
						mon2 = mon0 + 1;
					else {
						mon2 = 1;
						yr2++;
					}
					// A January key issued after day 28 ends on 1 March instead.
					if (mon0 == 1 && day0 > 28) {
						mon2 = 3;
						day2 = 1;
					}
					returnString = Integer.toString(day2).concat(".").concat(Integer.toString(mon2)).
							concat(". 20").concat(Integer.toString(yr2));
				}
				else {
					// check for the UNLIMITED key
					if (8 == valid_years_int)
						return "UNLIMITED";
					// reserved key to detect incorrect activation key!
					else if (9 == valid_years_int) {
						// Only digit 9 is rejected here; keys with a validity digit other than 0,
						// 8 or 9 fall through to the yearly check.
						makeToast (c, "Wrong activation key (reserved)!");
						return "x";
					}
					// else, check the yearly activation
					else if (yr >= yr0+valid_years_int && mo >= mon0 && da > day0) {
						// A yearly key counts as expired only when the year, month and day are all
						// at or past the key's values, with the day strictly past, each compared
						// on its own.
						makeToast (c, "Activation expired!");
						return "x";
					}
				}
				// append the activation type digit
				returnString = returnString.concat(act.substring(20, 21));
				
		} 
		catch (Exception e) {
			// A key shorter than 21 characters or with non-numeric fields ends here with the
			// general toast.
			makeToast (c, "Wrong activation key!");
			return "x";
		}
		
		return returnString;
	}
	
	/* Retrieves the Username (email) on the record */
	public static String retrieveUsername(String act_file, 
										  boolean file_chosen, 
										  String filePath) {
		// Returns the record's first line, the username, or "x" if the path cannot be built or the
		// file read; an empty file gives null.
		String result = "x";
		try
	    {	String file_path = "";
	    	if (file_chosen)
	        	file_path = filePath.substring (0, filePath.lastIndexOf(File.separator)).
	        		concat(File.separator).concat(act_file);
	        else
	        	file_path = act_file;
	        File file = new File(file_path);
	        FileReader fr = new FileReader (file);
            BufferedReader br = new BufferedReader (fr);
            // catch the key
            String line = br.readLine();
            result = line;
            
            fr.close();
            br.close();
	    }
		catch (Exception e)
		{
			return "x";
		}
		
		return result;
	}
	
	  /* Shows a short toast with the given note */
    private static void makeToast(Context c, String note) {
        // Toast.makeText needs a thread with a Looper, so validateActivation has to run on one,
        // such as the UI thread.
        Toast toast = Toast.makeText(c, note,Toast.LENGTH_SHORT);
        toast.show();
    }
}
