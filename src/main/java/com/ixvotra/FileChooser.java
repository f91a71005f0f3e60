/*
 * Lets the user pick a file or folder from storage and returns the choice to the calling activity
 * as extras on its own launching intent. The integer extra file_type picks a mode, and that mode
 * decides the layout and header in onCreate, which file extensions fill lists, how onItemClick
 * treats folders, and which result key onFileClick writes. fill rebuilds two parallel views of one
 * folder: the Option list held by adapter, used to resolve clicks by position, and the string
 * array files_list shown in the ListView. In project mode (2) folders stand for projects, and
 * opening one rewrites its .btp file to count opens per day before returning the matching .csv
 * path.
 */
package com.ixvotra;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Activity class to show all the files and folders.
 * On selection of a file, the file would be returned back to the previous screen
 * On moving to next folder, list of files in that folder is shown
 */
public class FileChooser extends FragmentActivity
	                     implements ChooseNameDialogFragment.NoticeDialogListener, AdapterView.OnItemClickListener {

    /**
     * Folder shown now; starts at the work_dir extra or the external storage root and changes when
     * the user enters a folder in the browsing modes.
     */
    private File currentDir;
    private FileArrayAdapter adapter;
    /**
     * Absolute path of the last clicked file; onDialogPositiveClick derives the project .csv path
     * from it.
     */
    private String chosenFile = "";
    private String chosenFilePrj = "";
    /**
     * Mode from the file_type extra: 0, 1, 5 and 6 list .csv/.txt files, 7 images, 2 projects, 3
     * .txt scripts and 4 folders only. It stays 0 when the extra is absent.
     */
    private int file_type_int = 0;
    private ListView fileNamesList = null;
    private TextView fileMessageText = null;
    /**
     * Second header line; only modes 2, 6 and 7 set it, which is why onItemClick checks it for
     * null before updating it.
     */
    private TextView fileMessageText_1 = null;
    private Button button = null;
    /**
     * Activity method to process intent and to create buttons and texts on screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = this.getIntent();
    	Bundle b = intent.getExtras();
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setTitle("Beam Trainer");
    	// Both arrays are required extras that label .btp project types in fill; getStringArray
    	// returns null for a missing key, so .length would throw here.
    	prj_types_strings = new String[b.getStringArray("project_types").length];
    	prj_types_strings = b.getStringArray("project_types");
    	prj_drills_strings = new String[b.getStringArray("drills").length];
    	prj_drills_strings = b.getStringArray("drills");

    	if (b.containsKey("file_type")) {
    		file_type_int = b.getInt("file_type");
    		// Modes 0, 1 and 5 show a create-team button; pressing it returns RESULT_OK with
    		// create_team set to 1 instead of a file.
    		if (file_type_int<2 || file_type_int==5) {
	    		setContentView(R.layout.file_chooser_view_button);
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	fileMessageText = (TextView) findViewById(R.id.fileMessageText);
		    	fileMessageText.setText(R.string.create_select_teamfile_header);
		    	button = (Button) findViewById(R.id.fileNewTeamButton);	
		    	button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent resultData = getIntent();
						resultData.putExtra("create_team", 1);
			        	setResult(RESULT_OK, resultData);
			        	finish();
				}});
		    }
    		else if (6==file_type_int) {
    			setContentView(R.layout.file_chooser_view);
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	fileMessageText = (TextView) findViewById(R.id.fileMessageText);
		    	fileMessageText.setText(R.string.select_team_file);
		    	fileMessageText_1 = (TextView) findViewById(R.id.fileMessageText_1);
		    	String work_dir = b.getString("work_dir");
		    	work_dir = work_dir.substring(work_dir.lastIndexOf(File.separator)+1, work_dir.length());
		    	fileMessageText_1.setText("Select from folder: IxvoTra");
    		}
    		else if (7==file_type_int) {
    			setContentView(R.layout.file_chooser_view);
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	fileMessageText = (TextView) findViewById(R.id.fileMessageText);
		    	fileMessageText.setText(R.string.select_activity_image);
		    	fileMessageText_1 = (TextView) findViewById(R.id.fileMessageText_1);
		    	String work_dir = b.getString("work_dir");
		    	work_dir = work_dir.substring(work_dir.lastIndexOf(File.separator)+1, work_dir.length());
		    	fileMessageText_1.setText("Select from folder: IxvoTra");
    		}
    		else if (2 == file_type_int) {			
		    	setContentView(R.layout.file_chooser_view);
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	fileMessageText = (TextView) findViewById(R.id.fileMessageText);
		    	fileMessageText.setText(R.string.open_project_header);
		    	fileMessageText_1 = (TextView) findViewById(R.id.fileMessageText_1);
		    	String work_dir = b.getString("work_dir");
		    	// Keeps only the last path segment, e.g. "/sdcard/IxvoTra" becomes "IxvoTra".
		    	work_dir = work_dir.substring(work_dir.lastIndexOf(File.separator)+1, work_dir.length());
		    	fileMessageText_1.setText("from working folder: " + work_dir);    			
    		}
			else if (4 == file_type_int) {
				setContentView(R.layout.file_chooser_view_button);
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	fileMessageText = (TextView) findViewById(R.id.fileMessageText);
		    	fileMessageText.setText(R.string.select_working_dir);
		    	button = (Button) findViewById(R.id.fileNewTeamButton);	
		    	button.setText(R.string.new_working_dir_button);
		    	button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
	  	
						Intent resultData = getIntent();
						resultData.putExtra("create_workspace", 1);
			        	setResult(RESULT_OK, resultData);
			        	finish();
				}});
			}
    		else {
		    	setContentView(R.layout.file_chooser_view);
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    	fileMessageText = (TextView) findViewById(R.id.fileMessageText);
		    	fileMessageText.setText("SELECT FILE");
    		}
    	}
    	// Without work_dir the listing starts at the external storage root.
    	if (b.containsKey("work_dir"))
    		currentDir = new File(b.getString("work_dir"));
    	else
    		currentDir = new File(Environment.getExternalStorageDirectory().getPath());
    	fileNamesList = (ListView) findViewById(R.id.fileNamesList);
    	fileNamesList.setOnItemClickListener(this);
    	fill(currentDir);
    	// Depth of the starting folder, which onItemClick uses to stop browsing more than one
    	// level above it.
    	folderDepth = getDepth(currentDir.getPath());
    }
    /**
     * Returns a cancelled result when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
    	// Reuses the launching intent as the result; in mode 3 beep_script is set to an empty
    	// string.
    	Intent resultData = getIntent();
		if (3 == file_type_int) {
			resultData.putExtra("beep_script", "");
		}
    	setResult(RESULT_CANCELED, resultData);
        finish();
    	super.onDestroy();
    }

    /**
     * Rebuilds the list for folder f: collects subfolders and the files the mode allows, sorts
     * each group, puts folders first, then builds the Option list for adapter and the display
     * strings files_list. The Option at each position must match the row text at the same
     * position, since onItemClick looks up clicks in adapter by index.
     */
    private void fill(File f)
    {
    	File[]dirs = f.listFiles();
    	 List<Option>dir = new ArrayList<Option>();
    	 List<Option>fls = new ArrayList<Option>();
    	 // Any exception while listing, such as iterating a null result from listFiles on an
    	 // unreadable folder, keeps the entries gathered so far.
    	 try{
    		 for(File ff: dirs)
    		 { 
    			 // Folders are kept in every mode and carry the data "Folder", which onItemClick
    			 // and the display loops test.
    			 if(ff.isDirectory())
    				 dir.add(new Option(ff.getName(),"Folder",ff.getAbsolutePath()));
    			 else if (file_type_int == 4)
    			 {
    				 //do nothing for directory selection
    			 } 
    			 else if ( file_type_int < 2 || file_type_int == 5 || file_type_int == 6) {
	    				  if (ff.getName().endsWith(".csv") || ff.getName().endsWith(".txt"))
			    	  		  fls.add(new Option(ff.getName(),"File Size: "+ff.length(), ff.getAbsolutePath()));
	    			 }
    			 else if (7 == file_type_int) {
    				 if (ff.getName().endsWith(".png") || ff.getName().endsWith(".jpg") || ff.getName().endsWith(".jpeg"))
  			    	  		  fls.add(new Option(ff.getName(),"File Size: "+ff.length(), ff.getAbsolutePath()));
    			 }
    			 else if (file_type_int == 2)
    			 {
    				 if ( ff.getName().endsWith(".btp"))
    				 {
    					 String prj_info_string = "";
    					 try {
    						 File f1 = new File(ff.getPath());
        					 FileReader fr = new FileReader(f1);
        					 BufferedReader br = new BufferedReader(fr);
        					 // The first line of a .btp file is its numeric project type; it is
        					 // also kept in the field prj_type.
        					 prj_type = Integer.parseInt(br.readLine());
        					 int pry_type1 = prj_type;
    			    		 // Maps the stored type to a label index: 0 stays 0, 1 and 2 both
    			    		 // become 1, higher values drop by one. With 4 project types and 3
    			    		 // drills, type 3 maps to 2 and shows prj_types_strings[2], type 4
    			    		 // maps to 3, which reaches length-1, and shows drills[4-4], and type
    			    		 // 5 shows drills[1].
    			    		 if (prj_type > 2)
    			    			 pry_type1--;
    			    		 else if (0 != prj_type)
    			    			 pry_type1 = 1;
    			    		 if (pry_type1>=(prj_types_strings.length-1)){
    			    			 if (pry_type1<(prj_types_strings.length+prj_drills_strings.length))
    			    				 prj_info_string = prj_info_string.concat("drill - ").concat(prj_drills_strings[prj_type-prj_types_strings.length]);
    			    			 else
    			    				 prj_info_string = prj_info_string.concat("drill - ").concat(prj_drills_strings[prj_drills_strings.length-1]);
    			    		 }
    			    		 else
    			    			 prj_info_string = prj_info_string.concat(prj_types_strings[pry_type1]);
    					    fr.close();
    					    br.close();
    					 } catch (Exception e) {}
		    			 // If reading fails the label stays empty and the row shows as "name ()".
		    			 fls.add(new Option(ff.getName().concat(" (").concat(prj_info_string).concat(")"),
		    		  		  "File Size: "+ff.length(), ff.getAbsolutePath()));
	    			 }
    			 }
    			 else if (3 == file_type_int) {
    				 if ( ff.getName().endsWith(".txt"))
			    	  		  fls.add(new Option(ff.getName(),"File Size: "+ff.length(), ff.getAbsolutePath()));
    			 }
    		 }
    	 } catch(Exception e) {   
    	 }
    	 // Option must be Comparable for these sorts; folders and files are sorted separately and
    	 // files are appended after all folders.
    	 Collections.sort(dir);
    	 Collections.sort(fls);
    	 dir.addAll(fls);
    	 adapter = new FileArrayAdapter(FileChooser.this, R.layout.file_view,dir); 
    	 // A parent row pointing to f.getParent() goes at position 0, except in modes 2 and 4 and
    	 // when the current folder is named sdcard.
    	 if(false==(file_type_int==4) && false== (file_type_int==2) && false == f.getName().equalsIgnoreCase("sdcard"))
    		 dir.add(0,new Option("<--","Parent Directory",f.getParent()));
    	 files_list = new String[dir.size()];

    	 if (file_type_int == 2 || file_type_int == 4) {
    		 //no folder tree below
    		 if (2 == file_type_int) {
    			 // The first ten characters of this date-time string serve as today's key, matched
    			 // against opennum lines in each project file.
    			 String date = DateFormat.getDateTimeInstance().format(new Date());
    			 for(int i=0; i<files_list.length; i++) {		     
    				 //only folders are listed
    				 if(dir.get(i).getData().equalsIgnoreCase("folder"))
    				 {
    					 //check already opened projects
    					 String path = dir.get(i).getPath().concat(File.separator).concat(dir.get(i).getName()).concat(".btp");
    					 // path points to <folder>/<folder name>.btp; num_found turns true at the
    					 // first opennum line whose leading ten characters match today's key.
    					 boolean num_found = false;
    					 try{
			    			        File f1 = new File(path);
			    			        FileReader fr = new FileReader(f1);
			    			        BufferedReader br = new BufferedReader(fr);
			    			        String line = "";
			    			        while ((line = br.readLine()) != null){
			    			            if (line.contains("opennum") && line.substring(0, 10).equals(date.substring(0, 10))) {      		           
			    			            	num_found = true;
			    			            	break;
			    			            }
			    			        }
			    			     fr.close();
			    			     br.close();
					    		 
					    		 if (num_found) {
					    			 // Shows the last space-separated token of that line, e.g. a
					    			 // line ending "opennum 3" in folder Project gives "Project
					    			 // (3)".
					    			 files_list[i] = dir.get(i).getName().concat("  (").concat(line.substring(line.lastIndexOf(" ")+1, line.length())).concat(")");
					    		 }
					    		 else {
					    			 files_list[i] = dir.get(i).getName();
					    		 }					    		 
					    	 }catch(Exception e){
					    		 // A folder without a readable .btp file is listed by name only.
					    		 files_list[i] = dir.get(i).getName();
					    		 System.err.println("Error: " + e.getMessage());
					    	 }
    				 }
        		 }
    		 }
    		 else {
    			 for(int i=0; i<files_list.length; i++) {		     
    				 //only folders are listed
    				 if(dir.get(i).getData().equalsIgnoreCase("folder"))
    				 {
    					files_list[i] = dir.get(i).getName();
    				 }
           		 }
    		 }    		 	    		 
    	 }
    	 else {
	    	 for(int i=0; i<files_list.length; i++) {		     
	    		 //folders get a slash prefix, files are indented
	    		 if(dir.get(i).getData().equalsIgnoreCase("folder"))
	    		 {
	    			// Folders get a " /" prefix and files seven spaces of indent, so the two kinds
	    			// are told apart in the list.
	    			files_list[i] = " /".concat(dir.get(i).getName()); 
	    		 }
	    		 else
	    		 {
	    			files_list[i] = "       ".concat(dir.get(i).getName()); 
	    		 }
	    	 }
    	 }
    	
    	 // The ListView shows these strings, while clicks are resolved through adapter's Option at
    	 // the same position.
    	 ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(this, R.layout.custom_list_item_files, files_list);  
    	 fileNamesList.setAdapter(listArrayAdapter);  
    }
    /**
     * function to process a click on file: get the file path and return it as a result.
     * @param o
     */
    private void onFileClick(Option o)
    {
    	// Kept in a field so onDialogPositiveClick can derive the project from it later.
    	chosenFile = o.getPath(); //This is the full path of the file.
    	Intent resultData = getIntent();
    	// Modes 5, 6, 7 and below 2 recheck the extension and finish with RESULT_OK only on a
    	// match; otherwise a toast asks again and the chooser stays open.
    	if (5 == file_type_int) {
			if (!chosenFile.endsWith(".csv") && !chosenFile.endsWith(".txt")) {	    			
				Toast.makeText(FileChooser.this, "Please select .csv/.txt file!", Toast.LENGTH_SHORT).show();
			}
			else {
		    	resultData.putExtra("create_project_1", chosenFile);
		        setResult(RESULT_OK, resultData);
		        finish();
			}
    	}
    	else if (6 == file_type_int) {
			if (!chosenFile.endsWith(".csv") && !chosenFile.endsWith(".txt")) {	    			
				Toast.makeText(FileChooser.this, "Please select .csv/.txt file!", Toast.LENGTH_SHORT).show();
			}
			else {
		    	resultData.putExtra("open_team_file", chosenFile);
		        setResult(RESULT_OK, resultData);
		        finish();
			}
    	}
    	else if (7 == file_type_int) {
			if (!chosenFile.endsWith(".png") && !chosenFile.endsWith(".jpg") && !chosenFile.endsWith(".jpeg")) {	    			
				Toast.makeText(FileChooser.this, "Please select .png or .jpg file!", Toast.LENGTH_SHORT).show();
			}
			else {
		    	resultData.putExtra("open_activity_image", chosenFile);
		        setResult(RESULT_OK, resultData);
		        finish();
			}
    	}
    	else if (file_type_int < 2) {
	    	if (!chosenFile.endsWith(".csv") && !chosenFile.endsWith(".txt")) {	    			
				Toast.makeText(FileChooser.this, "Please select .csv/.txt file!", Toast.LENGTH_SHORT).show();
			}
			else {
				// Mode 1 returns the path under create_project, mode 0 under FileName.
				if (1 == file_type_int) {
			    	resultData.putExtra("create_project", chosenFile);
				}
				else
					resultData.putExtra("FileName", chosenFile);
		        setResult(RESULT_OK, resultData);
		        finish();
	    	}
    	}
    	else if (2 == file_type_int) {
    		if (!chosenFile.endsWith(".btp")) {	    			
				Toast.makeText(FileChooser.this, "Please select .btp file!", Toast.LENGTH_SHORT).show();
			}
			else {
				
				Toast.makeText(FileChooser.this, chosenFile, Toast.LENGTH_SHORT).show();
								
										
				//trim btp to csv
				chosenFilePrj = chosenFile.substring(0, chosenFile.lastIndexOf(".")).concat(".csv");
				// The caller gets the .csv beside the project, cut at the last dot, e.g.
				// "/a/p.btp" gives "/a/p.csv".
				resultData.putExtra("open_project", chosenFilePrj);
				//prj type read while listing projects
				resultData.putExtra("prj_type", prj_type);
		        setResult(RESULT_OK, resultData);
		        finish();				
			}
    	}
    	else if (3 == file_type_int) {
    		// Mode 3 returns the script without a check, since fill lists only .txt files in that
    		// mode.
    		resultData.putExtra("beep_script", chosenFile);
	        setResult(RESULT_OK, resultData);
	        finish();
    	}
    }
    /**
     * Display strings for the ListView, rebuilt by fill in the same order as the Option list.
     */
    private String[] files_list;
    /**
     * Project type last read from a .btp file, by fill while listing or by onItemClick when a
     * project is opened; it is returned as the prj_type extra.
     */
    private int prj_type = 0;
    private String[] prj_types_strings;
    private String[] prj_drills_strings;
    /**
     * Depth of the starting folder from getDepth, set once in onCreate.
     */
    private int folderDepth = 0;
    
    /**
     * Dialog confirm: returns the .csv beside chosenFile together with prj_type, the same result
     * as mode 2 in onFileClick.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    	chosenFilePrj = chosenFile.substring(0, chosenFile.lastIndexOf(".")).concat(".csv");
    	Intent resultData = getIntent();
    	resultData.putExtra("open_project", chosenFilePrj);
		resultData.putExtra("prj_type", prj_type);
        setResult(RESULT_OK, resultData);
        finish();
    }
    
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    	Toast.makeText(this, "cancel clicked", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Counts '/'-separated parts, so a leading slash adds one empty part. For example,
     * "/sdcard/IxvoTra" gives 3.
     */
    private int getDepth(String filePath) {
    	return filePath.split("/").length;
    }
    
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked row; the Option at that index decides whether this enters a folder,
		// opens a project or picks a file.
		Option o = adapter.getItem(arg2);
    	// Parent rows count as folders here, so going up follows the same path as going down.
    	if(o.getData().equalsIgnoreCase("folder")||o.getData().equalsIgnoreCase("parent directory"))
    	{
    		// In mode 2 a folder is a project: the click opens its .btp file, records today's open
    		// and returns the project at once.
    		if (2 == file_type_int) {
    			//open file - counting opened_nums
				 String prj_path = o.getPath().concat(File.separator).concat(o.getName()).concat(".btp");
				 String date = DateFormat.getDateTimeInstance().format(new Date());
				 try{					 
					 //0 - no opennum line, 1 - opennum from another day, 2 - opennum from today
					 int num_found = 0;
			        ArrayList<String> lines=new ArrayList<String>();
			        
			        File f1 = new File(prj_path);
			        FileReader fr = new FileReader(f1);
			        BufferedReader br = new BufferedReader(fr);
			        String line = "";
			        line = br.readLine();
			        // The first line is the project type; it also goes first into lines so the
			        // rewrite keeps it.
			        prj_type = Integer.parseInt(line);
			        lines.add(line);
			        while ((line = br.readLine()) != null){
			            // num_found follows the last opennum line read: 1 if its day key differs
			            // from today's, 2 if it matches.
			            if (line.contains("opennum")) {
			            	lines.add(line);
			            	num_found = 1;
			            	if (line.substring(0, 10).equals(date.substring(0, 10))) {
			            		num_found = 2;
			            	}
			            }
			            else
			            	lines.add(line);
			        }
			     fr.close();
			     br.close();
			     
			     // The file is truncated and rewritten from lines, so everything read above must
			     // already be held in lines.
			     FileWriter fw = new FileWriter(prj_path, false);
			     BufferedWriter out = new BufferedWriter(fw);

			     // An opennum line from another day is replaced by today's key with count 1.
			     if (1 == num_found) {
			    	 //go throug all lines
			    	 for (int i = 0; i < lines.size(); i++) {
			    		 if (lines.get(i).contains("opennum")) {
			    			 out.write(date.substring(0, 10).concat(" opennum 1\n"));
			    		 }
			    		 else
			    			 out.write(lines.get(i).concat("\n"));
			    	 }
			     }
			     else {
				     // With no opennum line, all lines are copied and a new line with today's key
				     // and count 1 is added at the end.
				     if (2 != num_found) {
				    	 for (int i = 0; i < lines.size(); i++) {
				    		 out.write(lines.get(i).concat("\n"));
				    	 }
				    	 out.write(date.substring(0, 10).concat(" opennum 1\n"));
				     }
				     else {
				    	 //go throug all lines and increment number if date is the same
				    	 for (int i = 0; i < lines.size(); i++) {
				    		 if (lines.get(i).contains("opennum")) {
				    			 // The count is the last space-separated token plus one; the kept
				    			 // prefix runs through the space after the last m, so "<key>
				    			 // opennum 3" becomes "<key> opennum 4".
				    			 int count = Integer.parseInt(lines.get(i).substring(lines.get(i).lastIndexOf(" ")+1, lines.get(i).length()))+1;
				    			 out.write(lines.get(i).substring(0, lines.get(i).lastIndexOf("m")+2).concat(Integer.toString(count)).concat("\n"));
				    		 }
				    		 else
				    			 out.write(lines.get(i).concat("\n"));
				    	 }
				     }
			     }			     
			     out.flush();
			     out.close();
			     
			     //scan media to use new Date modidied
			     MediaScannerConnection.scanFile(this,new String[] { prj_path }, null, null);
		      }catch(Exception e){
		        // On any read or write error the project is still returned below, with prj_type as
		        // last set.
		        System.err.println("Error: " + e.getMessage());
		     }
				 
				 Intent resultData = getIntent();
				// Swaps the .btp extension for .csv to name the project data file returned to the
				// caller.
				chosenFilePrj = prj_path.substring(0, prj_path.lastIndexOf(".")).concat(".csv");
				resultData.putExtra("open_project", chosenFilePrj);
				resultData.putExtra("prj_type", prj_type);
				setResult(RESULT_OK, resultData);
				finish();
			}
    		else if (4 == file_type_int) {
    			Intent resultData = getIntent();
				// Mode 4 returns the clicked folder's path as the new work_dir.
				resultData.putExtra("work_dir", o.getPath());
				setResult(RESULT_OK, resultData);
				finish();
    		}
    		else {
	    		//allow going at most one level above the starting folder
	    		if (getDepth(o.getPath()) > folderDepth-2) {
	    			// With a start of "/storage/emulated/0/IxvoTra" (depth 5) the limit is 3:
	    			// "/storage/emulated/0" (depth 4) opens, "/storage/emulated" (depth 3) does
	    			// not.
	    			String oPath = o.getPath();
	    			currentDir = new File(oPath);
	    			fill(currentDir);
	    			// Only modes 2, 6 and 7 have this second header; it shows the last segment of
	    			// the new folder.
	    			if (fileMessageText_1 != null)
	    				fileMessageText_1.setText("Select from folder: " + oPath.split("/")[oPath.split("/").length-1]);
	    		}    		 	    			    		
    		}
    	}
    	else {
    		// Any other row is a file and is handled by mode in onFileClick.
    		onFileClick(o);
    	}
	}
}
