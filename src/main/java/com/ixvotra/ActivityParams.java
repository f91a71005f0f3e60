package com.ixvotra;

import android.graphics.Bitmap;

import java.util.Locale;

/**
 * Object Class holding the parameters of an activity: name, id, device count,
 * type, option flags, description and image
 */
public class ActivityParams implements Comparable<ActivityParams>
{
	//different activity types
	public static final int Act_Beep_Test = 2;
	/**
	 * The type constants are distinct values kept in activityType. The option flags below are
	 * separate bits in extraOptions.
	 */
	public static final int Act_Gates = 1;
	public final static int Act_Photo_Finish = 3;
	public final static int Act_Photo_Finish_Gates = 4;
	
	//value of the bit for each option in the extra options
	public final static int sprint40FlagValue = 0x80;
	/**
	 * Each flag is a single bit within the low byte, so any combination of flags can be set at the
	 * same time.
	 */
	public final static int showTimeValue = 0x40;
	public final static int torsoDetectionValue = 0x20;
	public final static int eliteActivityValue = 0x10;
	
	private String activityName = "";
	private String activityId = "";
	private int DeviceCount = 1;
	private int activityType = Act_Gates;
	/**
	 * The default options value of 1 sets none of the named flags.
	 */
	private int extraOptions = 1;
	private String description = "";
	private Bitmap image = null;
	
	public ActivityParams(String name, String id, int devc, int type, int opts)
	{
		activityName = name;
		activityId = id;
		DeviceCount = devc;
		activityType = type; 
		extraOptions = opts;//bits for different options
	}
	
	public ActivityParams(String name, String id, int devc, int type, int opts, String descr, Bitmap img)
	{
		activityName = name;
		activityId = id;
		DeviceCount = devc;
		activityType = type; 
		extraOptions = opts;//bits for different options
		description = descr;
		image = img;
	}
	
	//************************************************************************
	//************************************************************************
	//*************************** GET Functions ******************************
	//************************************************************************
	//************************************************************************
	
	/**
	 * @return the activity name
	 */
	public String getName()
	{
		return activityName;
	}
	
	/**
	 * @return the activity DB id
	 */
	public String getId()
	{
		return activityId;
	}
	
	/**
	 * @return the device count given for this activity; number of programmed checkpoints
	 */
	public int getDeviceCount()
	{
		return DeviceCount;
	}
	
	/**
	 * @return the activity type given for this activity
	 */
	public int getActivityType()
	{
		return activityType;
	}
	
	/**
	 * @return the extra options for this activity
	 */
	public int getExtraOptions()
	{
		return extraOptions;
	}
	
	/**
	 * @return the description for this activity
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * @return a bitmap image for this activity
	 */
	public Bitmap getImage()
	{
		return image;
	}
	
	/**
	 * this function returns the time for this activity, given by the activity ID
	 * @return returns the sprint pass time
	 */
	public int getPassFailTime()
	{
		if(isActivityTypeSprint40())
		{
			// This expects the first six characters of the id to be digits padded with 'x'. It
			// throws NumberFormatException if anything else remains after the 'x' characters are
			// removed.
			return Integer.parseInt(activityId.substring(0, 6).replaceAll("x", ""));
		}
		else
			return 0;
	}
	
	/**
	 * this function returns true if the multiple consecutive sprint test option is enabled for this activity
	 * @return true if it is the multiple consecutive sprint test type; false otherwise
	 */
	public boolean isActivityTypeSprint40()
	{
		return ((extraOptions&sprint40FlagValue)>0);
	}
	
	/**
	 * this function returns true if the show time since last attempt option is enabled for this activity
	 * @return true if it is the show time since last attempt; false otherwise
	 */
	public boolean isShowTimeSinceLastAttemptEnabled()
	{
		return ((extraOptions&showTimeValue)>0);
	}
	
	/**
	 * this function returns true if torso detection is enabled for this activity
	 * @return true if torso detection is enabled; false otherwise
	 */
	public boolean isTorsoDetectionEnabled()
	{
		return ((extraOptions&torsoDetectionValue)>0);
	}
	
	/**
	 * this function returns true if this activity is of the simple type
	 * @return true if the simple flag is set; false otherwise
	 */
	public boolean isActivityTypeSimple()
	{
		// Despite the name, this tests the bit named eliteActivityValue, 0x10.
		return ((extraOptions&eliteActivityValue)>0);
	}
	
	//************************************************************************
	//************************************************************************
	//*************************** SET Functions ******************************
	//************************************************************************
	//************************************************************************
	
	/**
		Functions that allow us to have access to the binary value on the last digit
	 of the extra options integer and set its value to true; or false
	 * @param enabled true if the activty type is Multiple consecutive sprint test
	 */
	public void setActivityTypeSprint40(boolean enabled)
	{
		if(enabled)
			extraOptions = extraOptions | (sprint40FlagValue);
		else//i have to clear this flag only
			extraOptions = extraOptions & Integer.parseInt("0"+"1111111", 2);
	}
	
	/**
		Functions that allow us to have access to the binary value on the corresponding
	 choice of the extra options integer and set its value to true; or false
	 * @param enabled true if the activty type has this option to be shown in the UI
	 */
	public void setShowTimeSinceLastAttempt(boolean enabled)
	{
		if(enabled)
			extraOptions = extraOptions | (showTimeValue);
		else//i have to clear this flag only
			extraOptions = extraOptions & Integer.parseInt("10"+"111111", 2);
	}
	
	/**
		Functions that allow us to have access to the binary value on the corresponding
	 choice of the extra options integer and set its value to true; or false
	 * @param enabled true if the activty type has this option to be shown in the UI
	 */
	public void setTorsoDetection(boolean enabled)
	{
		if(enabled)
			extraOptions = extraOptions | (torsoDetectionValue);
		else//i have to clear this flag only
			extraOptions = extraOptions & Integer.parseInt("110"+"11111", 2);
	}
	
	/**
		Functions that allow us to have access to the binary value on the corresponding
	 choice of the extra options integer and set its value to true; or false
	 * @param setSimple true if the activity is of the simple type
	 */
	public void setActivityTypeSimple(boolean setSimple)
	{
		if(setSimple)
			extraOptions = extraOptions | (eliteActivityValue);
		else//i have to clear this flag only
			extraOptions = extraOptions & Integer.parseInt("1110"+"1111", 2);
	}
	
	/**
	 * Sets up the activity name to the provided name
	 * @param name the activity name string
	 */
	public void setName(String name)
	{
		activityName = name;
	}
	
	/**
	 * Sets up the activity db id to the provided name
	 * @param id the activity id string name
	 */
	public void setId(String id)
	{
		// Changing the id also changes the sprint pass time, because getPassFailTime reads it from
		// the first six characters of the id.
		activityId = id;//this also keeps the test time for the activity
	}
	
	/**
	 * Sets up the device count for the current activity
	 * @param devc the device count - amount of programmed checkpoints
	 */
	public void setDeviceCount(int devc)
	{
		DeviceCount = devc;
	}
	
	/**
	 * Sets up the activity type
	 * @param type the given activity type - for instance Act_Gates
	 */
	public void setActivityType(int type)
	{
		activityType = type;
	}
	
	/**
	 * Sets up the extra options according to the activity requirements
	 * @param opts the given extra options - Torso detection, sprint40 etc
	 */
	public void setExtraOptions(int opts)
	{
		extraOptions = opts;
	}
	
	/**
	 * Sets up the activity description with the given parameter
	 * @param descr the given description for the activity
	 */
	public void setDescription(String descr)
	{
		description = descr;
	}
	
	/**
	 * Sets up the image for this activity
	 * @param img the bitmap image for this activity
	 */
	public void setImage(Bitmap img)
	{
		image = img;
	}
	
	/**
	 * Function with basic comparing algorithm/ordering for activities based on alphabetical order
	 * Usual comparable method
	 */
	@Override
	public int compareTo(ActivityParams another) 
	{
		// The comparison ignores case and uses the device's default locale. A null name on this
		// object throws; a null name on the other object throws NullPointerException.
		if (activityName == null) 
		{
			throw new IllegalArgumentException();
		}
		return activityName.toLowerCase(Locale.getDefault()).compareTo(another.getName().toLowerCase(Locale.getDefault()));
	}
}
