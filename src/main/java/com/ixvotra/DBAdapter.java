/*
 * Wraps one SQLite database file for the app. A nested SQLiteOpenHelper builds every table and
 * seeds demo athletes, a team, activities and their definitions when the file is first created,
 * and the outer methods read and write those tables. Callers construct the adapter, call open() to
 * get the writable connection held in db, use the query, save, update and sync methods, then call
 * close(). Most ids are MD5 hex strings of input text plus the current time in milliseconds.
 * Device-side saves query for an existing row, then either update its Content or insert a new row,
 * while read helpers collapse results into strings, lists or arrays and return "" or 0 when
 * nothing matches.
 */
package com.ixvotra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBAdapter {

	SimpleDateFormat TimeStampFormatter;
	/**
	 * Helper that creates the schema on first use of the database file and hands out the
	 * connection in open(); close() closes the connection through it.
	 */
	private DatabaseHelper DBHelper;
	/**
	 * Writable handle set by open(). It stays null until then, so every query, insert, update and
	 * delete method below needs open() to have been called first.
	 */
	private SQLiteDatabase db;
	/**
	 * Passed to the helper at construction and kept for the toast shown by
	 * saveAthletesToNewGroupFromAndroid.
	 */
	private final Context context;
	
	/* DATABASE VERSION & NAME */
	public static final int DATABASE_VERSION = 1;
	/**
	 * File name and version handed to SQLiteOpenHelper. The helper runs onCreate only when this
	 * file does not exist yet, so schema changes made below reach new installs only, unless
	 * onUpgrade handles them.
	 */
	public static final String DATABASE_NAME = "IxvoTra.db";

	/* **** TABLES **** */
	
	/* USERS TABLE */
	public static final String USERS_TABLE = "Users";
	
		 /* FIELDS OF TABLE */
		public static final String USER = "User";
		/**
		 * Each constant's value is the literal column name used in CREATE TABLE and in every
		 * query, so changing a value changes the SQL for new installs only. Several constants,
		 * such as ENABLED, PERSON, COMPANY and TIMESTAMP, are shared by many tables.
		 */
		public static final String USERNAME = "UserName";
		public static final String PASSWORD = "Password";
		public static final String PERSON = "Person";
		public static final String USER_TYPE = "UserType";
		public static final String ENABLED = "Enabled";
		public static final String VALID_FROM = "ValidFrom";
		public static final String VALID_TO = "ValidTo";
		
	/* COMPANIES TABLE */
	public static final String COMPANIES_TABLE = "Companies";
	
		/* FIELDS OF TABLE */
		public static final String COMPANY = "Company";
		public static final String COMPANY_NAME = "CompanyName";
		public static final String COMPANY_ADDRESS = "CompanyAddress";
		public static final String COMPANY_PHONE = "CompanyPhone";
		public static final String COMPANY_EMAIL = "CompanyEmail";
		public static final String COMPANY_LOGO = "CompanyLogo";
		public static final String LIMIT_ATHLETES = "LimitAthletes";
		public static final String LIMIT_PERSONS = "LimitPersons";
		public static final String LIMIT_GROUPS = "LimitGroups";
	
	/* PERSONS TABLE */
	public static final String PERSONS_TABLE = "Persons";

		 /* FIELDS OF TABLE */
		public static final String LAST_NAME = "LastName";
		public static final String POSITION = "Position";
		
	/* ATHLETES TABLE */
	public static final String ATHLETES_TABLE = "Athletes";
     
     /* FIELDS OF TABLE */
		public static final String ATHLETE = "Athlete";
		public static final String FIRST_NAME = "FirstName";
		public static final String DATE_OF_BIRTH = "DateOfBirth";
		public static final String CREATION_LOCATION = "CreationLocatiofn";
		public static final String VISIBLE_TO_ALL = "VisibleFToAll";
		/**
		 * Shared by several tables but filled in different formats. Athlete, activity, event, gate
		 * setup, membership and measurement rows saved from the device get the current time in
		 * milliseconds as a decimal string, while group rows and the seeded demo rows hold
		 * yyyy-MM-dd HH:mm:ss text.
		 */
		public static final String TIMESTAMP = "TimeStamp";
		public static final String CREATED_BY = "CreatedBy";
		public static final String CHANGED_TIMESTAMP = "ChangedTimeStamp";
		public static final String CHANGED_BY = "ChangedBy";
		/**
		 * Holds the athlete's full name as one string. saveAthleteFromAndroid writes first and
		 * last name joined by a space, updateAthleteNameForAthleteId writes the name exactly as
		 * typed, and getAthleteIdFromAthleteNameOld looks athletes up by it.
		 */
		public static final String ATHLETE_NAME_OLD = "AthleteNameOld";
		
	/* ACTIVITIES TABLE */
	public static final String ACTIVITIES_TABLE = "Activities";
	
		/* FIELDS OF TABLE */
		public static final String ACTIVITY = "Activity";
	      public static final String ACTIVITY_NAME = "ActivityName";
	      public static final String ACTIVITY_DESCRIPTION = "ActivityDescription";
	      /**
	       * These three constants do not match their columns' names: ACTIVITY_TYPE is the column
	       * MaxGateCount, DEVICE_COUNT is MinGateCount and EXTRA_OPTIONS is RepetitionCount.
	       * saveActivityFromAndroid and the sync methods write the max count, the min count and
	       * the repetition count through them in that pairing.
	       */
	      public static final String ACTIVITY_TYPE = "MaxGateCount"; 
	      public static final String DEVICE_COUNT = "MinGateCount"; 
	      public static final String EXTRA_OPTIONS = "RepetitionCount"; 
	
      /* ACTIVITY DEFINITIONS TABLE */
      public static final String ACTIVITY_DEFINITIONS_TABLE = "ActivityDefinitions";
      
      	/* FIELDS OF TABLE */
      	public static final String ACTIVITY_DEFINITION = "ActivityDefinition";
      	public static final String ACTIVITY_DEFINITION_NAME = "ActivityDefinitionName";
         public static final String UNIT = "Unit";
         public static final String PRECISION = "Precision";
         public static final String SORT_ORDER = "SortOrder";
         
     /* ACTIVITY DESCRIPTIONS TABLE */
     public static final String ACTIVITY_DESCRIPTIONS_TABLE = "ActivityDescriptions";
      
      	/* FIELDS OF TABLE */
         public static final String ACTIVITY_DESCRIPTION_TITLE = "ActivityDescriptionTitle";
         public static final String ACTIVITY_DESCRIPTION_CONTENT = "ActivityDescriptionContent";
         public static final String ACTIVITY_DESCRIPTION_TYPE = "ActivityDescriptionType";
         
	/* EVENTS TABLE */
	public static final String EVENTS_TABLE = "Events";
	
		/* FIELDS OF TABLE */
		public static final String EVENT = "Event";
		public static final String EVENT_NAME = "EventName";
		public static final String EVENT_DATE = "EventDate";
		public static final String PLACE = "Place";
		public static final String WEATHER = "Weather";
	
	/* ACTIVITY EVENTS TABLE */
	public static final String ACTIVITY_EVENTS_TABLE = "ActivityEvents";
	
	/* ACTIVITY MEASUREMENT TABLE */
	public static final String ACTIVITY_MEASUREMENTS_TABLE = "ActivityMeasurements";
	
		/* FIELDS OF TABLE */
		public static final String ACTIVITY_MEASUREMENT = "ActivityMeasurement";
		
		/**
		 * Declared TEXT. The device writers fill it with Long.toString of the TimesListOption time
		 * stamp, and the lookups bind the same decimal string, so a match needs exactly the same
		 * digits.
		 */
		public static final String MEASUREMENT_ATTEMPT_ID = "MeasurementAttemptId"; // tento je v podstate iba int, teda to iste ako TimeStamp
		public static final String MEASUREMENT_ATTEMPT_TIMESTAMP = "MeasurementAttemptTimeStamp";
		
		/**
		 * Declared REAL. Device saves put an int here (times in milliseconds, beep test level,
		 * laps or heart rates), sync saves put a Float, and
		 * getActivityMeasurementForAthleteAndAttempt reads the value back with getInt.
		 */
		public static final String CONTENT = "Content";
		public static final String GATE_CODE = "GateCode";
		
	/* ATHLETES GROUPS TABLE */
	public static final String ATHLETES_GROUPS_TABLE = "AthletesGroups";
	
		/* FIELDS OF TABLE */
		public static final String GROUP = "Groupp";
		
	 /* GROUPS TABLE */
	 public static final String GROUPS_TABLE = "Groups";
		 
	 	/* FIELDS OF TABLE */
		public static final String GROUP_NAME = "GroupName";
	 
	 /* GATES SETUP MASTER TABLE */
	 public static final String GATES_SETUP_MASTER_TABLE = "GatesSetupMaster";
		 
		/* FIELDS OF TABLE */
		public static final String GATE_SETUP_MASTER = "GateSetupMaster";
		public static final String GATE_SETUP_MASTER_NAME = "GateSetupMasterName";
	 
	/* GATES SETUP DETAIL TABLE */
	 public static final String GATES_SETUP_DETAIL_TABLE = "GatesSetupDetail";
		 
		/* FIELDS OF TABLE */
		public static final String GATE_SETUP_DETAIL = "GateSetupDetail";
		 
	/* GATES ACTIVITY DEFINITIONS EVENTS TABLE */		 
	 public static final String GATES_ACTIVITY_DEFINITIONS_EVENTS_TABLE = "GatesActivityDefinitionsEvents";
	 
	 /* GATE NAMES  TABLE */		 
	 public static final String GATE_NAMES = "GateNames";
		 
		/* FIELDS OF TABLE */
		 public static final String NICKNAME = "Nickname";
	
		 
 
	/**
	 * Only builds the helper. No database file is opened or created until open() calls
	 * getWritableDatabase, which runs onCreate the first time.
	 */
	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	
	/**
	 * Digests the input's bytes and appends each digest byte as Integer.toHexString of its
	 * unsigned value. A byte below 0x10 therefore yields a single digit, so the result can be
	 * shorter than 32 characters and ids built from it vary in length. The method returns "" only
	 * when the MD5 algorithm is unavailable.
	 */
	private static String md5(String in) {
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        // getBytes() uses the platform default charset, so the same text gives the same hash
	        // only where that charset encodes it the same way.
	        digest.update(in.getBytes());
	        byte[] messageDigest = digest.digest();
	        StringBuffer hexString = new StringBuffer();
	        // 0xFF & widens the signed byte to 0..255 before the hex conversion. Without the mask,
	        // a byte of -1 would print as ffffffff instead of ff.
	        for (int i=0; i<messageDigest.length; i++)
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * Owns schema creation: onCreate builds every table with raw CREATE TABLE statements and seeds
	 * the demo rows, and onUpgrade does nothing.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// No cursor factory is passed, so the default cursors are used. DATABASE_VERSION is
			// the version stamped on the file.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs once, when getWritableDatabase first creates the file. Each demo INSERT follows its
		 * own table's CREATE TABLE, so the table exists before rows go into it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// All statements share one try block. If any statement throws SQLException, the
			// statements after it are skipped and the exception is only printed, leaving the
			// database with just the tables created up to that point.
			try {
				db.execSQL("CREATE TABLE " + USERS_TABLE + 
						" (" +
						USER + " INTEGER PRIMARY KEY, " +
						USERNAME + " TEXT, " +
						PASSWORD + " TEXT, " +
						PERSON + " TEXT, " +
						USER_TYPE + " INTEGER, " +
						ENABLED + " INTEGER, " +
						VALID_FROM + " TEXT, " +
						VALID_TO + " TEXT" +
						");"); // End of table USERS_TABLE creation.
				
				db.execSQL("CREATE TABLE " + COMPANIES_TABLE + 
						" (" +
						COMPANY + " INTEGER PRIMARY KEY, " +
						COMPANY_NAME + " TEXT, " +
						COMPANY_ADDRESS + " TEXT, " +
						COMPANY_PHONE + " TEXT, " +
						COMPANY_EMAIL + " TEXT, " +
						COMPANY_LOGO + " TEXT, " +
						LIMIT_ATHLETES + ", INTEGER, " +
						LIMIT_PERSONS + " INTEGER, " +
						LIMIT_GROUPS + " INTEGER" +
						");"); // End of table COMPANIES_TABLE creation
				
				db.execSQL("CREATE TABLE " + PERSONS_TABLE + 
						" (" +
						PERSON + " TEXT PRIMARY KEY, " +
						COMPANY + " INTEGER, " +
						FIRST_NAME + " TEXT, " +
						LAST_NAME + " TEXT, " +
						POSITION + " TEXT, " +
						CREATION_LOCATION + " INTEGER" +
						");"); // End of table PERSONS_TABLE creation
						
				db.execSQL("CREATE TABLE " + ATHLETES_TABLE + 
						" (" +
						ATHLETE + " TEXT PRIMARY KEY, " +
						COMPANY + " INTEGER, " +
						FIRST_NAME + " TEXT, " +
						LAST_NAME + " TEXT, " +
						DATE_OF_BIRTH + " TEXT, " +
						CREATION_LOCATION + " INTEGER, " + 
						ENABLED + " INTEGER, " +
						VISIBLE_TO_ALL + " INTEGER, " +
						TIMESTAMP + " TEXT, " +
						CREATED_BY + " INTEGER, " +
						CHANGED_TIMESTAMP + " TEXT, " + 
						CHANGED_BY + " INTEGER, " +
						ATHLETE_NAME_OLD + " TEXT" +
						");"); // End of table ATHLETES_TABLE creation
				
				// Four demo athletes follow. All are in company 1, have ENABLED and VISIBLE_TO_ALL
				// set to 1, and have an empty last name and date of birth. Their fixed ids are the
				// ones the AthletesGroups rows below refer to.
				db.execSQL("INSERT INTO " + ATHLETES_TABLE + 
				" (" +
				ATHLETE + ", " +
				COMPANY + ", " +
				FIRST_NAME + ", " +
				LAST_NAME + ", " +
				DATE_OF_BIRTH + ", " +
				CREATION_LOCATION + ", " + 
				ENABLED + ", " +
				VISIBLE_TO_ALL + ", " +
				TIMESTAMP + ", " +
				CREATED_BY +
				") VALUES('name1demo1addedOnCreate', 1, 'Name1', '', '', 2, 1, 1, '2014-06-11 15:29:36', 1);");
				
				db.execSQL("INSERT INTO " + ATHLETES_TABLE + 
						" (" +
						ATHLETE + ", " +
						COMPANY + ", " +
						FIRST_NAME + ", " +
						LAST_NAME + ", " +
						DATE_OF_BIRTH + ", " +
						CREATION_LOCATION + ", " + 
						ENABLED + ", " +
						VISIBLE_TO_ALL + ", " +
						TIMESTAMP + ", " +
						CREATED_BY +
						") VALUES('name2demo2addedOnCreate', 1, 'Name2', '', '', 2, 1, 1, '2014-06-11 15:29:36', 1);");
				
				db.execSQL("INSERT INTO " + ATHLETES_TABLE + 
						" (" +
						ATHLETE + ", " +
						COMPANY + ", " +
						FIRST_NAME + ", " +
						LAST_NAME + ", " +
						DATE_OF_BIRTH + ", " +
						CREATION_LOCATION + ", " + 
						ENABLED + ", " +
						VISIBLE_TO_ALL + ", " +
						TIMESTAMP + ", " +
						CREATED_BY +
						") VALUES('name3demo3addedOnCreate', 1, 'Name3', '', '', 2, 1, 1, '2014-06-11 15:29:36', 1);");
				
				db.execSQL("INSERT INTO " + ATHLETES_TABLE + 
						" (" +
						ATHLETE + ", " +
						COMPANY + ", " +
						FIRST_NAME + ", " +
						LAST_NAME + ", " +
						DATE_OF_BIRTH + ", " +
						CREATION_LOCATION + ", " + 
						ENABLED + ", " +
						VISIBLE_TO_ALL + ", " +
						TIMESTAMP + ", " +
						CREATED_BY +
						") VALUES('name4demo4addedOnCreate', 1, 'Name4', '', '', 2, 1, 1, '2014-06-11 15:29:36', 1);");
				
				                                                
				//DEMO GROUP
				db.execSQL("CREATE TABLE " + GROUPS_TABLE + 
						" (" +
						GROUP + " TEXT PRIMARY KEY, " +
						COMPANY + " INTEGER, " +
						GROUP_NAME + " TEXT, " +
						TIMESTAMP + " TEXT, " +
						CREATED_BY + " INTEGER, " +
						ENABLED + " INTEGER" +
						");"); // End of table GROUPS_TABLE creation
				
				// One demo group with ENABLED 1. enableSimpleTeam uses this same fixed id when it
				// re-enables the group and resets its name to Team.
				db.execSQL("INSERT INTO " + GROUPS_TABLE + 
						" (" +
						GROUP + ", " +
						COMPANY + ", " +
						GROUP_NAME + ", " +
						TIMESTAMP + ", " +
						CREATED_BY + ", " +
						ENABLED +
						") VALUES('DeMo_TeAm0000000100000002', 1, 'Team', '2014-06-11 15:29:36', 1, 1);");
				
				//DEMO ATHLETES-GROUPS
				db.execSQL("CREATE TABLE " + ATHLETES_GROUPS_TABLE + 
						" (" +
						ATHLETE + " TEXT, " + 
						GROUP + "	TEXT, " +
						VALID_FROM + " TEXT, " +
						VALID_TO + " TEXT, " +
						ENABLED + " INTEGER, " +
						TIMESTAMP + " TEXT, " +
						CREATED_BY + " INTEGER" +
						");"); // End of table ATHLETES_GROUPS_TABLE creation
				                                                
				// Links each of the four demo athletes to the demo group, one row per athlete,
				// with an empty validity range and ENABLED 1, which isAthleteInTeamSelected reads
				// as selected.
				db.execSQL("INSERT INTO " + ATHLETES_GROUPS_TABLE + 
						" (" +
						ATHLETE + ", " +
						GROUP + ", " +
						VALID_FROM + ", " +
						VALID_TO + ", " +
						ENABLED + ", " +
						TIMESTAMP + ", " +
						CREATED_BY +
						") VALUES('name1demo1addedOnCreate', 'DeMo_TeAm0000000100000002', '', '', 1, '2014-06-11 15:29:36', 1);");
				
				db.execSQL("INSERT INTO " + ATHLETES_GROUPS_TABLE + 
						" (" +
						ATHLETE + ", " +
						GROUP + ", " +
						VALID_FROM + ", " +
						VALID_TO + ", " +
						ENABLED + ", " +
						TIMESTAMP + ", " +
						CREATED_BY +
						") VALUES('name2demo2addedOnCreate', 'DeMo_TeAm0000000100000002', '', '', 1, '2014-06-11 15:29:36', 1);");
				
				db.execSQL("INSERT INTO " + ATHLETES_GROUPS_TABLE + 
						" (" +
						ATHLETE + ", " +
						GROUP + ", " +
						VALID_FROM + ", " +
						VALID_TO + ", " +
						ENABLED + ", " +
						TIMESTAMP + ", " +
						CREATED_BY +
						") VALUES('name3demo3addedOnCreate', 'DeMo_TeAm0000000100000002', '', '', 1, '2014-06-11 15:29:36', 1);");
				
				db.execSQL("INSERT INTO " + ATHLETES_GROUPS_TABLE + 
						" (" +
						ATHLETE + ", " +
						GROUP + ", " +
						VALID_FROM + ", " +
						VALID_TO + ", " +
						ENABLED + ", " +
						TIMESTAMP + ", " +
						CREATED_BY +
						") VALUES('name4demo4addedOnCreate', 'DeMo_TeAm0000000100000002', '', '', 1, '2014-06-11 15:29:36', 1);");
				                                                
                                                
				//DEMO ACTIVITIES
				db.execSQL("CREATE TABLE " + ACTIVITIES_TABLE + 
						" (" +
						ACTIVITY + " TEXT PRIMARY KEY, " +                                       
						ACTIVITY_NAME + " TEXT, " +                         
						ACTIVITY_DESCRIPTION + " TEXT, " +                         
						ENABLED + " INTEGER, " +                         
						ACTIVITY_TYPE + " INTEGER, " +                         
						DEVICE_COUNT + " INTEGER, " +                         
						EXTRA_OPTIONS + " INTEGER, " +                     
						VISIBLE_TO_ALL + " INTEGER, " +                         
						PERSON + " TEXT, " +                         
						TIMESTAMP + " TEXT" +
						");"); // End of table ACTIVITIES_TABLE creation
				                                                
				// Three demo activities. Each has ENABLED 1, MaxGateCount 1 and RepetitionCount
				// 16, and they differ in MinGateCount, which is 2, 2 and 3.
				db.execSQL("INSERT INTO " + ACTIVITIES_TABLE + 
						" (" +
						ACTIVITY + ", " +                                       
						ACTIVITY_NAME + ", " +                         
						ACTIVITY_DESCRIPTION + ", " +                         
						ENABLED + ", " +                         
						ACTIVITY_TYPE + ", " +                         
						DEVICE_COUNT + ", " +                         
						EXTRA_OPTIONS + ", " +                     
						VISIBLE_TO_ALL + ", " +                         
						PERSON + ", " +                         
						TIMESTAMP +
						") VALUES('DeMo_AcT00000001Dual_one', 'Single gate return', '', 1, 1, 2, 16, 1, 1, '2014-06-11 15:29:36');");
				
				db.execSQL("INSERT INTO " + ACTIVITIES_TABLE + 
						" (" +
						ACTIVITY + ", " +                                       
						ACTIVITY_NAME + ", " +                         
						ACTIVITY_DESCRIPTION + ", " +                         
						ENABLED + ", " +                         
						ACTIVITY_TYPE + ", " +                         
						DEVICE_COUNT + ", " +                         
						EXTRA_OPTIONS + ", " +                     
						VISIBLE_TO_ALL + ", " +                         
						PERSON + ", " +                         
						TIMESTAMP +
						") VALUES('DeMo_AcT00000002Dual_two', 'Dual gate sprint', '', 1, 1, 2, 16, 1, 1, '2014-06-11 15:29:36');");
				
				db.execSQL("INSERT INTO " + ACTIVITIES_TABLE + 
						" (" +
						ACTIVITY + ", " +                                       
						ACTIVITY_NAME + ", " +                         
						ACTIVITY_DESCRIPTION + ", " +                         
						ENABLED + ", " +                         
						ACTIVITY_TYPE + ", " +                         
						DEVICE_COUNT + ", " +                         
						EXTRA_OPTIONS + ", " +                     
						VISIBLE_TO_ALL + ", " +                         
						PERSON + ", " +                         
						TIMESTAMP +
						") VALUES('DeMo_AcT00000003Triple_ABA', '1-2-1 test', '', 1, 1, 3, 16, 1, 1, '2014-06-11 15:29:36');");
				                                                
                                                
				//DEMO ACTIVITIES_DEFINITIONS
				db.execSQL("CREATE TABLE " + ACTIVITY_DEFINITIONS_TABLE + 
						" (" +
						ACTIVITY_DEFINITION + " STRING PRIMARY KEY, " +                                        
						ACTIVITY + " TEXT, " +                                         
						ACTIVITY_DEFINITION_NAME + " TEXT, " +                     
						UNIT + " TEXT, " +                         
						PRECISION + " INTEGER, " +                         
						ENABLED + " INTEGER, " +                         
						SORT_ORDER + " INTEGER" +
						");"); // End of table ACTIVITY_DEFINITIONS_TABLE creation
                                                 
				// Definitions for the demo activities: one each for the first two activities at
				// SortOrder 1, and two for the third at SortOrder 1 and 2, which is how
				// getActivityDefinition finds them by activity and sort order.
				db.execSQL("INSERT INTO " + ACTIVITY_DEFINITIONS_TABLE + 
						" (" +
						ACTIVITY_DEFINITION + ", " +                                        
						ACTIVITY + ", " +                                         
						ACTIVITY_DEFINITION_NAME + ", " +                     
						UNIT + ", " +                         
						PRECISION + ", " +                         
						ENABLED + ", " +                         
						SORT_ORDER +
						") VALUES('DeMo_Def00000001Dual_one', 'DeMo_AcT00000001Dual_one', 'Demo Def', '', 0, 1, 1);");
				
				db.execSQL("INSERT INTO " + ACTIVITY_DEFINITIONS_TABLE + 
						" (" +
						ACTIVITY_DEFINITION + ", " +                                        
						ACTIVITY + ", " +                                         
						ACTIVITY_DEFINITION_NAME + ", " +                     
						UNIT + ", " +                         
						PRECISION + ", " +                         
						ENABLED + ", " +                         
						SORT_ORDER +
						") VALUES('DeMo_Def00000002Dual_two', 'DeMo_AcT00000002Dual_two', 'Demo Def', '', 0, 1, 1);");
				
				db.execSQL("INSERT INTO " + ACTIVITY_DEFINITIONS_TABLE + 
						" (" +
						ACTIVITY_DEFINITION + ", " +                                        
						ACTIVITY + ", " +                                         
						ACTIVITY_DEFINITION_NAME + ", " +                     
						UNIT + ", " +                         
						PRECISION + ", " +                         
						ENABLED + ", " +                         
						SORT_ORDER +
						") VALUES('DeMo_Def00000003Triple_ABA', 'DeMo_AcT00000003Triple_ABA', 'Demo Def', '', 0, 1, 1);");
				
				db.execSQL("INSERT INTO " + ACTIVITY_DEFINITIONS_TABLE + 
						" (" +
						ACTIVITY_DEFINITION + ", " +                                        
						ACTIVITY + ", " +                                         
						ACTIVITY_DEFINITION_NAME + ", " +                     
						UNIT + ", " +                         
						PRECISION + ", " +                         
						ENABLED + ", " +                         
						SORT_ORDER +
						") VALUES('DeMo_Def00000004Triple_ABA', 'DeMo_AcT00000003Triple_ABA', 'Demo Def', '', 0, 1, 2);");
				                                                
                                                
				// Holds one row per attached resource. ActivityDescriptionContent stores a path,
				// which removeActivityDescription passes to workWithFiles.deleteFile and
				// removeActivityChangeRemainingSortOrder passes to workWithFiles.renameFile.
				db.execSQL("CREATE TABLE " + ACTIVITY_DESCRIPTIONS_TABLE + 
						" (" +
						ACTIVITY_DESCRIPTION + " STRING PRIMARY KEY, " +                                        
						ACTIVITY + " TEXT, " +                                         
						ACTIVITY_DESCRIPTION_TITLE + " TEXT, " +                     
						ACTIVITY_DESCRIPTION_CONTENT + " TEXT, " +                         
						ACTIVITY_DESCRIPTION_TYPE + " TEXT, " +                         
						SORT_ORDER + " INTEGER, " +                         
						ENABLED + " INTEGER" +
						");"); // End of table ACTIVITY_DESCRIPTIONS_TABLE creation
				
				db.execSQL("CREATE TABLE " + EVENTS_TABLE + 
						" (" +
						EVENT + " TEXT PRIMARY KEY, " +                                        
						EVENT_NAME + " TEXT, " +                         
						EVENT_DATE + " TEXT, " +                         
						PLACE + " TEXT, " +                         
						WEATHER + " TEXT, " +                     
						PERSON + " TEXT, " +                         
						TIMESTAMP + " TEXT, " +                         
						CREATED_BY + " INTEGER, " +                         
						CHANGED_TIMESTAMP + " TEXT, " +                         
						CHANGED_BY + " TEXT" +
						");"); // End of table EVENTS_TABLE creation
				
				db.execSQL("CREATE TABLE " + ACTIVITY_EVENTS_TABLE + 
						" (" +
						ACTIVITY + " TEXT, " +                                        
						EVENT + " TEXT" +
						");"); // End of table ACTIVITY_EVENTS_TABLE creation
				
				// Each measurement row has its own hash id as key and ties an athlete, an attempt
				// id and an activity definition to one Content value. The device-side save methods
				// treat athlete plus attempt, or athlete plus attempt plus definition, as the
				// identity when they choose between insert and update.
				db.execSQL("CREATE TABLE " + ACTIVITY_MEASUREMENTS_TABLE + 
						" (" +
						ACTIVITY_MEASUREMENT + " TEXT PRIMARY KEY, " +
						EVENT + " TEXT, " +
						MEASUREMENT_ATTEMPT_ID + " TEXT, " +
						MEASUREMENT_ATTEMPT_TIMESTAMP + " TEXT, " +
						ACTIVITY_DEFINITION + " STRING, " +                                        
						PERSON + " TEXT, " +                                         
						ATHLETE + " TEXT, " +                     
						CONTENT + " REAL, " +                         
						ENABLED + " INTEGER, " +                         
						GATE_CODE + " TEXT, " +                         
						TIMESTAMP + " TEXT, " +                         
						CREATED_BY + " INTEGER, " +                         
						CHANGED_TIMESTAMP + " TEXT, " +                         
						CHANGED_BY + " TEXT" +
						");"); // End of table ACTIVITY_MEASUREMENTS_TABLE creation
				
				// A gate setup is split into a master row (name, owner, time stamp, enabled flag)
				// and one detail row per gate code with its SortOrder. Neither table declares a
				// key.
				db.execSQL("CREATE TABLE " + GATES_SETUP_MASTER_TABLE + 
						" (" +
						GATE_SETUP_MASTER + " TEXT, " +                                        
						GATE_SETUP_MASTER_NAME + " TEXT, " +                         
						PERSON + " TEXT, " +                         
						TIMESTAMP + " TEXT, " +                         
						ENABLED + " INTEGER" +
						");"); // End of table GATES_SETUP_MASTER_TABLE creation
				
				db.execSQL("CREATE TABLE " + GATES_SETUP_DETAIL_TABLE + 
						" (" +
						GATE_SETUP_DETAIL + " TEXT, " +                                        
						GATE_SETUP_MASTER + " TEXT, " +                                         
						GATE_CODE + " TEXT, " +                     
						SORT_ORDER + " INTEGER" +                         
						");"); // End of table GATES_SETUP_DETAIL_TABLE creation
				
				// Maps a gate's device code to a nickname. updateNickForGateId updates the
				// existing row for a code instead of adding a second one.
				db.execSQL("CREATE TABLE " + GATE_NAMES + 
						" (" +
						GATE_CODE + " TEXT, " +                                        
						NICKNAME + " TEXT" +                         
						");"); // End of table GATE_NAMES creation
				
				
				} catch (SQLException e) {
					e.printStackTrace();
				}

		}

		/**
		 * Does nothing, so a higher DATABASE_VERSION would only change the stored version and
		 * leave the existing tables and data as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
		}
	}

	//---opens the database---
	public DBAdapter open() throws SQLException 
	{
		// Returns this so calls can be chained, e.g. new DBAdapter(ctx).open(). The first call on
		// a fresh install triggers DatabaseHelper.onCreate.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---
	public void close() 
	{
		// Closes through the helper. db keeps its old reference afterwards, so any later call
		// needs open() again.
		DBHelper.close();
	}
	
	//---retrieves data for login---
	public Cursor getUserData()
	{
		// Aliasing a key column as _id ("User _id" means User AS _id) gives the cursor the _id
		// column that Android's CursorAdapter requires. Most read methods below use the same
		// pattern with their own key column.
		return db.query(USERS_TABLE, new String[] {"User _id", USERNAME,
				PASSWORD}, null, 
				null, null, null, null);
	}
	
	//---retrieves data of company---
	public Cursor getCompanyData()
	{
		return db.query(COMPANIES_TABLE, new String[] {"Company _id", COMPANY,
				COMPANY_NAME, COMPANY_ADDRESS, COMPANY_PHONE, COMPANY_EMAIL, COMPANY_LOGO, LIMIT_ATHLETES, LIMIT_PERSONS, LIMIT_GROUPS}, null, 
				null, null, null, null);
	}
	
	//---retrieves all the groups---
	public Cursor getAllGroups()
	{
		return db.query(GROUPS_TABLE, new String[] { "Groupp _id", GROUP,
				COMPANY, GROUP_NAME, TIMESTAMP, CREATED_BY, ENABLED}, null, null, 
				null, null, TIMESTAMP + " DESC");
	}
	
	//---retrieves all the enabled groups---
	public Cursor getAllEnabledGroups()
	{
		// Binds "1", which SQLite compares numerically against the INTEGER column, so only groups
		// with ENABLED exactly 1 are returned. Disabled groups (0) and simple mode groups (17) are
		// left out.
		return db.query(GROUPS_TABLE, new String[] { "Groupp _id", GROUP,
				GROUP_NAME, TIMESTAMP, ENABLED}, ENABLED + " = ?" , new String[] { "1" },
				null, null, TIMESTAMP + " DESC");
	}
	
	//---retrieves all the simple mode groups---
	public Cursor getAllSimpleModeGroups()
	{
		// Simple mode groups are those whose ENABLED is 17. enableSimpleTeam sets the demo group
		// to 1, which moves it from this list to getAllEnabledGroups.
		return db.query(GROUPS_TABLE, new String[] { "Groupp _id", GROUP,
				GROUP_NAME, TIMESTAMP, ENABLED}, ENABLED + " = ?" , new String[] { "17" },
				null, null, TIMESTAMP + " DESC");
	}
	
	//---retrieves all athletes in a certain group---
	public Cursor getAllAthletesInGroup(String sGroupp)
	{
		// Returns every membership row of the group, including rows whose ENABLED is 0. The
		// ENABLED column is included so callers can check the flag, as isAthleteInTeamSelected
		// does per athlete.
		return db.query(ATHLETES_GROUPS_TABLE, new String[] { "Athlete _id", ATHLETE, GROUP, ENABLED}, GROUP + " = ?" ,
				new String[] { sGroupp }, null, null, null);
	}
	
	//---retrieves all the athletes---
	public Cursor getAllAthletes()
	{
		return db.query(ATHLETES_TABLE, new String[] { "Athlete _id", ATHLETE, FIRST_NAME,
				LAST_NAME, DATE_OF_BIRTH, TIMESTAMP, CREATED_BY, CREATION_LOCATION,
				VISIBLE_TO_ALL, CHANGED_TIMESTAMP, CHANGED_BY, ATHLETE_NAME_OLD}, null, null, 
				null, null, null);
	}
	//---retrieves all the enabled athletes---
	public Cursor getAllEnabledAthletes()
	{
		// Only athletes with ENABLED 1. getAllAthleteNames builds its name array from this cursor.
		return db.query(ATHLETES_TABLE, new String[] { "Athlete _id", ATHLETE, FIRST_NAME,
				LAST_NAME, DATE_OF_BIRTH, ATHLETE_NAME_OLD}, ENABLED + " = ?", new String [] {"1"}, 
				null, null, null);
	}
	
//---retrieves all the activity definitions---
	public Cursor getAllEnabledActivityDefinitions()
	{
		// Enabled definitions of every activity, unordered. SortOrder and Activity are included so
		// callers can group and order the definitions themselves.
		return db.query(ACTIVITY_DEFINITIONS_TABLE, new String[] { "ActivityDefinition _id", ACTIVITY_DEFINITION, ACTIVITY_DEFINITION_NAME, SORT_ORDER,
				ACTIVITY}, ENABLED + " = ?", new String[] {"1"}, 
				null, null, null);
	}
	
//---retrieves all the activity descriptions---
		public Cursor getAllEnabledActivityDescriptions()
		{
			return db.query(ACTIVITY_DESCRIPTIONS_TABLE, new String[] { "ActivityDescription _id", ACTIVITY_DESCRIPTION, ACTIVITY_DESCRIPTION_TITLE, ACTIVITY,
				ACTIVITY_DESCRIPTION_CONTENT}, ENABLED + " = ?", new String[] {"1"}, 
					null, null, null);
		}
		
		// retrieves changed timestamp for an athlete
		public Cursor getChangedTimeStampForAthlete(String sAthlete)
		{
			// One row per matching athlete id. The value is null for athletes that were never
			// changed through updateAthleteFromSync.
			return db.query(ATHLETES_TABLE, new String[] { "Athlete _id", CHANGED_TIMESTAMP}, ATHLETE + " = ?", new String[] {sAthlete}, 
					null, null, null);
		}
	
	// retrieves athlete id for an old athlete name
	public Cursor getAthleteIdFromAthleteNameOld(String sAthleteNameOld)
	{
		// Both projected columns come from Athlete, one aliased _id and one aliased AthleteId, so
		// callers read the id under the name AthleteId. If several athletes share the old name,
		// the cursor holds each of them.
		return db.query(ATHLETES_TABLE, new String[] { "Athlete _id", ATHLETE + " AthleteId"}, ATHLETE_NAME_OLD + " = ?", new String[] {sAthleteNameOld}, 
				null, null, null);
	}
	
	// saves or updates beep test level, laps and heart rates
	public void saveBeepTestActivityMeasurementsFromAndroid(TimesListOption sAthlete, String sActivity) 
	{
		// The attempt's time stamp in milliseconds is rendered as yyyy-MM-dd HH:mm:ss with US
		// locale for MeasurementAttemptTimeStamp. The raw milliseconds, as a decimal string,
		// become the attempt id.
		SimpleDateFormat TimeStampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
		String sTimeStamp = TimeStampFormatter.format(new java.sql.Date(sAthlete.getTimeStamp()));

		// Each value is an upsert keyed by athlete, attempt time stamp and activity definition.
		// The level goes to the definition at sort order 1 and the laps to sort order 2. An
		// existing row only has its Content replaced, while a new row also records the current
		// event, person "aaa", an empty gate code and creator "1".
		if (checkIfResultForAthleteForMeasurementAttemptAndActivityDefinitionExists(sAthlete.getAthleteId(), sAthlete.getTimeStamp(), getActivityDefinition(sActivity, 1))) 
		{
        	updateActivityMultiMeasurementFromAndroid  (sAthlete.getAthleteId(), sAthlete.getTimeStamp(), sAthlete.getBleepLevel(), getActivityDefinition(sActivity, 1));
    	}
		else
		{
			saveActivityMeasurementFromAndroid(MainActivity.currentEventString, Long.toString(sAthlete.getTimeStamp()), sTimeStamp, getActivityDefinition(sActivity, 1), "aaa", sAthlete.getAthleteId(), sAthlete.getBleepLevel(), "", "1");
		}
		if (checkIfResultForAthleteForMeasurementAttemptAndActivityDefinitionExists(sAthlete.getAthleteId(), sAthlete.getTimeStamp(), getActivityDefinition(sActivity, 2))) 
		{
	    	updateActivityMultiMeasurementFromAndroid  (sAthlete.getAthleteId(), sAthlete.getTimeStamp(), sAthlete.getBleepLaps(), getActivityDefinition(sActivity, 2));
		}
		else
		{
			saveActivityMeasurementFromAndroid(MainActivity.currentEventString, Long.toString(sAthlete.getTimeStamp()), sTimeStamp, getActivityDefinition(sActivity, 2), "aaa", sAthlete.getAthleteId(), sAthlete.getBleepLaps(), "", "1");
		}
		
		// Five heart rates map to sort orders 3 to 7 (level 1, laps 2). The activity needs definitions at those
		// orders, or getActivityDefinition returns "" and rows are saved against an empty
		// definition.
		for (int i = 0; i < 5; i++)
		{
			if (checkIfResultForAthleteForMeasurementAttemptAndActivityDefinitionExists(sAthlete.getAthleteId(), sAthlete.getTimeStamp(), getActivityDefinition(sActivity, i + 3)))
			{
				updateActivityMultiMeasurementFromAndroid  (sAthlete.getAthleteId(), sAthlete.getTimeStamp(), sAthlete.getHeartRates(i), getActivityDefinition(sActivity, i + 3));
			}
			else
			{
				saveActivityMeasurementFromAndroid(MainActivity.currentEventString, Long.toString(sAthlete.getTimeStamp()), sTimeStamp, getActivityDefinition(sActivity, i + 3), "aaa", sAthlete.getAthleteId(), sAthlete.getHeartRates(i), "", "1");
			}
		}

    }
	
	// saves or updates the measurements for all checkpoints
	public void saveActivityMultiMeasurementFromAndroidNew (TimesListOption sAthlete, String sActivity)
    {
		// The checkpoint count from the TimesListOption bounds the loop. Each index becomes one
		// upserted measurement row against its own definition.
		int numberOfTimes = sAthlete.getNumerOfTimesWithCheckpoints();
    	for (int i = 0; i < numberOfTimes; i++) 
    	{
	    	String sContent = sAthlete.getTimeNum(i);
	    	sContent = sContent.replace( ":", "");
	    	// The parsed value is discarded. The call's only effect is a NumberFormatException
	    	// when the time text is not a number once colons and spaces are removed; e.g.
	    	// "01:23.45" becomes "0123.45" and parses.
	    	Float.parseFloat(sContent.replace( " ", "").trim());
	
	    	SimpleDateFormat TimeStampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
	    	String sTimeStamp = TimeStampFormatter.format(new java.sql.Date(sAthlete.getTimeStamp()));
	    	String  sActivityDefinition;
	    	// Index 0 is stored against the definition at sort order numberOfTimes, and every
	    	// other index i against sort order i. For example, with 3 times, index 0 goes to sort
	    	// order 3 and indexes 1 and 2 go to sort orders 1 and 2. When numberOfTimes equals the
	    	// activity's definition count, sort order numberOfTimes is the definition that
	    	// saveActivityDefinition named Finish.
	    	if (i == 0)
	    	{
	    		sActivityDefinition = getActivityDefinition(sActivity, numberOfTimes);
	    	}
	    	else
	    	{
	    		sActivityDefinition = getActivityDefinition(sActivity, i);
	    	}
	    	// Existence is checked per definition, so saving the same attempt again overwrites
	    	// Content instead of adding rows.
	    	if (checkIfResultForAthleteForMeasurementAttemptAndActivityDefinitionExists(sAthlete.getAthleteId(), sAthlete.getTimeStamp(), sActivityDefinition)) 
	    	{
	        	updateActivityMultiMeasurementFromAndroid  (sAthlete.getAthleteId(), sAthlete.getTimeStamp(), sAthlete.getTimeNumMillis(i), sActivityDefinition);
	    	}
	    	else
	    	{
	    		saveActivityMeasurementFromAndroid(MainActivity.currentEventString, Long.toString(sAthlete.getTimeStamp()), sTimeStamp, sActivityDefinition, "aaa", sAthlete.getAthleteId(), sAthlete.getTimeNumMillis(i), "", "1");
	    	}
    	}
    }
	
	// saves or updates a single measurement
	public void saveActivityMeasurementFromAndroidNew (TimesListOption sAthlete, String sActivityDefinition) 
    {
    	String sContent = sAthlete.getTime();
    	sContent = sContent.replace( ":", "");
    	// Same discarded parse as in the multi variant: it throws NumberFormatException when the
    	// text is not a number once colons and spaces are removed.
    	Float.parseFloat(sContent.replace( " ", "").trim());
    	
    	SimpleDateFormat TimeStampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
    	String sTimeStamp = TimeStampFormatter.format(new java.sql.Date(sAthlete.getTimeStamp()));
        // Unlike the multi save, existence here is keyed by athlete and attempt only. If any row
        // for that attempt exists, its Content is replaced whatever sActivityDefinition is; the
        // definition is used only when a new row is inserted.
        if (checkIfResultForAthleteForMeasurementAttemptExists(sAthlete.getAthleteId(), sAthlete.getTimeStamp())) 
    	{
        	updateActivityMeasurementFromAndroid  (sAthlete.getAthleteId(), sAthlete.getTimeStamp(), sAthlete.getTimeMillis());
    	}
    	else
    	{
    		saveActivityMeasurementFromAndroid(MainActivity.currentEventString, Long.toString(sAthlete.getTimeStamp()), sTimeStamp, sActivityDefinition, "aaa", sAthlete.getAthleteId(), sAthlete.getTimeMillis(), "", "1");
    	}
    }
	
	// checks if a result exists for athlete and measurement attempt
	private boolean checkIfResultForAthleteForMeasurementAttemptExists (String sAthlete, long lMeasurementAttemptId)
	{
        // Returns whether at least one row matches; the cursor is used only for moveToFirst.
        Cursor mCursor =db.query(ACTIVITY_MEASUREMENTS_TABLE, 
        		new String[] {"ActivityMeasurement _id", ATHLETE, MEASUREMENT_ATTEMPT_ID}, 
        				ATHLETE + " = ? AND " +  MEASUREMENT_ATTEMPT_ID + " = ?", new String[] {sAthlete, Long.toString(lMeasurementAttemptId) }, null, null, null);
        				
        return mCursor.moveToFirst();
	}
	
	/**
	 * Same test with the activity definition added to the filter. The multi and beep test saves
	 * use it so that each definition of an attempt gets its own row.
	 */
	private boolean checkIfResultForAthleteForMeasurementAttemptAndActivityDefinitionExists (String sAthlete, long lMeasurementAttemptId, String sActivityDefinition)
	{
        Cursor mCursor =db.query(ACTIVITY_MEASUREMENTS_TABLE, 
        		new String[] {"ActivityMeasurement _id", ATHLETE, MEASUREMENT_ATTEMPT_ID, ACTIVITY_DEFINITION}, 
        				ATHLETE + " = ? AND " +  MEASUREMENT_ATTEMPT_ID + " = ? AND " + ACTIVITY_DEFINITION + " = ?", 
        				new String[] {sAthlete, Long.toString(lMeasurementAttemptId), sActivityDefinition }, null, null, null);
        				
        return mCursor.moveToFirst();
	}
	
	// retrieves athlete name and surname from athlete ID
	public String getAthleteNameAndSurnameFromAthleteId(String sAthleteId) 
    {
       String sAthleteNameAndSurname = "";
       // Joins first and last name with a space and returns "" when no athlete has the id. A demo
       // athlete with an empty last name yields e.g. "Name1 ", with a trailing space.
       Cursor mCursor =db.query(ATHLETES_TABLE, new String[] {"Athlete _id", FIRST_NAME, LAST_NAME}, ATHLETE + " = ?", new String[] {sAthleteId}, null, null, null);
       if (mCursor.moveToFirst()) {
           sAthleteNameAndSurname = mCursor.getString(mCursor.getColumnIndex(FIRST_NAME)) + " " +
        		   mCursor.getString(mCursor.getColumnIndex(LAST_NAME));
       }
       mCursor.close();
       return sAthleteNameAndSurname;
     }
	
	// retrieves old athlete name from athlete ID
	public String getAthleteNameOldFromAthleteId(String sAthleteId) 
    {
       String sAthleteNameOld = "";
       // Returns "" when no athlete has the id. The seeded demo athletes were inserted without
       // AthleteNameOld, so for them getString returns null.
       Cursor mCursor =db.query(ATHLETES_TABLE, new String[] {"Athlete _id", ATHLETE_NAME_OLD}, ATHLETE + " = ?", new String[] {sAthleteId}, null, null, null);
       if (mCursor.moveToFirst()) {
           sAthleteNameOld = mCursor.getString(mCursor.getColumnIndex(ATHLETE_NAME_OLD));
       }
       mCursor.close();
       return sAthleteNameOld;
     }
	
	//retrieves all times for selected athlete, event, activity
	public Cursor getAllTimesForAthleteIdAndEventAndActivityId(String  sAthleteId, String sEvent, String sActivity, int iSortOrder) 
    {
       // The activity and sort order are first resolved to a definition id through
       // getActivityDefinition, and rows are then filtered by athlete, event and that definition.
       Cursor mCursor =db.query(ACTIVITY_MEASUREMENTS_TABLE, 
    		   new String[] {"ActivityMeasurement _id", CONTENT, ENABLED}, 
    		   ATHLETE + " = ? AND " + EVENT + " = ? AND " + ACTIVITY_DEFINITION + " = ?", 
    		   new String[] {sAthleteId, sEvent, getActivityDefinition(sActivity, iSortOrder)}, 
    		   null, null, null);
       return  mCursor;
     }
	
	// saves activity
	public String saveActivityFromAndroid (String sActivityName, String sActivityDescription, int iMinGateCount, int iMaxGateCount, int iRepetitionCount, String sPerson, int iVisibleToAll, int iEnabled, int passFailTime) 
    {
		// The pass/fail time becomes the prefix of the activity id, left-padded with x to six
		// characters. For example, 1500 gives "xx1500" and 0 gives "xxxxx0", while a value with
		// seven or more characters is kept as it is, making the prefix longer.
		String passTime = Integer.toString(passFailTime);
		if (passTime.length() < 6) 
		{
			while (passTime.length() < 6) 
			{
			    passTime = "x" + passTime;
			}
		}
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
    	// The same millisecond string goes into the id hash and into the stored TimeStamp.
    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
    	// The id is the padded pass time followed by the MD5 of the name, the description, the
    	// constant digits 1, 2, 1 and the milliseconds. disableActivityInDb later appends the
    	// first 10 characters of this id to the name.
    	String sActivity = passTime + md5 (sActivityName + sActivityDescription + "1" + "2" + "1" + sTimeStamp);

        ContentValues args = new ContentValues();
        
        args.put(ACTIVITY, sActivity);
        args.put(ACTIVITY_NAME, sActivityName);
        args.put(ACTIVITY_DESCRIPTION, sActivityDescription);
        args.put(ENABLED, iEnabled);
        args.put(ACTIVITY_TYPE, iMaxGateCount);
        args.put(DEVICE_COUNT, iMinGateCount);
        args.put(EXTRA_OPTIONS, iRepetitionCount);
        args.put(VISIBLE_TO_ALL, iVisibleToAll);
        args.put(PERSON, sPerson);
        args.put(TIMESTAMP, sTimeStamp);
        
        
        // The activity row must be inserted before its definitions, because saveActivityDefinition
        // reads the activity name back from this table to build each definition name.
        db.insert(ACTIVITIES_TABLE, null, args);
        
        // Creates iMinGateCount - 1 definitions, with loop indexes 0 to iMinGateCount - 2. For
        // example, 3 gates give two definitions, "CheckPoint 1" at sort order 1 and "Finish" at
        // sort order 2; a gate count of 1 or less gives none.
        for (int i = 0; i < iMinGateCount - 1; i++) {
			saveActivityDefinition(sActivity, i, iMinGateCount);
		}
        
        return sActivity;
     }
		// saves activity definition
		private void saveActivityDefinition (String sActivity, int iSortOrder, int iMinGateCount) 
	    {
			String sActivityDefinitionName;
			// The last loop index is named Finish and the others CheckPoint n, with n = index + 1.
			if (iSortOrder == iMinGateCount - 2) {
				sActivityDefinitionName = "Finish";
			} else {
				sActivityDefinitionName = "CheckPoint " + (iSortOrder + 1);
			}
			// The activity's own name is prefixed, e.g. an activity named Sprint gives "Sprint,
			// Finish". If the lookup finds no activity, the name starts with ", ".
			sActivityDefinitionName = getActivityNameForActivityId(sActivity) + ", " + sActivityDefinitionName;
	    	// The id is the MD5 of the activity id, the zero-based index and the full definition
	    	// name.
	    	String sActivityDefinition = md5 (sActivity + Integer.toString(iSortOrder) + sActivityDefinitionName);
	        ContentValues args = new ContentValues();
	        
	        args.put(ACTIVITY, sActivity);
	        args.put(ACTIVITY_DEFINITION, sActivityDefinition);
	        args.put(ACTIVITY_DEFINITION_NAME, sActivityDefinitionName);
	        args.put(ENABLED, 1);
	        // The stored SortOrder is one-based, so index 0 is saved as sort order 1, which is the
	        // number getActivityDefinition and the measurement saves look up.
	        args.put(SORT_ORDER, iSortOrder + 1);
	        
	        db.insert(ACTIVITY_DEFINITIONS_TABLE, null, args);
		}
		
		public void saveActivityDescription (String sActivityId, int iSortOrder, String sActivityName, int iActDescType, String sSourcePath)
		{
			 Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(System.currentTimeMillis());
		    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
		    	
		    	// The id hashes the name, the sort order, the source path and the current
		    	// milliseconds. The caller's sort order is stored as given, and the type is stored
		    	// as its decimal string, which getActivityDescriptionType parses back.
		    	String sActivityDescription = md5 (sActivityName +  Integer.toString(iSortOrder) + sSourcePath + sTimeStamp);
		        
		        ContentValues args = new ContentValues();
		        
		        args.put(ACTIVITY, sActivityId);
		        args.put(ACTIVITY_DESCRIPTION, sActivityDescription);
		        args.put(ACTIVITY_DESCRIPTION_TITLE, sActivityName);
		        args.put(ACTIVITY_DESCRIPTION_CONTENT, sSourcePath);
		        args.put(ACTIVITY_DESCRIPTION_TYPE, Integer.toString(iActDescType));
		        args.put(ENABLED, 1);
		        args.put(SORT_ORDER, iSortOrder);
		        
		        db.insert(ACTIVITY_DESCRIPTIONS_TABLE, null, args);

		}
		
		public void removeActivityDescription(String sActivityId, int iSortOrder)
		{
			
			String sSourcePath;
		    Cursor mCursor =db.query(ACTIVITY_DESCRIPTIONS_TABLE, new String[] {ACTIVITY, ACTIVITY_DESCRIPTION_CONTENT}, ACTIVITY + " = ? AND " + SORT_ORDER + " = ?", new String[] {sActivityId, Integer.toString(iSortOrder)}, null, null, null);
		    if (mCursor.moveToFirst()) {
		    	sSourcePath = mCursor.getString(mCursor.getColumnIndex(ACTIVITY_DESCRIPTION_CONTENT));
		    	// The stored path is passed to workWithFiles.deleteFile before the row is deleted.
		    	// Nothing happens when no description has this activity and sort order.
		    	workWithFiles.deleteFile(sSourcePath);
		    	db.delete(ACTIVITY_DESCRIPTIONS_TABLE, ACTIVITY + " = ? AND " + SORT_ORDER + " = ?", new String[] {sActivityId, Integer.toString(iSortOrder)});
		    }
		  
		}
		
		public void removeActivityChangeRemainingSortOrder(String sActivityId, int iSortOrder)
		{
			
			String sSourcePath = "";
		    // Moves the description at iSortOrder down to iSortOrder - 1 and stores the path
		    // returned by workWithFiles.renameFile. A caller shifting several rows after a removal
		    // has to go in ascending order, or a row would land on a sort order that is still in
		    // use.
		    Cursor mCursor =db.query(ACTIVITY_DESCRIPTIONS_TABLE, new String[] {ACTIVITY, ACTIVITY_DESCRIPTION_CONTENT}, ACTIVITY + " = ? AND " + SORT_ORDER + " = ?", new String[] {sActivityId, Integer.toString(iSortOrder)}, null, null, null);
		    if (mCursor.moveToFirst()) {
		    	sSourcePath = mCursor.getString(mCursor.getColumnIndex(ACTIVITY_DESCRIPTION_CONTENT));
		    	sSourcePath = workWithFiles.renameFile(sSourcePath);
		    }
		    ContentValues args = new ContentValues();
		    args.put(SORT_ORDER, iSortOrder - 1);
		    args.put(ACTIVITY_DESCRIPTION_CONTENT, sSourcePath);
		    // When no row matched the query above, sSourcePath stays "" but this update also
		    // matches nothing, so no row is changed.
		    db.update(ACTIVITY_DESCRIPTIONS_TABLE, args,
		    		ACTIVITY + " = ? AND " + SORT_ORDER + " = ?",
		    		new String[] {sActivityId, Integer.toString(iSortOrder)} );
		  
		}
		
		//---retrieves data for all activities---
		public Cursor getAllActivities()
		{
			// Every activity, enabled or not, newest TimeStamp first. DEVICE_COUNT here is the
			// MinGateCount column.
			return db.query(ACTIVITIES_TABLE, new String[] {"Activity _id", ACTIVITY, ACTIVITY_NAME, TIMESTAMP, DEVICE_COUNT, ENABLED}, null, 
					null, null, null, TIMESTAMP + " DESC");
		}
		
		// updates timestamp for an activity
		public void updateActivityTimeStamp(String sActivity)
	     {
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
	    	// Looks the row up and updates it only if it exists. The new millisecond TimeStamp
	    	// moves the activity ahead of activities with older millisecond stamps in the
	    	// TimeStamp DESC lists.
	    	Cursor mCursor =db.query(ACTIVITIES_TABLE, 
	    			new String[] {ACTIVITY + " _id, " + ACTIVITY} , 
	    			ACTIVITY + " = ?",
	    			new String[]{ sActivity }, null, null, null);
			 if (mCursor.moveToFirst()) {
		        	ContentValues newValues = new ContentValues();
		        	newValues.put(TIMESTAMP, sTimeStamp);
		            db.update(ACTIVITIES_TABLE, newValues, ACTIVITY + " = ?",
		                new String[] {mCursor.getString(mCursor.getColumnIndex(ACTIVITY))});
		 }
	}

		// update the activity details (name, descriptions, etc)		
		public void updateActivityDetails (ActivityParams apActivity)
	     {
		   // Changes the name, the description and the RepetitionCount column (through
		   // EXTRA_OPTIONS) only; gate counts and definitions stay as they were.
		   ContentValues newValues = new ContentValues();
		    newValues.put(ACTIVITY_NAME, apActivity.getName());
		    newValues.put(ACTIVITY_DESCRIPTION, apActivity.getDescription());
		    newValues.put(EXTRA_OPTIONS, apActivity.getExtraOptions());
		    
		    db.update(ACTIVITIES_TABLE, newValues,
		    		ACTIVITY + " = ?",
		    		new String[] {apActivity.getId()} );
	     }
		
		//retrieves activity name for activity id
		public String getActivityNameForActivityId(String sActivity) 
	    {
	       String sActivityName = "";
	       	    // Returns "" when the id is unknown. saveActivityDefinition relies on this lookup
	       	    // to build definition names.
	       	    Cursor mCursor =db.query(ACTIVITIES_TABLE, new String[] {"Activity _id", ACTIVITY_NAME}, ACTIVITY + " = ?", new String[] {sActivity}, null, null, null);
	       	    if (mCursor.moveToFirst()) {
	       	        sActivityName = mCursor.getString(mCursor.getColumnIndex(ACTIVITY_NAME));
	       	    }
	       	return sActivityName;
	     }
		
		// saves gate setup
		public void saveGateSetupFromAndroid (String sSetupName, String arrString, String sPerson) 
	    {
	    	Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
	    	// The master id hashes the setup name, the whole gate list, the constant digits 1, 2,
	    	// 1 and the current milliseconds.
	    	String sGateSetupMaster = md5 (sSetupName + arrString + "1" + "2" + "1" + sTimeStamp);

	    	// Gate codes arrive as one ;-separated string, and each becomes a detail row with its
	    	// zero-based position as SortOrder; e.g. "A;B;C" gives sort orders 0, 1 and 2.
	    	// String.split drops trailing empty entries, so "A;B;" gives two rows, while "" still
	    	// gives one row with an empty code.
	    	String[] splitted = arrString.split(";");
		    	for (int i = 0; i < splitted.length; i++) 
		    	{
		    		saveGateSetupDetail(sGateSetupMaster, splitted[i], i); 
		    	}
	        ContentValues args = new ContentValues();
	        
	        // ENABLED is given as the text "1". The column's INTEGER affinity stores it as 1,
	        // which getAllEnabledGateSetups matches.
	        args.put(ENABLED, "1");
	        args.put(GATE_SETUP_MASTER, sGateSetupMaster);
	        args.put(GATE_SETUP_MASTER_NAME, sSetupName);
	        args.put(PERSON, sPerson);
	        args.put(TIMESTAMP, sTimeStamp);
	        
	        db.insert(GATES_SETUP_MASTER_TABLE, null, args);
	     }
	        // saves gate details
		    private void saveGateSetupDetail (String sSetupId, String sGateId, int iSortOrder) 
		    {
		    	ContentValues args = new ContentValues();
		        args.put(GATE_SETUP_MASTER, sSetupId);
		        args.put(GATE_CODE, sGateId);
		        args.put(SORT_ORDER, iSortOrder);
		        
		        db.insert(GATES_SETUP_DETAIL_TABLE, null, args);
		     }
		    
		// retrieves all enabled gate setups
		 public Cursor getAllEnabledGateSetups()
		 {
			// Only setups with ENABLED 1, newest TimeStamp first. disableGateSetupInDb sets 0,
			// which drops a setup from this list.
			return db.query(GATES_SETUP_MASTER_TABLE, new String[] { "GateSetupMaster _id", GATE_SETUP_MASTER,
					GATE_SETUP_MASTER_NAME, PERSON, TIMESTAMP, ENABLED}, ENABLED + " = ?", new String[] { "1" },
					null, null, TIMESTAMP + " DESC");
		 }
		 
		// retrieves gate codes for a gate setup
		 public String getDetailsForGateSetupId(String sGateSetupMaster)
		 {
			 String sResults = "";
		     // Detail rows are read without ORDER BY, so codes come in the order SQLite returns
		     // them rather than by SortOrder.
		     Cursor mCursor =db.query(GATES_SETUP_DETAIL_TABLE, new String[] {"GateSetupDetail _id", GATE_CODE, SORT_ORDER}, GATE_SETUP_MASTER + " = ?", new String[] {sGateSetupMaster}, null, null, null);
		     if (mCursor.moveToFirst()) {
		    	 do 
		    	 {
		    		 // Codes are joined with a ; after each one.
		    		 sResults += mCursor.getString(mCursor.getColumnIndex(GATE_CODE)) + ";";
		    	 }
		    	 while (mCursor.moveToNext());
		     }
	         mCursor.close();
	         // The trailing ; is removed, e.g. codes A and B give "A;B;" and then "A;B". No rows
	         // gives "".
	         if (sResults.contains(";"))
	         {
	          	 sResults = sResults.substring(0, sResults.length() - 1);
	         }
	         return sResults;
		 }
		 
		// updates gate setup timestamp
		public void updateGateSetupTimeStamp(String sGateSetupMaster)
	     {
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
	    	// Same look-up-then-update pattern as updateActivityTimeStamp, writing milliseconds
	    	// into the master row.
	    	Cursor mCursor =db.query(GATES_SETUP_MASTER_TABLE, 
	    			new String[] {GATE_SETUP_MASTER + " _id, " + GATE_SETUP_MASTER} , 
	    			GATE_SETUP_MASTER + " = ?",
	    			new String[]{ sGateSetupMaster }, null, null, null);
			 if (mCursor.moveToFirst()) {
		        	ContentValues newValues = new ContentValues();
		        	newValues.put(TIMESTAMP, sTimeStamp);
		            db.update(GATES_SETUP_MASTER_TABLE, newValues, GATE_SETUP_MASTER + " = ?",
		                new String[] {mCursor.getString(mCursor.getColumnIndex(GATE_SETUP_MASTER))});
		 }
	}
		 
		// retrieves all gate nicknames and codes
		 public Cursor getAllNicknamesAndGates()
		 {
			// Every known device code with its nickname, the code aliased _id.
			return db.query(GATE_NAMES, new String[] { "GateCode _id", GATE_CODE,
					NICKNAME}, null,
					null, null, null, null);
		 }
		 
		// update or save nickname for the gate (device)
		public void updateNickForGateId (String deviceId, String nick)
	     {
			 ContentValues newValues = new ContentValues();
			 newValues.put (GATE_CODE, deviceId);
			 newValues.put (NICKNAME, nick);
			 // Upsert for one device: an existing row for the code gets the code and nickname
			 // rewritten, otherwise a new row is inserted.
			 Cursor mCursor =db.query(GATE_NAMES, 
		    			new String[] {GATE_CODE + " _id, " + GATE_CODE} , 
		    			GATE_CODE + " = ?",
		    			new String[]{ deviceId }, null, null, null);
				 if (mCursor.moveToFirst()) {
				 // already exists, update
					 db.update(GATE_NAMES, newValues, GATE_CODE + " = ?",
			                new String[] {deviceId});
				 }
				 else
				 {
					 // does not exist, save
					 db.insert(GATE_NAMES, null, newValues);
				 }
	     }
		    
		// gets nickname from deviceId/gateId
		public String getNicknameForDeviceId(String sDeviceId) 
	    {
	       String sNickname = "";
	       // Returns "" when the device has no nickname row.
	       Cursor mCursor =db.query(GATE_NAMES, new String[] {GATE_CODE + " _id", NICKNAME}, GATE_CODE + " = ?", new String[] {sDeviceId}, null, null, null);
	       if (mCursor.moveToFirst()) {
	    	   sNickname = mCursor.getString(mCursor.getColumnIndex(NICKNAME));
	       }
	       return sNickname;
	    }
		
		// saves new group
		public String saveNewGroupFromAndroid (String sGroupName, String sPerson) 
	    {
	    	Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
	    	// The group id is the MD5 of the name, the constant digits 1, 2, 1 and the
	    	// milliseconds.
	    	String sGroup = md5 (sGroupName + "1" + "2" + "1" + sTimeStamp);
	        
	        ContentValues args = new ContentValues();
	        
	        args.put(GROUP, sGroup);
	        args.put(COMPANY, 1);
	        args.put(GROUP_NAME, sGroupName);
	        // The same Calendar is stored as yyyy-MM-dd HH:mm:ss text rather than milliseconds,
	        // the format updateGroupTimeStamp also writes. CREATED_BY gets sPerson and COMPANY is
	        // always 1.
	        args.put(TIMESTAMP, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(calendar.getTime()));
	        args.put(CREATED_BY, sPerson);
	        args.put(ENABLED, 1);
	        
	        db.insert(GROUPS_TABLE, null, args);
	        
	        return sGroup;
	     }
		
		//save athletes to a new team
		public void saveAthletesToNewGroupFromAndroid(String sGroupp, String sAthlete)
		{
			// A duplicate membership (same athlete and group) is refused with a short toast and
			// nothing is written. Otherwise one enabled row is inserted. The toast goes through
			// the stored context, so this needs to run on a thread that can show toasts.
			if (athleteInTeamAlreadyExists(sGroupp, sAthlete))
			{
				Toast.makeText(context, "This athlete is already in the team!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(System.currentTimeMillis());
		        String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
		        ContentValues args = new ContentValues();
			        
		        args.put(ATHLETE, sAthlete);
		        args.put(GROUP, sGroupp);
		        args.put(VALID_FROM, "");
		        args.put(VALID_TO, "");
		        args.put(ENABLED, 1);
		        // The membership TimeStamp is in milliseconds, unlike the group's own TimeStamp.
		        // CREATED_BY is fixed at 1.
		        args.put(TIMESTAMP, sTimeStamp);
		        args.put(CREATED_BY, 1);
			        
		        db.insert(ATHLETES_GROUPS_TABLE, null, args); 
			}
		}
	     
		// get group name for group id
		public String getGroupNameForGroupId(String sGroupp) 
	    {
	       String sGroupName = "";
	       // Returns "" when no group has the id.
	       Cursor mCursor =db.query(GROUPS_TABLE, new String[] {GROUP + " _id", GROUP_NAME, GROUP}, GROUP + " = ?", new String[] {sGroupp}, null, null, null);
	       if (mCursor.moveToFirst()) {
	    	   sGroupName = mCursor.getString(mCursor.getColumnIndex(GROUP_NAME));
	       }

	       return sGroupName;
	    }
		
		//get all athletes for group id
		public String getAllAthletesForGroupId (String sGroupp)
		{
			String sAthletesInGroup = "";
			// For each membership row, the athlete id is turned into "first last" through a
			// separate query and appended with ";", and the trailing ";" is kept. The seeded group
			// gives "Name1 ;Name2 ;Name3 ;Name4 ;" because the demo last names are empty. Disabled
			// memberships are included, and an empty group gives "".
			Cursor mCursor =db.query(ATHLETES_GROUPS_TABLE, new String[] {ATHLETE + " _id", ATHLETE, GROUP}, GROUP + " = ?", new String[] {sGroupp}, null, null, null);
			if (mCursor.moveToFirst()) {
		    	do 
		    	{
		    		sAthletesInGroup += getAthleteNameAndSurnameFromAthleteId(mCursor.getString(mCursor.getColumnIndex(ATHLETE))) + ";";
		    	}
		    	while (mCursor.moveToNext());
		    }
			return sAthletesInGroup;
		}
		
		// updates group timestamp
		public void updateGroupTimeStamp(String sGroupp)
	     {
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	    	// Writes the yyyy-MM-dd HH:mm:ss format that saveNewGroupFromAndroid and the demo row
	    	// use, so the text order in getAllGroups and getAllEnabledGroups stays chronological.
	    	String sTimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(calendar.getTime());
	    	Cursor mCursor =db.query(GROUPS_TABLE, 
	    			new String[] {GROUP + " _id, " + GROUP} , 
	    			GROUP + " = ?",
	    			new String[]{ sGroupp }, null, null, null);
			 if (mCursor.moveToFirst()) {
		        	ContentValues newValues = new ContentValues();
		        	newValues.put(TIMESTAMP, sTimeStamp);
		            db.update(GROUPS_TABLE, newValues, GROUP + " = ?",
		                new String[] {mCursor.getString(mCursor.getColumnIndex(GROUP))});
		 }
	}
			
		// updates group name for group id
		public void updateTeamNameForTeamId(String sGroupId, String newName)
	     {
			ContentValues newValues = new ContentValues();
			newValues.put(GROUP_NAME, newName);
		    
		    // Changes only the name; the id, flags and time stamp stay as they were.
		    db.update(GROUPS_TABLE, newValues,
		    		GROUP + " = ?",
		    		new String[] {sGroupId} );
	     }
		
		// updates athlete name for athlete id
				public void updateAthleteNameForAthleteId(String sAthlete, String newName)
			     {
					ContentValues newValues = new ContentValues();
					String lastName = "";
					// Splits on single spaces: the first piece becomes the first name, and the
					// remaining pieces are joined with nothing between them as the last name. For
					// example, "A B C" gives first name "A" and last name "BC", and a one-word
					// name gives an empty last name.
					String[] splittedInput = newName.split(" ");
					String firstName = splittedInput [0];
					if (splittedInput.length > 1)
					{
						for (int i = 1; i < splittedInput.length; i++)
						{
							lastName += splittedInput[i];
						}
					}
								
				    // The full text is stored unchanged in AthleteNameOld, so lookups by old name
				    // see exactly what was typed.
				    newValues.put(ATHLETE_NAME_OLD, newName);
				    newValues.put(FIRST_NAME, firstName);
				    newValues.put(LAST_NAME, lastName);
				    
				    db.update(ATHLETES_TABLE, newValues,
				    		ATHLETE + " = ?",
				    		new String[] {sAthlete} );
			     }
				
				// update gate setup name for gate setup id
				public void updateGateSetupNameForGateSetupId(String sGateSetupId, String newName)
			     {
					ContentValues newValues = new ContentValues();
					
				    newValues.put(GATE_SETUP_MASTER_NAME, newName);
	
				    
				    // Changes only the setup name; the detail rows stay as they were.
				    db.update(GATES_SETUP_MASTER_TABLE, newValues,
				    		GATE_SETUP_MASTER + " = ?",
				    		new String[] {sGateSetupId} );
			     }
		
		//retrieves activity definition for activity id and sort order
		public String getActivityDefinition(String sActivity, int iSortOrder) 
	    {
	       String sActivityDefinition = "";
	       	// Returns the id of the definition with this activity and one-based sort order, or ""
	       	// when none exists. If several rows match, the first one returned wins.
	       	Cursor mCursor =db.query(ACTIVITY_DEFINITIONS_TABLE, new String[] {ACTIVITY_DEFINITION + " _id", ACTIVITY_DEFINITION}, ACTIVITY + " = ? AND " + SORT_ORDER + " = ?", new String[] {sActivity, Integer.toString(iSortOrder)}, null, null, null);
	       	    if (mCursor.moveToFirst()) {
	       	        sActivityDefinition = mCursor.getString(mCursor.getColumnIndex(ACTIVITY_DEFINITION));
	       	    }
	       	  return sActivityDefinition;
	     }
		
		//retrieves activity definition name for activity definitio id
		public String getActivityDefinitionNameForActDefId(String sActivityDefinition) 
	    {
	       String sActivityDefinitionName = "";
	       	    // Returns "" when the definition id is unknown.
	       	    Cursor mCursor =db.query(ACTIVITY_DEFINITIONS_TABLE, new String[] {ACTIVITY_DEFINITION + " _id", ACTIVITY_DEFINITION_NAME}, ACTIVITY_DEFINITION + " = ?", new String[] {sActivityDefinition}, null, null, null);
	       	    if (mCursor.moveToFirst()) {
	       	        sActivityDefinitionName = mCursor.getString(mCursor.getColumnIndex(ACTIVITY_DEFINITION_NAME));
	       	    }
	       	  return sActivityDefinitionName;
	     }
		
		//retrieves activity name for activity definition id
		public String getActivityNameForActDefId(String sActivityDefinition) 
	    {
	       String sActivityName = "";
	       	    // Two lookups: definition id to activity id, then activity id to name through
	       	    // getActivityNameForActivityId. The result is "" if either step finds nothing.
	       	    Cursor mCursor =db.query(ACTIVITY_DEFINITIONS_TABLE, new String[] {ACTIVITY_DEFINITION + " _id", ACTIVITY}, ACTIVITY_DEFINITION + " = ?", new String[] {sActivityDefinition}, null, null, null);
	       	    if (mCursor.moveToFirst()) {
	       	        sActivityName = getActivityNameForActivityId(mCursor.getString(mCursor.getColumnIndex(ACTIVITY)));
	       	    }
	       	  return sActivityName;
	     }
		
		//disables activity
		public void disableActivityInDb(String sActivity) 
	    {
			// Descriptions are removed for sort orders 0 to count - 1, where count is the number
			// of description rows for the activity, so rows stored at other sort orders are not
			// reached.
			int nOfRes = getNumberOfExtraActivityDescriptionResources(sActivity);
			for (int i = 0; i < nOfRes; i++)
		    {
				removeActivityDescription (sActivity, i); 
			}
			
			Cursor mCursor =db.query(ACTIVITIES_TABLE, new String[] {"Activity _id", ACTIVITY, ACTIVITY_NAME}, ACTIVITY + " = ?", new String[] {sActivity}, null, null, null);
	       	if (mCursor.moveToFirst()) {
	       		ContentValues args = new ContentValues();
	            args.put(ENABLED, 0);	           
	            // Disabling sets ENABLED to 0 and appends the first 10 characters of the id to the
	            // name. For example, an activity named Sprint whose id is xx1500 followed by the
	            // MD5 hex becomes Sprint followed by xx1500 and the first four hex characters. The
	            // id needs at least 10 characters or substring throws.
	            args.put(ACTIVITY_NAME, mCursor.getString(mCursor.getColumnIndex(ACTIVITY_NAME)) + sActivity.substring(0, 10));
	            db.update(ACTIVITIES_TABLE, args, ACTIVITY + " = ?", new String[] {sActivity});
	       	}
	       	  return;
	     }
		
		//enables all simple activities
		public void enableAllSimpleActivities() 
	    {
			ContentValues args = new ContentValues();
			args.put(ENABLED, 1);	           
			args.put(EXTRA_OPTIONS, 16);
			// MainActivity.simpleActivities is read as two parallel rows: [0][i] is the activity
			// id to match and [1][i] the name to write. Each listed activity gets ENABLED 1 and
			// RepetitionCount 16, and ids not in the table change nothing.
			for (int i = 0; i < MainActivity.simpleActivities[0].length; i++)
			{
				args.put(ACTIVITY_NAME, MainActivity.simpleActivities[1][i]);
				db.update(ACTIVITIES_TABLE, args, ACTIVITY + " = ?", new String[] {MainActivity.simpleActivities[0][i]});
			}
	     }
		
		//enables the simple team
		public void enableSimpleTeam() 
	    {
			ContentValues args = new ContentValues();
			args.put(ENABLED, 1);	           
			args.put(GROUP_NAME, "Team");	
			// Re-enables the seeded demo group by its fixed id and resets its name to Team,
			// overwriting the id characters that disableTeamInDb appended.
			db.update(GROUPS_TABLE, args, GROUP + " = ?", new String[] {"DeMo_TeAm0000000100000002"});
	     }
		
		//disables gate setup
		public void disableGateSetupInDb(String sGateSetupMaster) 
	    {
			Cursor mCursor =db.query(GATES_SETUP_MASTER_TABLE, new String[] {"GateSetupMaster _id", GATE_SETUP_MASTER, GATE_SETUP_MASTER_NAME}, GATE_SETUP_MASTER + " = ?", new String[] {sGateSetupMaster}, null, null, null);
	       	if (mCursor.moveToFirst()) {
	       		ContentValues args = new ContentValues();
	            args.put(ENABLED, 0);	           
	            // Same disabling scheme as for activities: ENABLED becomes 0 and the first 10
	            // characters of the id are appended to the name, so the id needs at least 10
	            // characters.
	            args.put(GATE_SETUP_MASTER_NAME, mCursor.getString(mCursor.getColumnIndex(GATE_SETUP_MASTER_NAME)) + sGateSetupMaster.substring(0, 10));
	            db.update(GATES_SETUP_MASTER_TABLE, args, GATE_SETUP_MASTER + " = ?", new String[] {sGateSetupMaster});
	       	}
	       	  return;
	     }
		
		//disables team
		public void disableTeamInDb(String sGroupp) 
	    {
			Cursor mCursor =db.query(GROUPS_TABLE, new String[] {"Groupp _id", GROUP, GROUP_NAME}, GROUP + " = ?", new String[] {sGroupp}, null, null, null);
	       	if (mCursor.moveToFirst()) {
	       		ContentValues args = new ContentValues();
	            args.put(ENABLED, 0);	           
	            // Same disabling scheme for groups; the demo group's fixed id is long enough for
	            // the 10-character substring.
	            args.put(GROUP_NAME, mCursor.getString(mCursor.getColumnIndex(GROUP_NAME)) + sGroupp.substring(0, 10));
	            db.update(GROUPS_TABLE, args, GROUP + " = ?", new String[] {sGroupp});
	       	}
	       	  return;
	     }
		
		//deletes team
		public void deleteTeamInDb(String sGroupp) 
	    {
	            // Removes only the Groups row; the AthletesGroups rows for this id stay.
	            db.delete(GROUPS_TABLE, GROUP + " = ?", new String[] {String.valueOf(sGroupp)});
	       	  return;
	     }
		
		//updates disabling atletes in team
		public boolean updateInclusionsInTeam(String sAthlete, String sGroupp, boolean bInclude)
		{
			// Sets the membership's ENABLED to 1 or 0. The method returns false only when a row
			// existed and was included; excluding, or a missing row, returns true, and other
			// members are not checked.
			boolean bEmptyTeam = true;
	       	Cursor mCursor =db.query(ATHLETES_GROUPS_TABLE, new String[] {"Groupp _id", GROUP, ATHLETE}, GROUP + " = ? AND " + ATHLETE  + " = ?", new String[] {sGroupp, sAthlete}, null, null, null);
	       	if (mCursor.moveToFirst()) {
	       		ContentValues args = new ContentValues();
	       		if (bInclude)
	       		{
	       			args.put(ENABLED, 1);
	       			bEmptyTeam = false;
	       		}
	       		else
	       		{
	       			args.put(ENABLED, 0);	 
	       		}          
	            db.update(ATHLETES_GROUPS_TABLE, args, GROUP + " = ? AND " + ATHLETE + " = ?", new String[] {sGroupp, sAthlete});
	       	}
	       	return bEmptyTeam;
		}
	     
		//checks if athlete is selected in team
		public boolean isAthleteInTeamSelected(String sAthlete, String sGroupp) 
	    {
	       	Cursor mCursor =db.query(ATHLETES_GROUPS_TABLE, new String[] {"Athlete _id", ATHLETE, GROUP, ENABLED}, ATHLETE + " = ? AND " + GROUP + " = ?", new String[] {sAthlete, sGroupp}, null, null, null);
	       	if (mCursor.moveToFirst()) {
	       		String sEnabled = mCursor.getString(mCursor.getColumnIndex(ENABLED));
	       		// Reads ENABLED as text, so only "1" counts as selected; any other value, or no
	       		// row, gives false.
	       		if (sEnabled.equals("1"))
	       		{
	       			return true;
	       		}
	       		else
	       		{
	       			return false;
	       		}
	       	}
	       	else
	       	{
	       		return false;
	       	}
	     }
		
		// get gate count for gate setup
		public int getGateCountForGateSetup(String sGateSetupMaster)
		 {
			 int iGCount;
			 Cursor mCursor =db.query(GATES_SETUP_DETAIL_TABLE, new String[] {"GateSetupDetail _id", GATE_SETUP_MASTER}, GATE_SETUP_MASTER + " = ?", new String[] {sGateSetupMaster}, null, null, null);
		     // Returns the number of detail rows minus one, and 0 when there are none; e.g. a
		     // setup saved from "A;B;C" has 3 rows and returns 2.
		     if (mCursor.getCount() == 0)
		     {
		    	 iGCount = 0;
		     }
		     else
		     {
		    	 iGCount = mCursor.getCount() - 1; 
		     }
		     return iGCount;
		 }

		// gets gate setup name for gate setup
		public String getGateSetupNameForId (String sGateSetupMaster)
		{
			String sGateSetupName = "";
			 // Returns "" when no setup has the id.
			 Cursor mCursor =db.query(GATES_SETUP_MASTER_TABLE, new String[] {"GateSetupMaster _id", GATE_SETUP_MASTER, GATE_SETUP_MASTER_NAME}, GATE_SETUP_MASTER + " = ?", new String[] {sGateSetupMaster}, null, null, null);
		       	if (mCursor.moveToFirst()) 
		       	{
		       		sGateSetupName = mCursor.getString(mCursor.getColumnIndex(GATE_SETUP_MASTER_NAME));
		       	}
		     return sGateSetupName;	
		}
		
		// updates gate setup
	public void updateGateSetupForGateSetupId(String sGateSetupMaster, String sArrString)
	 {
		// DELETING CURRENT RECORDS FOR GATE SETUP
       db.delete(GATES_SETUP_DETAIL_TABLE, GATE_SETUP_MASTER + " = ?", new String[] {String.valueOf(sGateSetupMaster)});
       	       	
	// UPDATING NEW RECORDS FOR GATE SETUP
		String[] splitted = sArrString.split(";");
			// The detail rows are replaced wholesale. The rows for this setup were all deleted
			// just above, and the new list is written with sort orders starting again at 0. The
			// master row, its name and its time stamp are left unchanged.
			for (int i = 0; i < splitted.length; i++) 
			{
				saveGateSetupDetail (sGateSetupMaster, splitted[i], i);
			}
	 }		   

	// deletes all the previous measurements for this activity
	public void deleteAllActivityMeasurements(String actId)
	{
		// An empty id deletes every measurement. Otherwise all definitions of the activity are
		// listed and the rows for each are deleted, so measurements saved against other
		// definitions stay.
		if (actId.equals("")) // all the measurements from db
	    {
			db.delete (ACTIVITY_MEASUREMENTS_TABLE, null, null); 
		}
		else //only the measurements from the activities
		{
			String[] allActDefs = getAllActivityDefinitionsForActivityId(actId);
			for (int i = 0; i < allActDefs.length; i++)
		    {
				db.delete(ACTIVITY_MEASUREMENTS_TABLE,	ACTIVITY_DEFINITION + " = ?", 
						new String[] {allActDefs[i]}); 
			}
		}
			
	}
	
	//get distinct measurement attempt ids for selected athletes
	public List<String> getMeasurementAttemptIds (List<TimesListOption> globalRunnersList, String[] sActDefs)
	{
		List<String> measAttempts = new ArrayList<String>();
		// There is one argument slot per runner followed by one per definition, matching two IN
		// lists. For example, 2 runners and 3 definitions give "?,?" and "?,?,?" and five
		// arguments.
		String[] selArgs = new String[globalRunnersList.size() + sActDefs.length];
		String selPlaceHolders = "";
		String selPlaceHolders2 = "";
		for (int i = 0; i < globalRunnersList.size(); i++)
		{
			selArgs[i] = globalRunnersList.get(i).getAthleteId();
			selPlaceHolders += ",?"; 
		}
		// Drops the leading comma. With an empty runner list, the string is empty and substring(1,
		// 0) throws, so callers need at least one runner here and at least one definition for the
		// same step below.
		selPlaceHolders = selPlaceHolders.substring(1, selPlaceHolders.length());
		
		for (int i = 0; i < sActDefs.length; i++)
		{
			selArgs[globalRunnersList.size() + i] = sActDefs[i];
			selPlaceHolders2 +=  ",?"; 
		}
		selPlaceHolders2 = selPlaceHolders2.substring(1, selPlaceHolders2.length());
		
			// A distinct query, so each attempt id appears once even though an attempt has a row
			// per athlete and definition. There is no ORDER BY, so the list follows SQLite's
			// order.
			Cursor mCursor = db.query(true, ACTIVITY_MEASUREMENTS_TABLE, new String[] {"MeasurementAttemptId"},
		    		ATHLETE + " IN (" + selPlaceHolders +") AND "
		    		+ ACTIVITY_DEFINITION + " IN (" + selPlaceHolders2 + ")" , selArgs,
					null, null, null, null);
			if (mCursor.moveToFirst()) 
	       	{
	       		do
	       		{
	       			measAttempts.add(mCursor.getString(mCursor.getColumnIndex(MEASUREMENT_ATTEMPT_ID)));
	       		}
	       		while (mCursor.moveToNext());
	       	} 
		return measAttempts;
	}
	
	// gets number of all description resources for activity
	public int getNumberOfExtraActivityDescriptionResources(String actId)
	{
		int nOfDes = 0;
		Cursor mCursor = db.query(ACTIVITY_DESCRIPTIONS_TABLE, new String[] {ACTIVITY},
		    		ACTIVITY + " = ?" , new String[] {actId},
					null, null, null, null);
			if (mCursor.moveToFirst()) 
	       	{
	       		do
	       		{
	       			// Each pass stores the same total row count, so the result is the number of
	       			// descriptions for the activity whatever their ENABLED value, and 0 when there
	       			// are none.
	       			nOfDes = mCursor.getCount();
	       		}
	       		while (mCursor.moveToNext());
	       	} 
		return nOfDes;
	}
	
	// gets type for description
	public int getActivityDescriptionType (int iSortOrder, String sActivityId)
	{
		int actDType = 0;
		Cursor mCursor = db.query(ACTIVITY_DESCRIPTIONS_TABLE, new String[] {ACTIVITY_DESCRIPTION_TYPE, SORT_ORDER, ACTIVITY},
		    		SORT_ORDER + " = ? AND " + ACTIVITY + " = ?" , new String[] {Integer.toString(iSortOrder), sActivityId},
					null, null, null, null);
			if (mCursor.moveToFirst()) 
	       	{
			       		// The type is stored as text and parsed here. The result is 0 when no row
			       		// matches, and a non-numeric stored type throws NumberFormatException.
			       		actDType = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(ACTIVITY_DESCRIPTION_TYPE)));
	       	} 
		return actDType;
	}
	
	// gets path for description
	public String getActivityDescriptionPath (int iSortOrder, String sActivityId)
	{
		String actDPath = "";
		Cursor mCursor = db.query(ACTIVITY_DESCRIPTIONS_TABLE, new String[] {ACTIVITY_DESCRIPTION_CONTENT, SORT_ORDER, ACTIVITY},
		    		SORT_ORDER + " = ? AND " + ACTIVITY + " = ?" , new String[] {Integer.toString(iSortOrder), sActivityId},
					null, null, null, null);
			if (mCursor.moveToFirst()) 
	       	{
			       		// Returns "" when no description has this sort order for the activity.
			       		actDPath = mCursor.getString(mCursor.getColumnIndex(ACTIVITY_DESCRIPTION_CONTENT));
	       	} 
		return actDPath;
	}
	
	//gets all distinct measurement timestamps for a selected athlete
	public List<String> getMeasurementAttemptIdsForAthlete (TimesListOption sAthlete, String[] sActDefs)
	{
		List<String> measAttempts = new ArrayList<String>();
		// Single-athlete form of getMeasurementAttemptIds, but it returns distinct TimeStamp
		// values (for device-saved rows, the insert time in milliseconds) rather than
		// MeasurementAttemptId. sActDefs must not be empty, or the substring that drops the
		// leading comma throws.
		String[] selArgs = new String[1 + sActDefs.length];
		String selPlaceHolders = "";
		String selPlaceHolders2 = "";
		selArgs[0] = sAthlete.getAthleteId();
		selPlaceHolders = "?";
		
		for (int i = 0; i < sActDefs.length; i++)
		{
			selArgs[i + 1] = sActDefs[i];
			selPlaceHolders2 +=  ",?"; 
		}
		selPlaceHolders2 = selPlaceHolders2.substring(1, selPlaceHolders2.length());
	
		Cursor mCursor = db.query(true, ACTIVITY_MEASUREMENTS_TABLE,  new String[] {"TimeStamp"},
		    		ATHLETE + " IN (" + selPlaceHolders +") AND "
		    			+ ACTIVITY_DEFINITION + " IN (" + selPlaceHolders2 + ")" , selArgs,
					null, null, null, null);
		 
		if (mCursor.moveToFirst()) 
       	{
       		do
       		{
       			measAttempts.add(mCursor.getString(mCursor.getColumnIndex(TIMESTAMP)));
       		}
       		while (mCursor.moveToNext());
       	} 
		return measAttempts;
	}
	
	//gets all activity definitions for an activity
	public String[] getAllActivityDefinitionsForActivityId (String sActivityId)
	{
		Cursor mCursor = db. query(ACTIVITY_DEFINITIONS_TABLE, new String[] {ACTIVITY_DEFINITION},
				ACTIVITY + " = ?" , new String[] {sActivityId}, null, null, null);
		// The array length equals the row count and each id is stored at its cursor position, so
		// no slot stays null. An activity with no definitions gives an empty array.
		String[] sActDefs = new String[mCursor.getCount()];
       	if (mCursor.moveToFirst()) 
       	{
       		do
       		{
       			sActDefs[mCursor.getPosition()] = mCursor.getString(mCursor.getColumnIndex(ACTIVITY_DEFINITION));
       		}
       		while (mCursor.moveToNext());
       	} 
		return sActDefs;
	}
	
	// builds a "/"-separated list of measurement contents for an athlete and attempt
	public String getActivityMeasurementForAthleteAndAttempt (String sAthlete, String sAttempt, int activityType, boolean bSaveToFile)
	{
		String sTimes = "";
		Cursor mCursor;
		// Type 2 keeps the query's natural order and is never scaled or collapsed to "0".
		if (activityType == 2)
		{
			mCursor = db.query(ACTIVITY_MEASUREMENTS_TABLE,
		    		new String[] {CONTENT, ENABLED}, 
	       			ATHLETE + " = ? AND " + MEASUREMENT_ATTEMPT_ID + " = ?", 
	       			new String[] {sAthlete, sAttempt}, null, null, null);
		}
		else
		{
			// Other types sort by Content ascending, so the joined values come out smallest first.
			mCursor = db.query(ACTIVITY_MEASUREMENTS_TABLE,
		    		new String[] {CONTENT, ENABLED}, 
	       			ATHLETE + " = ? AND " + MEASUREMENT_ATTEMPT_ID + " = ?", 
	       			new String[] {sAthlete, sAttempt}, null, null, CONTENT);
		}
		if (mCursor.moveToFirst()) 
       	{
    	   do
    	   {
    		   // (ENABLED & 0b10000000) > 1 holds when bit 128 is set, as on every device save
    		   // (129) and on sync saves with an incoming value below 128. Integer division then
    		   // drops the last digit, so Content 12345 becomes 1234.
    		   if (((Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(ENABLED))) & 0b10000000) > 1) && (activityType != 2))
    		   {
    			   if (bSaveToFile)
    			   {
    				   sTimes += "/" + mCursor.getInt(mCursor.getColumnIndex(CONTENT))/10;
    			   }
    			   else
    			   {
    				   sTimes += "/" +  mCursor.getInt(mCursor.getColumnIndex(CONTENT))/10;
    			   }
    		   }
    		   else
    		   {
    			   if (bSaveToFile)
    			   {
    				   sTimes += "/" +  mCursor.getInt(mCursor.getColumnIndex(CONTENT));
    			   }
    			   else
    			   {
    				   sTimes += "/" +  mCursor.getInt(mCursor.getColumnIndex(CONTENT));
    			   }
    		   }
    	   }
    	   while (mCursor.moveToNext());
    	   // Strips the leading slash; e.g. values 980 and 1230 with bit 128 set become "98/123".
    	   sTimes = sTimes.substring(1, sTimes.length());
    	   // For types other than 2, a result that contains "0/0" or ends with "/0" collapses to
    	   // "0", e.g. "98/0" gives "0".
    	   if ((activityType != 2) && ((sTimes.contains("0/0")) || (sTimes.endsWith("/0"))))
    	   {
    		   sTimes = "0";
    	   }
       	}
		else
		{
			// No matching rows also gives "0", so callers cannot tell an empty attempt from a
			// collapsed one.
			sTimes = "0";
		}
       	return sTimes;
       	    
	}
	
	// retrieves TIMESTMAP (ID) of attempt for athlete and attempt id
		public String getActivityMeasurementTimeStampForAthleteAndAttempt (String sAthlete, String sAttempt)
	     {
	       String sTimes = "";
	           // The TimeStamp of the first matching row, or "" when none matches.
	           Cursor mCursor =db.query(ACTIVITY_MEASUREMENTS_TABLE, new String[] {TIMESTAMP}, ATHLETE + " = ? AND " + MEASUREMENT_ATTEMPT_ID + " = ?", new String[] {sAthlete, sAttempt}, null, null, null);
	           if (mCursor.moveToFirst()) 
	       	   {
	       		        sTimes = mCursor.getString(mCursor.getColumnIndex(TIMESTAMP));
	           }
	           return sTimes;       	    
	     }
	
	// get all enabled athletes
	public String[] getAllAthleteNames ()
	{
    	   Cursor mCursor = getAllEnabledAthletes();
    	   
    	   // The array is sized to the enabled athlete count and filled by cursor position with
    	   // "first last". No athletes gives an empty array.
    	   String[] sAthletes  =  new String[mCursor.getCount()];
		    	 if (mCursor.moveToFirst()) 
		    	 {
		    		 do
		    		 {
		    			 sAthletes[mCursor.getPosition()] = mCursor.getString(mCursor.getColumnIndex(FIRST_NAME)) + " " +
		    					 mCursor.getString(mCursor.getColumnIndex(LAST_NAME));
		    		 } 
		    		 while (mCursor.moveToNext());
		    	 }
		    	 else
		    	 {
		    		 sAthletes = new String[0];
		    	 }
   
   return sAthletes;
	} 
	
	//checks if athlete name is already in db
	private boolean athleteNameAlreadyExists(String sAthleteName, String sAthleteSurname)
	{
        // Matches exact first and last name. saveAthleteFromAndroid uses it to reuse an existing
        // id instead of inserting a duplicate name.
        Cursor mCursor =
                db.query(ATHLETES_TABLE, new String[] {"Athlete _id"}, FIRST_NAME + " = ? AND " +  LAST_NAME + " = ?", new String[] {sAthleteName, sAthleteSurname }, null, null, null);
        return mCursor.moveToFirst();
	}
	
	private String getAthleteIdFromNameAndSurname(String sFirstName, String sLastName) 
    {
       String sAthleteId = "";
       	    // The first athlete whose first and last names match exactly, or "" if none.
       	    // saveAthleteFromAndroid calls it only after athleteNameAlreadyExists has found a
       	    // match.
       	    Cursor mCursor =db.query(ATHLETES_TABLE, new String[] {"Athlete _id", ATHLETE}, FIRST_NAME + " = ? AND " +  LAST_NAME + " = ?", new String[] {sFirstName, sLastName }, null, null, null);
       	    if (mCursor.moveToFirst()) {
       	        sAthleteId = mCursor.getString(mCursor.getColumnIndex(ATHLETE));
       	    }
       	return sAthleteId;
     }
	
	//checks if athlete is already in team
	private boolean athleteInTeamAlreadyExists(String sTeam, String sAthlete)
	{
        // Any membership row counts, enabled or not. saveAthletesToNewGroupFromAndroid uses it to
        // avoid a second row for the same athlete and group.
        Cursor mCursor =
                db.query(ATHLETES_GROUPS_TABLE, new String[] {"Athlete _id"}, ATHLETE + " = ? AND " +  GROUP + " = ?", new String[] {sAthlete, sTeam }, null, null, null);
        return mCursor.moveToFirst();
	}
	
	// removes fron a team
	public void removeAthleteFromGroup(String sAthlete, String sGroupp)
	{
	   // Deletes every membership row for the pair, whereas updateInclusionsInTeam keeps the row
	   // and only changes its ENABLED.
	   db.delete(ATHLETES_GROUPS_TABLE, ATHLETE + " = ? AND " + GROUP + " = ?", new String[]{sAthlete, sGroupp});
	}
	
	//retrieves data for all events
	public Cursor getAllEvents()
	{
		// Every event with all columns, unordered.
		return db.query(EVENTS_TABLE, new String[] {"Event _id", EVENT, EVENT_NAME, EVENT_DATE, PLACE, WEATHER, PERSON, TIMESTAMP, CREATED_BY, CHANGED_TIMESTAMP, CHANGED_BY}, null, 
				null, null, null, null);
	}
	
	//retrieves data for all activity measurements
	public Cursor getAllActivityMeasurements ()
	{
		// Every measurement row with all columns, with no filter or order, including rows of
		// disabled activities.
		return db.query(ACTIVITY_MEASUREMENTS_TABLE, new String[] {"ActivityMeasurement _id", ACTIVITY_MEASUREMENT, EVENT, MEASUREMENT_ATTEMPT_ID, MEASUREMENT_ATTEMPT_TIMESTAMP, ACTIVITY_DEFINITION, PERSON, ATHLETE, CONTENT, ENABLED, GATE_CODE, TIMESTAMP, CREATED_BY, CHANGED_TIMESTAMP, CHANGED_BY}, null, 
				null, null, null, null);
	}
	
	//adds athlete
	public String saveAthleteFromAndroid (String sFirstName, String sLastName, String sDateOfBirth)
	{
		String sAthlete;
		// If an athlete with the same first and last name exists, its id is returned and nothing
		// is written, so the date of birth is not updated. Otherwise a new id is hashed and the
		// row is inserted with company 1, creation location 2, ENABLED 1, VISIBLE_TO_ALL 1 and
		// creator 1.
		if (athleteNameAlreadyExists (sFirstName, sLastName))
		{
			sAthlete = getAthleteIdFromNameAndSurname(sFirstName, sLastName);
		}
		else
		{
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
	    	sAthlete = md5 (sFirstName + sLastName + "1" + "2" + "1" + sTimeStamp);
		        
	    	 ContentValues args = new ContentValues();
		        
		        args.put(ATHLETE, sAthlete);
		        args.put(COMPANY, 1);
		        args.put(FIRST_NAME, sFirstName);
		        args.put(LAST_NAME, sLastName);
		        args.put(DATE_OF_BIRTH, sDateOfBirth);
		        args.put(CREATION_LOCATION, 2);
		        args.put(ENABLED, 1);
		        args.put(VISIBLE_TO_ALL, 1);
		        args.put(TIMESTAMP, sTimeStamp);
		        args.put(CREATED_BY, 1);
		        // AthleteNameOld is the first and last name joined by a space, so first "A" with
		        // an empty last name gives "A " with a trailing space.
		        args.put(ATHLETE_NAME_OLD, sFirstName + " " + sLastName);
		        
		        db.insert(ATHLETES_TABLE, null, args);
	      	
		}
		
		return sAthlete;
	}
	
	//adds athlete from sync
	public void saveAthleteFromSync (String sAthlete, String sFirstName, String sLastName, String sDateOfBirth, 
			String sCreationLocation, String sVisibleToAll, String sTimeStamp, String sCreatedBy, String sAthleteNameOld)
	{
			// Insert only. Athlete is the primary key, so a duplicate id is not stored and
			// SQLiteDatabase.insert returns -1; callers check first with a query on the id.
			ContentValues args = new ContentValues();
	    
	        args.put(ATHLETE, sAthlete);
	        args.put(COMPANY, 1);
	        args.put(FIRST_NAME, sFirstName);
	        args.put(LAST_NAME, sLastName);
	        args.put(DATE_OF_BIRTH, sDateOfBirth);
	        args.put(CREATION_LOCATION, sCreationLocation);
	        args.put(ENABLED, 1);
	        args.put(VISIBLE_TO_ALL, sVisibleToAll);
	        args.put(TIMESTAMP, sTimeStamp);
	        args.put(CREATED_BY, sCreatedBy);
	        args.put(ATHLETE_NAME_OLD, sAthleteNameOld);
	        
	        db.insert(ATHLETES_TABLE, null, args);     	
	}
	
	//updates athlete from sync
	public void updateAthleteFromSync (String sAthlete, String sFirstName, String sLastName, String sDateOfBirth, 
			String sCreationLocation, String sVisibleToAll, String sTimeStamp, String sCreatedBy, String sChangedTimeStamp, String sChangedBy, String sAthleteNameOld)
	{	
 
			// Overwrites every synced field, forces COMPANY and ENABLED to 1, and matches by
			// athlete id; an unknown id changes no row.
			ContentValues newValues = new ContentValues();
	    
	        newValues.put(COMPANY, 1);
	        newValues.put(FIRST_NAME, sFirstName);
	        newValues.put(LAST_NAME, sLastName);
	        newValues.put(DATE_OF_BIRTH, sDateOfBirth);
	        newValues.put(CREATION_LOCATION, sCreationLocation);
	        newValues.put(ENABLED, 1);
	        newValues.put(VISIBLE_TO_ALL, sVisibleToAll);
	        newValues.put(TIMESTAMP, sTimeStamp);
	        newValues.put(CREATED_BY, sCreatedBy);
	        newValues.put(CHANGED_TIMESTAMP, sChangedTimeStamp);
	        newValues.put(CHANGED_BY, sChangedBy);
	        newValues.put(ATHLETE_NAME_OLD, sAthleteNameOld);
	        
	        db.update(ATHLETES_TABLE, newValues, ATHLETE + " = ?", new String[] {String.valueOf(sAthlete)});
	        
	       
	   
	}
	//adds athlete using only the old full name
	public void saveAthleteFromAndroidOld (String sAthleteNameOld)
	{
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
    	// Stores the whole name in FirstName and leaves LastName and DateOfBirth unset, so they
    	// read back as null.
    	String sAthlete = md5 (sAthleteNameOld + "1" + "2" + "1" + sTimeStamp);
	        
    	 ContentValues args = new ContentValues();
	        
	        args.put(ATHLETE, sAthlete);
	        args.put(COMPANY, 1);
	        args.put(FIRST_NAME, sAthleteNameOld);
	        args.put(CREATION_LOCATION, 2);
	        args.put(ENABLED, 1);
	        args.put(VISIBLE_TO_ALL, 1);
	        args.put(TIMESTAMP, sTimeStamp);
	        args.put(CREATED_BY, 1);
	        args.put(ATHLETE_NAME_OLD, sAthleteNameOld);
	        
	        db.insert(ATHLETES_TABLE, null, args);

	}
	//adds user
	public void saveUserDataFromSync (Integer iUser, String sUserName, String sPassword, String sPerson, 
			Integer iUserType, Integer iEnabled, String sValidFrom, String sValidTo)
	{
		// Empties the table before the insert, so after each call the table holds only this user.
		db.execSQL("DELETE FROM "+ USERS_TABLE + "; VACUUM;");
		
			ContentValues args = new ContentValues();
	    
	        args.put(USER, iUser);
	        args.put(USERNAME, sUserName);
	        args.put(PASSWORD, sPassword);
	        args.put(PERSON, sPerson);
	        args.put(USER_TYPE, iUserType);
	        args.put(ENABLED, iEnabled);
	        args.put(VALID_FROM, sValidFrom);
	        args.put(VALID_TO, sValidTo);
	       
	        db.insert(USERS_TABLE, null, args);
	 }	
	
	//adds company
	public void saveCompanyDataFromSync (Integer iCompany, String sCompanyName, 
			String sCompanyAddress, String sCompanyPhone,  String sCompanyEmail, 
			String sCompanyLogo, Integer iLimitAthletes, Integer iLimitPersons, 
			Integer iLimitGroups)
	{
		// Same pattern as the user sync: the table is emptied first, so only the company from the
		// last call remains.
		db.execSQL("DELETE FROM "+ COMPANIES_TABLE + "; VACUUM;");
		
			ContentValues args = new ContentValues();
	    
	        args.put(COMPANY, iCompany);
	        args.put(COMPANY_NAME, sCompanyName);
	        args.put(COMPANY_ADDRESS, sCompanyAddress);
	        args.put(COMPANY_PHONE, sCompanyPhone);
	        args.put(COMPANY_EMAIL, sCompanyEmail);
	        args.put(COMPANY_LOGO, sCompanyLogo);
	        args.put(LIMIT_ATHLETES, iLimitAthletes);
	        args.put(LIMIT_PERSONS, iLimitPersons);
	        args.put(LIMIT_GROUPS, iLimitGroups);
	       
	        db.insert(COMPANIES_TABLE, null, args);
	 }	
	
	//checks if person already exists (for sync)
	public Cursor getIfPersonExists (String sPerson)
	{
		// Callers test the cursor for rows to choose between savePersonDataFromSync and
		// updatePersonDataFromSync.
		return db.query(PERSONS_TABLE, new String[] { "Person _id", }, PERSON 
				+ " = ?", new String[] { sPerson }, null, null, null);
	}
	 
	//adds person
	public void savePersonDataFromSync (String sPerson, Integer iCompany, 
			String sFirstName, String sLastName, String sPosition, 
			Integer iCreationLocation)
	{
	
			// Insert only; Person is the primary key, so an existing person goes through
			// updatePersonDataFromSync instead.
			ContentValues args = new ContentValues();
	    
	        args.put(PERSON, sPerson);
	        args.put(COMPANY, iCompany);
	        args.put(FIRST_NAME, sFirstName);
	        args.put(LAST_NAME, sLastName);
	        args.put(POSITION, sPosition);
	        args.put(CREATION_LOCATION, iCreationLocation);
	       
	        db.insert(PERSONS_TABLE, null, args);
	  }
	
	public void updatePersonDataFromSync (String sPerson, Integer iCompany, 
			String sFirstName, String sLastName, String sPosition, 
			Integer iCreationLocation)
	{
	
			ContentValues newValues = new ContentValues();
	    
	        newValues.put(COMPANY, iCompany);
	        newValues.put(FIRST_NAME, sFirstName);
	        newValues.put(LAST_NAME, sLastName);
	        newValues.put(POSITION, sPosition);
	        newValues.put(CREATION_LOCATION, iCreationLocation);
	      
	        // Updates every person field except the id itself, matched by Person.
	        db.update(PERSONS_TABLE, newValues, PERSON + " = ?", new String[] {String.valueOf(sPerson)});
	  }
	
	//gets persons that have a user
		public Cursor getPersonData()
		{   
		    // The inner join keeps only persons with at least one user row, and a person with
		    // several users appears once per user; Person is aliased _id.
		    return db.rawQuery("SELECT p.Person as _id, p.FirstName, p.LastName FROM "
		    + PERSONS_TABLE + " as p INNER JOIN " + USERS_TABLE + " u ON (p." + PERSON + " = u." +  PERSON + ")", null);
		    
		} 
		
		//get if login and password is in databse
		public Cursor getIfUserNameAndPassExists()
		{
			// Returns users whose name and password are both non-empty. NULL values also drop out,
			// because NULL <> '' is not true in SQL.
			return db.query(USERS_TABLE, new String[] { "Person _id", USERNAME, PASSWORD }, USERNAME 
					+ " <> '' AND " + PASSWORD   + " <> ''", null, null, null, null);
		}
		
		//adds activity from sync
		public void saveActivityFromSync (String sActivity, String sActivityName, String sActivityDescription, 
				Integer iEnabled, Integer iMaxGateCount, Integer iMinGateCount, 
				Integer iRepetitionCount, Integer iVisibleToAll, String sPerson, 
				String sTimeStamp)
		{
			    
			 // Inserts the synced activity as given, with no definitions; those arrive through
			 // saveActivityDefinitionsFromSync.
			 ContentValues args = new ContentValues();
		    
		        args.put(ACTIVITY, sActivity);
		        args.put(ACTIVITY_NAME, sActivityName);
		        args.put(ACTIVITY_DESCRIPTION, sActivityDescription);
		        args.put(ENABLED, iEnabled);
		        args.put(ACTIVITY_TYPE, iMaxGateCount);
		        args.put(DEVICE_COUNT, iMinGateCount);
		        args.put(EXTRA_OPTIONS, iRepetitionCount);
		        args.put(VISIBLE_TO_ALL, iVisibleToAll);
		        args.put(PERSON, sPerson);
		        args.put(TIMESTAMP, sTimeStamp);
		        
		        db.insert(ACTIVITIES_TABLE, null, args);
		 
		}
		
		//updates activity from sync
		public void updateActivityFromSync (String sActivity, String sActivityName, String sActivityDescription, 
				Integer iEnabled, Integer iMaxGateCount, Integer iMinGateCount, 
				Integer iRepetitionCount, Integer iVisibleToAll, String sPerson, 
				String sTimeStamp)
		{
			    
			 // Matches by activity id. The synced fields overwrite those set on the device,
			 // ENABLED included, so a sync can re-enable or disable an activity.
			 ContentValues newValues = new ContentValues();
		    
		        newValues.put(ACTIVITY_NAME, sActivityName);
		        newValues.put(ACTIVITY_DESCRIPTION, sActivityDescription);
		        newValues.put(ENABLED, iEnabled);
		        newValues.put(ACTIVITY_TYPE, iMaxGateCount);
		        newValues.put(DEVICE_COUNT, iMinGateCount);
		        newValues.put(EXTRA_OPTIONS, iRepetitionCount);
		        newValues.put(VISIBLE_TO_ALL, iVisibleToAll);
		        newValues.put(PERSON, sPerson);
		        newValues.put(TIMESTAMP, sTimeStamp);
		        
		        db.update(ACTIVITIES_TABLE, newValues, ACTIVITY + " = ?", new String [] {sActivity});
		 
		}
		
		
		//checks if activity already exists (for sync)
		public Cursor getIfActivityExists (String sActivity)
		{
			// An empty cursor means the activity id is new, so saveActivityFromSync applies;
			// otherwise updateActivityFromSync.
			return db.query(ACTIVITIES_TABLE, new String[] { "Activity _id", }, ACTIVITY 
					+ " = ?", new String[] { sActivity }, null, null, null);
		}
		
		//---retrieves all the enabled activities---
		public Cursor getAllEnabledActivities()
		{
			// Enabled here means ENABLED 1 or 17, so simple mode activities (17) appear alongside
			// normal ones, while 0 marks disabled ones.
			return db.query(ACTIVITIES_TABLE, new String[] { "Activity _id", ACTIVITY, ACTIVITY_NAME,
					ACTIVITY_DESCRIPTION, ACTIVITY_TYPE, DEVICE_COUNT,
					EXTRA_OPTIONS}, ENABLED + " = ? OR " + ENABLED + " = ?", new String[] { "1", "17" }, 
					null, null, TIMESTAMP + " DESC");
		}
		
		//---retrieves all the simple mode activities---
		public Cursor getAllSimpleModeActivities()
		{
			// Only ENABLED 17, newest first; getAllEnabledActivities returns these as well.
			return db.query(ACTIVITIES_TABLE, new String[] { "Activity _id", ACTIVITY, ACTIVITY_NAME,
					ACTIVITY_DESCRIPTION, ACTIVITY_TYPE, DEVICE_COUNT,
					EXTRA_OPTIONS}, ENABLED + " = ?", new String[] { "17" }, 
					null, null, TIMESTAMP + " DESC");
		}
		
		//adds activity definitions from sync
		public void saveActivityDefinitionsFromSync (String sActivityDefinition, String sActivity, String sActivityDefinitionName,
				String sUnit, Integer iPrecision, Integer iEnabled,
				Integer iSortOrder)
		{	 
			// Insert only, keyed by the synced definition id; getIfActivityDefinitionExists
			// decides between this and the update below.
			ContentValues args = new ContentValues();
		    
	        args.put(ACTIVITY_DEFINITION, sActivityDefinition);
	        args.put(ACTIVITY, sActivity);
	        args.put(ACTIVITY_DEFINITION_NAME, sActivityDefinitionName);
	        args.put(UNIT, sUnit);
	        args.put(PRECISION, iPrecision);
	        args.put(ENABLED, iEnabled);
	        args.put(SORT_ORDER, iSortOrder);
		        
	        db.insert(ACTIVITY_DEFINITIONS_TABLE, null, args);
		}
		
		//updates activity definitions from sync
		public void updateActivityDefinitionsFromSync (String sActivityDefinition, String sActivity, String sActivityDefinitionName,
				String sUnit, Integer iPrecision, Integer iEnabled,
				Integer iSortOrder)
		{
	   
			 // Update by definition id, which may move the definition to another activity or sort
			 // order and so change what getActivityDefinition returns for them.
			 ContentValues newValues = new ContentValues();
		    
		        newValues.put(ACTIVITY, sActivity);
		        newValues.put(ACTIVITY_DEFINITION_NAME, sActivityDefinitionName);
		        newValues.put(UNIT, sUnit);
		        newValues.put(PRECISION, iPrecision);
		        newValues.put(ENABLED, iEnabled);
		        newValues.put(SORT_ORDER, iSortOrder);
			        
		        db.update(ACTIVITY_DEFINITIONS_TABLE, newValues, ACTIVITY_DEFINITION + " = ?", new String [] {sActivityDefinition});
		 
		 
		}
		
		//checks if activity definition already exists (for sync)
		public Cursor getIfActivityDefinitionExists (String sActivityDefinition)
		{
			// An empty cursor means the definition id is new.
			return db.query(ACTIVITY_DEFINITIONS_TABLE, new String[] { "ActivityDefinition _id", }, ACTIVITY_DEFINITION 
					+ " = ?", new String[] { sActivityDefinition }, null, null, null);
		}
		
		//---retrieves enabled activity definitions for an activity---
		public Cursor getEnabledActivityDefinitionsForActivity(String sActivity)
		{
			// Ordered by SortOrder, so rows come one checkpoint after another, with the highest
			// sort order last.
			return db.query(ACTIVITY_DEFINITIONS_TABLE, new String[] { "ActivityDefinition _id", ACTIVITY_DEFINITION_NAME,
				UNIT}, ENABLED + " = ? AND " + ACTIVITY + " = ?", new String[] { "1", sActivity }, null, null, SORT_ORDER);
		}
		
		//adds activity descriptions from sync
		public void saveActivityDescriptionsFromSync (String sActivityDescription, String sActivity, String sActivityDescriptionTitle,
				String sActivityDescriptionContent, String sActivityDescriptionType, Integer sSortOrder, Integer iEnabled )
		{
			// Replaces only the row with the same description id, so other descriptions remain.
			db.delete(ACTIVITY_DESCRIPTIONS_TABLE, ACTIVITY_DESCRIPTION + " = ?", new String[] {sActivityDescription});
			
			ContentValues args = new ContentValues();
		    
	        args.put(ACTIVITY_DESCRIPTION, sActivityDescription);
	        args.put(ACTIVITY, sActivity);
	        args.put(ACTIVITY_DESCRIPTION_TITLE, sActivityDescriptionTitle);
	        args.put(ACTIVITY_DESCRIPTION_CONTENT, sActivityDescriptionContent);
	        args.put(ACTIVITY_DESCRIPTION_TYPE, sActivityDescriptionType);
	        args.put(SORT_ORDER, sSortOrder);
	        args.put(ENABLED, iEnabled);
		        
	        db.insert(ACTIVITY_DESCRIPTIONS_TABLE, null, args);
		}
		
		//get description for an activity
		public Cursor getDescriptionForActivity(String sActivity)
		{
			// Enabled descriptions of the activity in ascending SortOrder, with type and content
			// so the caller can tell resources apart.
			return db.query(ACTIVITY_DESCRIPTIONS_TABLE, new String[] { "ActivityDescription _id", ACTIVITY_DESCRIPTION, ACTIVITY,
				ACTIVITY_DESCRIPTION_TITLE, ACTIVITY_DESCRIPTION_CONTENT, ACTIVITY_DESCRIPTION_TYPE}, ENABLED + " = ? AND " + ACTIVITY + " = ?", new String[] { "1", sActivity }, null, null, SORT_ORDER + " ASC");
		}
		
		//adds event
		public void saveEventFromAndroid (String sEventName, String sEventDate, String sPlace, 
				String sWeather, String sPerson, String sCreatedBy)
		{
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
	    	// Logs the creation time at error level before hashing.
	    	Log.e("BemaTrainerError",sTimeStamp + "//////////////");
	    	// The event id is the MD5 of the name, date, place, the constant digits 1, 2, 1 and
	    	// the milliseconds. It is not returned; getEventFromInsert finds the row again by the
	    	// same field values.
	    	String sEvent = md5 (sEventName + sEventDate + sPlace + "1" + "2" + "1" + sTimeStamp);
		        
	    	 ContentValues args = new ContentValues();
		        
		        args.put(EVENT, sEvent);
		        args.put(EVENT_NAME, sEventName);
		        args.put(EVENT_DATE, sEventDate);
		        args.put(PLACE, sPlace);
		        args.put(WEATHER, sWeather);
		        args.put(PERSON, sPerson);
		        args.put(TIMESTAMP, sTimeStamp);
		        args.put(CREATED_BY, sCreatedBy);
		        
		        db.insert(EVENTS_TABLE, null, args);
		}
		
		//gets event Id from name, date, place, weather,
		public Cursor getEventFromInsert (String sEventName, String sEventDate, String sPlace, 
				String sWeather, String sPerson, String sCreatedBy)
		{
			// Matches on the six inserted fields; if two events share them, the cursor holds both.
			return db.query(EVENTS_TABLE, new String[] {"Event _id", EVENT},
					EVENT_NAME + " = ? AND " + EVENT_DATE + " = ? AND " + PLACE + " = ? AND "
		    		+ WEATHER + " = ? AND " + PERSON + " = ? AND " + CREATED_BY + " = ?" , new String[] {sEventName, sEventDate, sPlace, sWeather, sPerson,
					sCreatedBy}, null, null, null);
		}
		
		//adds activity event
		public void saveActivityEventFromAndroid (String sEvent, String sActivity)
		{  
			// Link rows have no key, so adding the same event and activity twice stores two rows.
			ContentValues args = new ContentValues();
	        
	        args.put(ACTIVITY, sActivity);
	        args.put(EVENT, sEvent);
	        
	        db.insert(ACTIVITY_EVENTS_TABLE, null, args);
		}
		
		//adds measurement
		public void saveActivityMeasurementFromAndroid (String sEvent, String sMeasurementAttemptId, String sMeasurementAttemptTimeStamp, String sActivityDefinition, String sPerson,
				String sAthlete, int fContent, String sGateCode, String sCreatedBy)
		{
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	    	String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
	    	// The row id hashes the event, definition, person, athlete, creator, the constant
	    	// digits and the current milliseconds, so saving the same values again adds a new row
	    	// rather than replacing one. The insert-or-update choice is made by the callers.
	    	String sActivityMeasurement = md5 (sEvent + sActivityDefinition + sPerson + sAthlete + sCreatedBy + "1" + "2" + "1" + sTimeStamp);
		        
	    	 ContentValues args = new ContentValues();
		        
		        args.put(ACTIVITY_MEASUREMENT, sActivityMeasurement);
		        args.put(EVENT, sEvent);
		        args.put(MEASUREMENT_ATTEMPT_ID, sMeasurementAttemptId);
		        args.put(MEASUREMENT_ATTEMPT_TIMESTAMP, sMeasurementAttemptTimeStamp);
		        args.put(ACTIVITY_DEFINITION, sActivityDefinition);
		        args.put(PERSON, sPerson);
		        args.put(ATHLETE, sAthlete);
		        args.put(CONTENT, fContent);
		        // ENABLED 129 is bit 128 plus 1. getActivityMeasurementForAthleteAndAttempt
		        // divides Content by 10 for rows with bit 128 set.
		        args.put(ENABLED, 129);
		        args.put(GATE_CODE, sGateCode);
		        args.put(TIMESTAMP, sTimeStamp);
		        args.put(CREATED_BY, sCreatedBy);
		        
		        db.insert(ACTIVITY_MEASUREMENTS_TABLE, null, args);
		}
		
		private void updateActivityMeasurementFromAndroid (String sAthlete, long lMeasurementAttemptId, int fContent)
		{
			 // Updates Content only on the first row found for this athlete and attempt, addressed
			 // by its ActivityMeasurement id; with no row, nothing is written.
			 Cursor mCursor =db.query(ACTIVITY_MEASUREMENTS_TABLE, 
		    			new String[] {ACTIVITY_MEASUREMENT + " _id", ACTIVITY_MEASUREMENT, MEASUREMENT_ATTEMPT_ID, ATHLETE} , 
		    			MEASUREMENT_ATTEMPT_ID + " = ? AND " + ATHLETE + " = ?",
		    			new String[]{ Long.toString(lMeasurementAttemptId), sAthlete }, null, null, null);
				 if (mCursor.moveToFirst()) {
				 // already exists, update
					 ContentValues newValues = new ContentValues();
					 newValues.put (CONTENT, fContent);
					 db.update(ACTIVITY_MEASUREMENTS_TABLE, newValues, ACTIVITY_MEASUREMENT + " = ?",
			                new String[] {String.valueOf(mCursor.getString(mCursor.getColumnIndex(ACTIVITY_MEASUREMENT)))});
				 }
			
		}
		
		private void updateActivityMultiMeasurementFromAndroid (String sAthlete, long lMeasurementAttemptId, int fContent, String sActivityDefinition)
		{
			 // Same as the single-row update but with the definition in the filter, so each
			 // definition's row of an attempt is updated separately.
			 Cursor mCursor =db.query(ACTIVITY_MEASUREMENTS_TABLE, 
		    			new String[] {ACTIVITY_MEASUREMENT + " _id", ACTIVITY_MEASUREMENT, MEASUREMENT_ATTEMPT_ID, ATHLETE, ACTIVITY_DEFINITION} , 
		    			MEASUREMENT_ATTEMPT_ID + " = ? AND " + ATHLETE + " = ? AND " + ACTIVITY_DEFINITION + " = ?",
		    			new String[]{ Long.toString(lMeasurementAttemptId), sAthlete, sActivityDefinition }, null, null, null);
				 if (mCursor.moveToFirst()) {
				 // already exists, update
					 ContentValues newValues = new ContentValues();
					 newValues.put (CONTENT, fContent);
					 db.update(ACTIVITY_MEASUREMENTS_TABLE, newValues, ACTIVITY_MEASUREMENT + " = ?",
			                new String[] {String.valueOf(mCursor.getString(mCursor.getColumnIndex(ACTIVITY_MEASUREMENT)))});
				 }
			
		}
		
		// adds gate activity definition event
		public void saveGateActivityDefinitionEventsFromAndroid (String sEvent, String sActivityDefinition, String sGateCode) 
	    {

	        // Stores one link of event, definition and gate code, with no check for an existing
	        // link.
	        ContentValues args = new ContentValues();
	        
	        args.put(EVENT, sEvent);
	        args.put(ACTIVITY_DEFINITION, sActivityDefinition);
	        args.put(GATE_CODE, sGateCode);
	        
	        db.insert(GATES_ACTIVITY_DEFINITIONS_EVENTS_TABLE, null, args);
	     }
		
		//checks if event already exists (for sync)
		public Cursor getIfEventExists (String sEvent)
		{
			return db.query(EVENTS_TABLE, new String[] { "Event _id", }, EVENT 
					+ " = ?", new String[] { sEvent }, null, null, null);
		}
		
		//adds event from sync
		public void saveEventFromSync (String sEvent, String sEventName, String sEventDate, String sPlace,
				String sWeather, String sPerson, String sTimeStamp, String sCreatedBy, String sChangedTimeStamp, String sChangedBy)
		{	
				// Insert only, keyed by event id; getIfEventExists decides between this and
				// updateEventFromSync.
				ContentValues args = new ContentValues();
			    
		        args.put(EVENT, sEvent);
		        args.put(EVENT_NAME, sEventName);
		        args.put(EVENT_DATE, sEventDate);
		        args.put(PLACE, sPlace);
		        args.put(WEATHER, sWeather);
		        args.put(PERSON, sPerson);
		        args.put(TIMESTAMP, sTimeStamp);
		        args.put(CREATED_BY, sCreatedBy);
		        args.put(CHANGED_TIMESTAMP, sChangedTimeStamp);
		        args.put(CHANGED_BY, sChangedBy);
			        
		       db.insert(EVENTS_TABLE, null, args);
		       
		  
		}
		
		//updates event from sync
				public void updateEventFromSync (String sEvent, String sEventName, String sEventDate, String sPlace,
						String sWeather, String sPerson, String sTimeStamp, String sCreatedBy, String sChangedTimeStamp, String sChangedBy)
				{
			   
					// Replaces every field of the event found by id; the id itself is not changed.
					ContentValues newValues = new ContentValues();
				    
				    newValues.put(EVENT_NAME, sEventName);
				    newValues.put(EVENT_DATE, sEventDate);
				    newValues.put(PLACE, sPlace);
				    newValues.put(WEATHER, sWeather);
				    newValues.put(PERSON, sPerson);
				    newValues.put(TIMESTAMP, sTimeStamp);
				    newValues.put(CREATED_BY, sCreatedBy);
				    newValues.put(CHANGED_TIMESTAMP, sChangedTimeStamp);
				    newValues.put(CHANGED_BY, sChangedBy);
					        
				    db.update(EVENTS_TABLE, newValues, EVENT + " = ?", new String[] { sEvent });
				 
				  
				}
				
				//checks if activity measurement already exists (for sync)
				public Cursor getIfActivityMeasurementExists (String sActivityMeasurement)
				{
					// Existence test by measurement id, pairing with
					// saveActivityMeasurementFromSync and updateActivityMeasurementFromSync.
					return db.query(ACTIVITY_MEASUREMENTS_TABLE, new String[] { "ActivityMeasurement _id", }, ACTIVITY_MEASUREMENT 
							+ " = ?", new String[] { sActivityMeasurement }, null, null, null);
				}
				
				//adds activity measurement from sync
				public void saveActivityMeasurementFromSync (String sActivityMeasurement, String sEvent, String sMeasurementAttemptId,
						String sMeasurementAttemptTimeStamp, String sActivityDefinition, String sPerson, String sAthlete, Float fContent, Integer iEnabled, 
						String sGateCode, String sTimeStamp, String sCreatedBy, String sChangedTimeStamp, String sChangedBy)
				{
			        
			    	
			    	 ContentValues args = new ContentValues();
				        
				        args.put(ACTIVITY_MEASUREMENT, sActivityMeasurement);
				        args.put(EVENT, sEvent);
				        args.put(MEASUREMENT_ATTEMPT_ID, sMeasurementAttemptId);
				        args.put(MEASUREMENT_ATTEMPT_TIMESTAMP, sMeasurementAttemptTimeStamp);
				        args.put(ACTIVITY_DEFINITION, sActivityDefinition);
				        args.put(PERSON, sPerson);
				        args.put(ATHLETE, sAthlete);
				        args.put(CONTENT, fContent);
				        // Adds 128 to the synced ENABLED, which sets bit 128 for values below 128
				        // (e.g. 1 becomes 129), the same flag that device saves use.
				        args.put(ENABLED, iEnabled + 128);
				        args.put(GATE_CODE, sGateCode);
				        args.put(TIMESTAMP, sTimeStamp);
				        args.put(CREATED_BY, sCreatedBy);
				        args.put(CHANGED_TIMESTAMP, sChangedTimeStamp);
				        args.put(CHANGED_BY, sChangedBy);
				        
				        db.insert(ACTIVITY_MEASUREMENTS_TABLE, null, args);
				        
				        
				  
				}
				
				//updates activity measurement from sync
						public void updateActivityMeasurementFromSync (String sActivityMeasurement, String sEvent, String sMeasurementAttemptId,
								String sMeasurementAttemptTimeStamp, String sActivityDefinition, String sPerson, String sAthlete, Float fContent, Integer iEnabled, 
								String sGateCode, String sTimeStamp, String sCreatedBy, String sChangedTimeStamp, String sChangedBy)
						{
					    
							ContentValues newValues = new ContentValues();
						        
						         newValues.put(EVENT, sEvent);
						         newValues.put(MEASUREMENT_ATTEMPT_ID, sMeasurementAttemptId);
						         newValues.put(MEASUREMENT_ATTEMPT_TIMESTAMP, sMeasurementAttemptTimeStamp);
						         newValues.put(ACTIVITY_DEFINITION, sActivityDefinition);
						         newValues.put(PERSON, sPerson);
						         newValues.put(ATHLETE, sAthlete);
						         newValues.put(CONTENT, fContent);
						         // Unlike saveActivityMeasurementFromSync, the synced ENABLED is
						         // stored as received, without adding 128.
						         newValues.put(ENABLED, iEnabled);
						         newValues.put(GATE_CODE, sGateCode);
						         newValues.put(TIMESTAMP, sTimeStamp);
						         newValues.put(CREATED_BY, sCreatedBy);
						         newValues.put(CHANGED_TIMESTAMP, sChangedTimeStamp);
						         newValues.put(CHANGED_BY, sChangedBy);
						            
						        // Matches by ActivityMeasurement id; the id is not among the
						        // changed values.
						        db.update(ACTIVITY_MEASUREMENTS_TABLE, newValues, ACTIVITY_MEASUREMENT + " = ?", new String[] { sActivityMeasurement });
						        
						        
						  
						}

}
