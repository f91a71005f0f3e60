package com.ixvotra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that shows one activity as swipeable pages: page 0 is a summary text, and each later page
 * is one stored description resource. Delete, remove-page and add-image are not done here. They
 * are returned to the caller through setResult and then this screen finishes.
 */
public class ActivityDetailsView extends FragmentActivity implements ChooseNameDialogFragment.NoticeDialogListener, dbButtonListArrayAdapter.ButtonListArrayAdapterCallback
{
    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    ViewPager mViewPager;
    /**
     * These fields are static because the static nested pager adapter and page fragment read them
     * directly. They hold only the most recently opened activity, so opening a second instance
     * overwrites what the first one shows.
     */
    private static int numberOfResources = 0;
    private static int[] resourcesTypes;
    private static String[] resourcesPaths;
    private static String activityId = "";
    private static String activityName = "";
    private static String activityDescription = "";
    private static int activityType = 0;
    private static int activityDeviceCount = 0;
    private static String activityDetails = "";
    private static ActivityParams currentActivity;
    private static int extraOptions = 0;
    private String activityCreationImagePath;
    
    private final static int REQUEST_CHOOSE_FILE = 2;
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The statics are filled before super.onCreate. Restored page fragments can be recreated
        // during super.onCreate and read activityDetails and numberOfResources at that point.
        Intent intent = getIntent();
        // Every extra read here is assumed to be present. If the intent has no extras, getExtras()
        // returns null and the screen fails with a NullPointerException.
        activityId = intent.getExtras().getString("activity_id");
        numberOfResources = getNumberOfResources(activityId);
        // Both arrays are sized numberOfResources - 1. Their index i matches pager position i + 1,
        // because position 0 is the details page.
        resourcesTypes = getResourcesTypes(numberOfResources, activityId);
        resourcesPaths = getResourcesPaths(numberOfResources, activityId);
        activityName = intent.getExtras().getString("activity_name");
        activityDescription = intent.getExtras().getString("activity_description");
        activityType = intent.getExtras().getInt("activity_type");
        activityDeviceCount = intent.getExtras().getInt("device_count");
        extraOptions = intent.getExtras().getInt("extra_options");
        currentActivity = new ActivityParams(intent.getExtras().getString("activity_name"),intent.getExtras().getString("activity_id"), intent.getExtras().getInt("device_count"), intent.getExtras().getInt("activity_type"), intent.getExtras().getInt("extra_options"), intent.getExtras().getString("activity_description"), null);
        // This must run after currentActivity is built, because the summary text is read from it.
        activityDetails = setActivityDetailsText();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_view);
        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				// The menu is rebuilt when a swipe starts to settle, not when the page is
				// selected. The current item is already the target page at that point, so the menu
				// matches the page being landed on.
				if(state==ViewPager.SCROLL_STATE_SETTLING)
				{
					//called when changed
					if(mViewPager.getCurrentItem()==0)
					{
						setSpinnerDropdownItems(true);
					}
					else
						setSpinnerDropdownItems(false);
				}
			}
		});
        // The screen always opens on page 0, so the menu starts out in its first-page form.
        setSpinnerDropdownItems(true);
    }
    
    /**
     * function that sets the activity's details text information
     * @return returns a string that is a summary of all information for the given activity
     */
    private String setActivityDetailsText()
    {
    	activityDetails = 
    			"Name: "+currentActivity.getName()+"\n"+
    			"Type: "+getActTypeString(currentActivity.getActivityType())+"\n"+
    			"Number of gates/checkpoints: "+currentActivity.getDeviceCount();
    	if(currentActivity.isActivityTypeSprint40())
    	{
    		activityDetails+="\nMultiple consecutive sprint test: enabled";
    		// The first six characters of the id hold the pass time, padded with 'x'. For example,
    		// an id starting "xx1500" shows "1500ms". An id shorter than six characters throws
    		// StringIndexOutOfBoundsException.
    		activityDetails+="\nSprint pass time: "+activityId.substring(0, 6).replaceAll("x", "")+"ms";
    	}
    	else
    		activityDetails+="\nMultiple consecutive sprint test: disabled";
    	if(currentActivity.isShowTimeSinceLastAttemptEnabled())
    		activityDetails+="\nShow time since last attempt: enabled";
    	else
    		activityDetails+="\nShow time since last attempt: disabled";
    	if(currentActivity.isTorsoDetectionEnabled())
    		activityDetails+="\nTorso detection: enabled";
    	else
    		activityDetails+="\nTorso detection: disabled";
    	activityDetails += "\nBasic description: "+currentActivity.getDescription();
    	
    	return activityDetails;
    }

    /**
     * function that will set the spinner activity page as well as its drop down items
     * @param isFirstPage passed to the drop down adapter to tell whether the first (details) page is shown
     */
    private void setSpinnerDropdownItems(boolean isFirstPage)
    {
    	//the spinner will contain "icons", located on the top left corner, in order to provide menu actions
        Spinner extraSpinnerButtons = (Spinner)findViewById(R.id.extraActivityCollectionSpinner);
        
        List<String> activityExtraList = new ArrayList<String>();
        // Each entry is an empty string because the adapter draws the rows as buttons. Only the
        // row index matters, and listButtonPressed maps it to an action.
        activityExtraList.add("");//this will be the spinner "icon"
        // Rows 1 to 3 (delete activity, edit or remove page, add image) are offered only outside
        // simple mode and for activities without the 0x10 flag. Otherwise only row 0, which
        // deletes results, remains.
        if(!MainActivity.functionalModeSimpleEnabled && !currentActivity.isActivityTypeSimple())
        {
	        activityExtraList.add("");
	        activityExtraList.add("");
	        activityExtraList.add("");
        }
        
        //custom ArrayAdapter to deal with button drop down menu
        dbButtonListArrayAdapter listAdapter = new dbButtonListArrayAdapter(this, R.layout.db_custom_list_item_button_dropdown, activityExtraList, R.id.extraActivityCollectionSpinner, true, "BUTTON", false, 9, false, isFirstPage);
        listAdapter.setDropDownViewResource(R.layout.db_custom_list_item_button_dropdown);
        listAdapter.setCallback(this);
        extraSpinnerButtons.setAdapter(listAdapter);
        extraSpinnerButtons.setBackgroundResource(R.drawable.button_yellow_str);
    }
    
    /**
     * Returns the corresponding string name of the given integer activity type
     * @param iActType the integer representation of the activity type
     * @return the corresponding string name
     */
    private String getActTypeString(int iActType) 
    {
		// Any type value outside the four known constants shows as an empty string in the summary.
		switch(iActType)
		{
		case ActivityParams.Act_Photo_Finish:
			return "Photo finish";
		case ActivityParams.Act_Photo_Finish_Gates:
			return "Photo finish + gates";
		case ActivityParams.Act_Beep_Test:
			return "Beep test";
		case ActivityParams.Act_Gates:
			return "BT gates";
		default:
			return "";
		}
	}
    
    /**
     * retrieves the number of resources, plus one for the information page, of an activity
     * @param actId activity id
     * @return an integer representing the number of resources
     */
    private int getNumberOfResources(final String actId)
    {
       	//get number of extra resource for the current activity from the database
    	int resNumber = 1;
       	try
   		{
   			DBAdapter dba = new DBAdapter(this);
   			dba.open();
   			resNumber += dba.getNumberOfExtraActivityDescriptionResources(actId);
   			dba.close();
   		}
   		catch(Exception e)
   		{
   			e.printStackTrace();
   		}
   		return resNumber;
    }
    
    /**
     * retrieves all the types for different resources that an activity might have
     * @param numberOfRes the number of resources that the activity has
     * @param actId activity id
     * @return an integer array with all the different resource types for an activity
     */
    private int[] getResourcesTypes(final int numberOfRes, final String actId)
    {
    	//get types of extra resources for the current activity from the database
    	int types[] = new int[numberOfRes-1];
    	try
   		{
   			DBAdapter dba = new DBAdapter(this);
   			dba.open();
   			// Resources are fetched by index 0 to count - 1. If the loop fails partway, the
   			// remaining entries keep the int default of 0.
   			for(int i = 0;i<types.length;i++)
   				types[i] = dba.getActivityDescriptionType(i, actId);
   			dba.close();
   			return types;
   		}
   		catch(Exception e)
   		{
   			e.printStackTrace();
   		}
    	return types;
    }
    
    /**
     * retrieves all the paths for the different resources that an activity might have
     * @param numberOfRes the number of resources that the activity has
     * @param actId activity id
     * @return a string array with all the different paths to resources for a specific activity
     */
    private String[] getResourcesPaths(final int numberOfRes, final String actId)
    {
    	//get the paths of extra resources for the current activity from the database
    	String paths[] = new String[numberOfRes-1];
    	try
   		{
   			DBAdapter dba = new DBAdapter(this);
   			dba.open();
   			for(int i = 0;i<paths.length;i++)
   				paths[i] = dba.getActivityDescriptionPath(i, actId);
   			dba.close();
   			return paths;
   		}
   		catch(Exception e)
   		{
   			e.printStackTrace();
   		}
    	return paths;
    }
    
    /**
     * this function starts a new activity in order to retrieve a path from the user,
     * after filters are applied by the file chooser
     * @param type, an integer representing the type of resources we are looking for
     * @param dir_path a string representing the work directory
     */
    private void startFileChooser(int type, String dir_path)
    {
    	Intent intent = new Intent(this, FileChooser.class);
    	intent.putExtra("work_dir", dir_path);
    	intent.putExtra("file_type", type);
    	//send the project types and drills to the file chooser
    	intent.putExtra("project_types", MainActivity.project_types);
    	intent.putExtra("drills", MainActivity.drills);
    	// onActivityResult handles this request code and reads the chosen path from the
    	// "open_activity_image" extra.
    	startActivityForResult(intent, REQUEST_CHOOSE_FILE);
    }
    
    /**
     * starts a dialog window that will ask for the users confirmation (decision) about a certain action
     * such as: delete activity, delete results etc;
     * @param key string message associated with the decision
     * @param confText string text, for instance: "Do you want to delete this activity?";
     */
    private void showConfirmationDialog(String key, String confText)
    {
		// The key is stored only as a flag in the dialog's arguments. onDialogPositiveClick checks
		// which key is present to decide what to do. The dialog is not cancelable, so it must be
		// answered with a button.
		DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
		Bundle args = new Bundle();
		args.putString(key, "Show confirmation dialog");
		args.putString("confirmationText", confText);
		nameChooseDialog.setCancelable(false);
	    nameChooseDialog.setArguments(args);
		nameChooseDialog.show(getSupportFragmentManager(), "...");
    }
    
    /**
     * shows an edit dialog window that will allow us to edit an activities details such as
     * different activity options
     */
    private void showEditActivityDialog()
    {
		DialogFragment nameChooseDialog = new ChooseNameDialogFragment();
		Bundle args = new Bundle();
		// The presence of this description key is how onDialogPositiveClick recognises an edit
		// dialog. The dialog is expected to write the edited values back into these same keys.
		args.putString("activity_edit_details_description", currentActivity.getDescription());
		args.putString("activity_details_activity_name", currentActivity.getName());
		if(currentActivity.isTorsoDetectionEnabled())
			args.putBoolean("torso_detection", true);
		else
			args.putBoolean("torso_detection", false);
		if(currentActivity.isShowTimeSinceLastAttemptEnabled())
			args.putBoolean("show_time_since_last", true);
		else
			args.putBoolean("show_time_since_last", false);
		nameChooseDialog.setCancelable(true);
	    nameChooseDialog.setArguments(args);
		nameChooseDialog.show(getSupportFragmentManager(), "...");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                // Create a simple intent that starts the hierarchical parent
                // activity and
                // use NavUtils in the Support Package to ensure proper
                // handling of Up.
                Intent upIntent = new Intent(this, MainActivity.class);
                // Up starts a new task with a built back stack only when this screen is not in the
                // app's own task. Otherwise it returns to the existing MainActivity.
                if (NavUtils.shouldUpRecreateTask(this, upIntent))
                {
                    // This activity is not part of the application's task, so
                    // create a new task
                    // with a synthesized back stack.
                    TaskStackBuilder.from(this).addNextIntent(upIntent)
                            .startActivities();
                    finish();
                }
                else
                {
                    // This activity is part of the application's task, so
                    // simply
                    // navigate up to the hierarchical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // See which child activity is calling us back.
        switch (requestCode) 
        {
	        case REQUEST_CHOOSE_FILE:
	            if (resultCode == Activity.RESULT_OK) 
	            {
	                //get the file path, ask to add it to the activity
	            	activityCreationImagePath = data.getExtras().getString("open_activity_image");
	        		// The prompt shows only the file name, which is the text after the last '/'.
	        		// For example, "/a/b/pic.png" shows "pic.png".
	        		showConfirmationDialog("confirm_add_activity_image", "add image: \""+activityCreationImagePath.split("/")[activityCreationImagePath.split("/").length-1]+"\"?");
	            }
	            break;
	        default:
	        	break;
        }
	}
  
    /**
     * @see ChooseNameDialogFragment.NoticeDialogListener#onDialogPositiveClick(android.support.v4.app.DialogFragment)
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) 
    {
    	//based on the pseudo flags we set, choose which action to take now
    	Bundle args = dialog.getArguments();
    	if(args.containsKey("prj_creation")) return; // Back on the cancelable edit dialog (CNDF onCancel) saves nothing
    	if(args.containsKey("confirm_delete_activity"))
    	{
    		// The result reuses the launching intent, so the caller gets its original extras back
    		// along with the flags added here.
    		Intent resultData = getIntent();
    		resultData.putExtra("confirmdelact", true);
    		resultData.putExtra("activity_id", activityId);
    		setResult(Activity.RESULT_OK,resultData);
    		finish();
    	}
    	else if(args.containsKey("confirm_delete_all_activity_results"))
    	{
    		try
    		{
    			// call the database and delete all runs for this activity only
    			DBAdapter dba = new DBAdapter(getApplicationContext());
    			dba.open();
    			dba.deleteAllActivityMeasurements(currentActivity.getId());
    			Toast.makeText(getApplicationContext(), 
    					"Activity results deleted", 
    					Toast.LENGTH_SHORT)
    					.show();
    			dba.close();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	else if(args.containsKey("confirm_remove_current_page"))
    	{
    		//return the index of the page to remove to the calling activity
    		Intent resultData = getIntent();
    		// The index returned is the pager position. Position 0 is the details page, so the
    		// index of a stored resource is that position minus 1.
    		resultData.putExtra("confirm_remove_page_from_activity", mViewPager.getCurrentItem());
    		resultData.putExtra("activity_id", activityId);
    		resultData.putExtra("activity_name", activityName);
    		setResult(Activity.RESULT_OK,resultData);
    		finish();
    	}
    	else if(args.containsKey("confirm_add_activity_image"))
    	{
    		//return the path of the image page to add to the calling activity
    		Intent resultData = getIntent();
    		resultData.putExtra("add_page_to_activity_details", activityCreationImagePath);
    		resultData.putExtra("activity_id", activityId);
    		resultData.putExtra("activity_name", activityName);
    		setResult(Activity.RESULT_OK,resultData);
    		finish();
    	}
    	else if(args.containsKey("activity_edit_details_description"))
    	{
    		try
    		{
    			DBAdapter dba = new DBAdapter(getApplicationContext());
    			dba.open();
    			currentActivity.setDescription(args.getString("activity_edit_details_description"));
    			currentActivity.setName(args.getString("activity_details_activity_name"));
    			activityName = currentActivity.getName();
    			currentActivity.setShowTimeSinceLastAttempt(args.getBoolean("show_time_since_last"));
    			currentActivity.setTorsoDetection(args.getBoolean("torso_detection"));
    			dba.updateActivityDetails(currentActivity);
    			dba.close();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		// The summary is rebuilt first. notifyDataSetChanged then recreates every page,
    		// because getItemPosition returns POSITION_NONE, so page 0 picks up the new text.
    		setActivityDetailsText();
    		mDemoCollectionPagerAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * @see ChooseNameDialogFragment.NoticeDialogListener#onDialogNegativeClick(android.support.v4.app.DialogFragment)
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) 
    {
    	//nothing since we cancel the confirmation
    }   

    /**
     * function referenced from dbButtonListArrayAdapter class; allows us to know what this button does
     * @see dbButtonListArrayAdapter.ButtonListArrayAdapterCallback#listButtonPressed(java.lang.String, int, int)
     */
    @Override
    public void listButtonPressed(String row_string, int row_index, int spinnerID) 
    {
    	//if the spinner IDs match
    	if(spinnerID==R.id.extraActivityCollectionSpinner)
    	{
    		// The row indices follow the order in which setSpinnerDropdownItems adds entries. When
    		// only row 0 exists, rows 1 to 3 cannot be pressed.
    		if(row_index==0)
    		{
    			showConfirmationDialog("confirm_delete_all_activity_results", "Delete all results from "+currentActivity.getName()+"?");
    		}
    		else if(1==row_index)
    		{
    			showConfirmationDialog("confirm_delete_activity", "Delete activity: "+activityName+" ?");
    		}
    		else if(2==row_index)
    		{
    			//edit the details on the first page, otherwise remove the currently viewed page
    			if(mViewPager.getCurrentItem()==0)
    				showEditActivityDialog();
    			else
    				showConfirmationDialog("confirm_remove_current_page", "Remove current page?");
    		}
    		else if(3==row_index)
    		{
    			//choose an image page to add to activity
    			startFileChooser(7, workWithFiles.getTopDir(false));
    		}
    	}
   	}
    
    /**
     * Performs swipes from one activity page to another; the first page holds the activity details
     */
    public static class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter
    {
        public DemoCollectionPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            Fragment fragment = new DemoObjectFragment();
            Bundle args = new Bundle();
            // ARG_OBJECT is 1-based, so page i stores i + 1. Both the checks for the first and
            // last page and the check for the details page depend on this.
            args.putInt(DemoObjectFragment.ARG_OBJECT, i + 1); // Our object is just an integer :-P
            if(i>=1)
            {
            	// For i >= 1, the entry read is i - 1. This requires both resource arrays to hold
            	// at least numberOfResources - 1 entries.
            	args.putInt(DemoObjectFragment.ARG_TYPE, resourcesTypes[i-1]);
            	args.putString(DemoObjectFragment.ARG_PATH, resourcesPaths[i-1]);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return numberOfResources;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "Page: " + (position + 1);
        }
        
        @Override
        public int getItemPosition(Object object) 
        {
          //always recreate the pages when the data set changes
          return POSITION_NONE;
        }
    }

    /**
     * Represents an object in the collection.
     */
    public static class DemoObjectFragment extends Fragment
    {
        public static final String ARG_OBJECT = "object";
        public static final String ARG_TYPE = "object type";
        public static final String ARG_PATH = "object_path";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        	Bundle args = getArguments();
            View rootView;
            rootView = inflater.inflate(R.layout.activity_collection_object, container, false);
            //check if this button is first, then set the "prev" button invis, if last then set "next" invis
            if( 1 == args.getInt(ARG_OBJECT))
            {
            	Button previousButton = (Button)rootView.findViewById(R.id.activityDescriptionPrevButton);
            	previousButton.setVisibility(View.GONE);
            }
            // On a single-page activity both checks match, so both the previous and next buttons
            // are hidden.
            if(args.getInt(ARG_OBJECT) == numberOfResources)
            {
            	Button nextButton = (Button)rootView.findViewById(R.id.activityDescriptionNextButton);
            	nextButton.setVisibility(View.GONE);
            }
            
            	if( 1 == args.getInt(ARG_OBJECT))
            	{
            		//display details of activity such as name, type etc
            		TextView textDescription = (TextView)rootView.findViewById(R.id.activityDescriptionTextx);
                    textDescription.setText(activityDetails);
                    ImageView img = (ImageView)rootView.findViewById(R.id.activityDescriptionImagex);
                	img.setVisibility(View.GONE);
            	}
            	else if(5 == args.getInt(ARG_TYPE))
            	{
            		TextView textDescription = (TextView)rootView.findViewById(R.id.activityDescriptionTextx);
                	textDescription.setVisibility(View.GONE);
            		ImageView img = (ImageView)rootView.findViewById(R.id.activityDescriptionImagex);
            		
            		BitmapFactory.Options options = new BitmapFactory.Options();
            		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            		// The file is decoded at full size. decodeFile returns null for a missing or
            		// unreadable file, which leaves the image view empty.
            		Bitmap originalBitmap = BitmapFactory.decodeFile(args.getString(ARG_PATH),options);
            		img.setImageBitmap(originalBitmap);
            	}
            return rootView;
        }
    }
}
