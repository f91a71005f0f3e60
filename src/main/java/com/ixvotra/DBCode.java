/*
 * Writes records passed in by callers into a local SQLite store reached through DBAdapter, and
 * turns locally stored athletes, events and activity measurements into XML strings. Each public
 * method builds its own DBAdapter on the given Context, opens it, works through it and closes it,
 * so no database handle is kept between calls. Most save methods query by id first and then either
 * insert or update. Athletes instead compare change timestamps, so only a strictly newer incoming
 * version replaces the local row. Exceptions are caught inside each method and reported by a short
 * Toast, and in most methods also by a log entry, so the XML builders return an empty string on
 * failure.
 */
package com.ixvotra;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DBCode {
	SimpleDateFormat TimeStampFormatter;
	/**
	 * Tag passed to every Log.e call in this class.
	 */
	String _sErrorTag = "IxvoTra";
	
	
	/**
	 * Records a measurement for an athlete known only by an old-style name, creating that athlete
	 * first if no row matches the name. The measurement is stamped with the current time and
	 * stored under the given event id.
	 */
	public void saveAthleteAndMeasurementOld(Context c, String sAthleteNameOld, String sContent, String sEvent){
		

		try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			
			//get athlete id for athletenameold
			String sAthleteId = null;
			// A cursor with no rows means the name is unknown, so the athlete is inserted before
			// the id is read.
			Cursor mCursor = db.getAthleteIdFromAthleteNameOld(sAthleteNameOld);
			if (mCursor.getCount()==0){
				db.saveAthleteFromAndroidOld(sAthleteNameOld);
			}
			
			// The query is run again so that a freshly inserted athlete is also found; if the name
			// matches several rows, the loop keeps the AthleteId of the last one.
			mCursor = db.getAthleteIdFromAthleteNameOld(sAthleteNameOld);
			if (mCursor.moveToFirst()) {
			    do {
			    	
			    	sAthleteId = mCursor.getString(mCursor.getColumnIndex("AthleteId")); 
			    } while (mCursor.moveToNext());}
			
			// Colons and spaces are removed before parsing. For example, "12:34" becomes "1234"
			// and is stored as 1234. Non-digit content or a null sContent throws, which the catch
			// below reports, and no measurement is saved.
			int fContent = Integer.parseInt(sContent.replace(":", "").replace(" ", "").trim());
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			
			// Epoch milliseconds as a decimal string, passed as both the attempt time stamp and
			// the record time stamp. The fourth and fifth arguments are fixed literals passed as
			// they stand.
			String sTimeStamp = String.valueOf(calendar.getTimeInMillis());
			db.saveActivityMeasurementFromAndroid(sEvent, sTimeStamp, sTimeStamp, "8601e8d570d3b6a804086fd25e84c5af", "aaa", sAthleteId, fContent, "", "1");
			
			db.close();
		} catch (Exception e) {
			Toast.makeText(c, "napaka15: "+ e.toString(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts the user row through the adapter without first checking whether it already exists,
	 * then confirms with a Toast.
	 */
	public void saveUserDataFromSync(Context c, Integer iUser, String sUserName, String sPassword, String sPerson, 
			Integer iUserType, Integer iEnabled, String sValidFrom, String sValidTo){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			db.saveUserDataFromSync(iUser, sUserName, sPassword, sPerson, 
					iUserType, iEnabled, sValidFrom, sValidTo);
			db.close();
			Toast.makeText(c, "user data saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(c, "napaka saveUserDataFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka saveUserDataFromSync: "+ e.toString());

			e.printStackTrace();
		}
    }
    
    /**
     * Like saveUserDataFromSync, the company row is written without an existence check.
     */
    public void saveCompanyDataFromSync(Context c, Integer iCompany, String sCompanyName, String sCompanyAddress, String sCompanyPhone, String sCompanyEmail, 
			String sCompanyLogo, Integer iLimitAthletes, Integer iLimitPersons, Integer iLimitGroups){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			db.saveCompanyDataFromSync(iCompany, sCompanyName, sCompanyAddress, sCompanyPhone, sCompanyEmail, 
					sCompanyLogo, iLimitAthletes, iLimitPersons, iLimitGroups);
			db.close();
			Toast.makeText(c, "company data saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(c, "napaka saveCompanyDataFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka saveCompanyDataFromSync: "+ e.toString());

			e.printStackTrace();
		}
    }
    
    public void savePersonDataFromSync(Context c, String sPerson, Integer iCompany, String sFirstName, String sLastName, 
			String sPosition, Integer iCreationLocation){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			
			// The person id decides the path: with no matching row an insert is made, otherwise
			// the existing row is updated with the same values.
			Cursor mCursor = db.getIfPersonExists(sPerson);
			if (mCursor.getCount()==0){
				db.savePersonDataFromSync(sPerson, iCompany, sFirstName, sLastName, 
						sPosition, iCreationLocation);
			}
			else{
				db.updatePersonDataFromSync(sPerson, iCompany, sFirstName, sLastName, 
						sPosition, iCreationLocation);
			}
			
			db.close();
			Toast.makeText(c, "persons data saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(c, "napaka savePersonDataFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka savePersonDataFromSync: "+ e.toString());
			e.printStackTrace();
		}
    }

	
	/**
	 * Serialises every athlete row into one <Person> element each, wrapped in <Persons>. It
	 * returns "" when there are no athletes or when any step throws.
	 */
	public String getAthletesToSync(Context c) {
		String sXml = "";
				
		try {
			
			DBAdapter db = new DBAdapter(c);
			db.open();
			Cursor mCursor = db.getAllAthletes();;
	    	
			if (mCursor.moveToFirst()) {
	    	    do { 
	    	    	sXml += "<Person>";
	    	    	// Required fields are appended without a null check; a NULL column becomes the
	    	    	// text "null" through string concatenation.
	    	    	sXml += "<UID>" + mCursor.getString(mCursor.getColumnIndex("Athlete")) + "</UID>";
	    	    	sXml += "<FirstName>" + mCursor.getString(mCursor.getColumnIndex("FirstName")) + "</FirstName>";
	    	    	sXml += "<LastName>" + mCursor.getString(mCursor.getColumnIndex("LastName")) + "</LastName>";
	    	    	// Optional fields are written only when the column is non-null, so the
	    	    	// receiver must accept their absence.
	    	    	if (mCursor.getString(mCursor.getColumnIndex("DateOfBirth")) != null) {
		    	    	sXml += "<DateOfBirth>" + mCursor.getString(mCursor.getColumnIndex("DateOfBirth")) + "</DateOfBirth>";
	    	    	}
	    	    	sXml += "<TimeStamp>" + mCursor.getString(mCursor.getColumnIndex("TimeStamp")) + "</TimeStamp>";
	    	    	sXml += "<CreatedBy>" + mCursor.getString(mCursor.getColumnIndex("CreatedBy")) + "</CreatedBy>";
	    	    	if (mCursor.getString(mCursor.getColumnIndex("CreationLocatiofn")) != null) {
		    	    	sXml += "<CreationLocation>" + mCursor.getString(mCursor.getColumnIndex("CreationLocatiofn")) + "</CreationLocation>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("VisibleFToAll")) != null) {
		    	    	sXml += "<VisibleToAll>" + mCursor.getString(mCursor.getColumnIndex("VisibleFToAll")) + "</VisibleToAll>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("ChangedTimeStamp")) != null) {
		    	    	sXml += "<ChangedTimeStamp>" + mCursor.getString(mCursor.getColumnIndex("ChangedTimeStamp")) + "</ChangedTimeStamp>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("ChangedBy")) != null) {
		    	    	sXml += "<ChangedBy>" + mCursor.getString(mCursor.getColumnIndex("ChangedBy")) + "</ChangedBy>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("AthleteNameOld")) != null) {
		    	    	sXml += "<AthleteNameOld>" + mCursor.getString(mCursor.getColumnIndex("AthleteNameOld")) + "</AthleteNameOld>";
	    	    	}
	    	    	
	    	    	sXml += "</Person>";
					
	    	    } while (mCursor.moveToNext());

				// Only reached with at least one row, and each row adds at least
				// "<Person></Person>" (17 characters), so the wrapper is always added here.
				if (sXml.length() > 10){
					sXml = "<Persons>" + sXml + "</Persons>";
				}
			}
			
			db.close();
			
		} catch (Exception e) {
			Toast.makeText(c, "napaka getAthletesToSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka getAthletesToSync: "+ e.toString());
			sXml = "";
		}
		
		return sXml;
	}
	

	/**
	 * Stores an incoming athlete. If it is new, it is inserted. If it already exists, it is
	 * updated only when the incoming ChangedTimeStamp is later than the local one, or when the
	 * local row has no usable ChangedTimeStamp.
	 */
	public void saveAthletesFromSync(Context c, String sAthlete, String sFirstName, String sLastName, String sDateOfBirth, 
			String sCreationLocation, String sVisibleToAll, String sTimeStamp, String sChangedTimeStamp, String sCreatedBy, 
			String sChangedBy, String sAthleteNameOld){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			// The returned cursor is used both as an existence check and as the source of the
			// local change time.
			Cursor mCursor = db.getChangedTimeStampForAthlete(sAthlete);
			
			if (mCursor.getCount()==0){
				// A new athlete is inserted without the incoming ChangedTimeStamp and ChangedBy
				// values.
				db.saveAthleteFromSync(sAthlete, sFirstName, sLastName, sDateOfBirth, 
						sCreationLocation, sVisibleToAll, sTimeStamp, sCreatedBy,  sAthleteNameOld);
			}
			else{
				Date dChangedTimeStampFromWeb, dChangedTimeStampForAthleteOnAndroid; 
				String sChangedTimeStampForAthleteOnAndroid = null;
				// Both timestamps must match this pattern. The length check of 19 below is that
				// pattern's exact length, so any other length is treated as having no timestamp.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				dChangedTimeStampFromWeb = null;
				
				if (sChangedTimeStamp != null && sChangedTimeStamp.length() == 19){
					try {
						// A parse failure is reported and leaves the incoming date null. The
						// method then continues, and that null rules out any update further down.
						dChangedTimeStampFromWeb = format.parse(sChangedTimeStamp);
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(c, "napaka7: "+ e.toString(), Toast.LENGTH_SHORT).show();
						Log.e(_sErrorTag, "napaka (Date) format.parse(sChangedTimeStamp): "+ e.toString());

					}
				}
				

				if (mCursor.moveToFirst()) {
			    	do {
			    		// If several rows are returned, the value from the last row is the one
			    		// compared.
			    		sChangedTimeStampForAthleteOnAndroid = mCursor.getString(mCursor.getColumnIndex("ChangedTimeStamp"));
			    	} while (mCursor.moveToNext());
			    }
				dChangedTimeStampForAthleteOnAndroid = null;
				 
				if (sChangedTimeStampForAthleteOnAndroid != null && sChangedTimeStampForAthleteOnAndroid.length() == 19){
					try {
						// A failure here leaves the local date null. That is read as "no local
						// change time", so the incoming version wins if its own date parsed.
						dChangedTimeStampForAthleteOnAndroid = format.parse(sChangedTimeStampForAthleteOnAndroid);
					} catch (ParseException e) {
						e.printStackTrace();
						Toast.makeText(c, "napaka8: "+ e.toString(), Toast.LENGTH_SHORT).show();
						Log.e(_sErrorTag, "napaka (Date) format.parse(sChangedTimeStampForAthleteOnAndroid): "+ e.toString());

					}
				}
				
				// Decision table: incoming date missing means no change; incoming present and
				// local missing means overwrite; both present means overwrite only when incoming
				// is strictly later, so equal times keep the local row.
				if (dChangedTimeStampFromWeb != null) {
					if (dChangedTimeStampForAthleteOnAndroid == null) {
						//overwrite on local database
						db.updateAthleteFromSync(sAthlete, sFirstName, sLastName, sDateOfBirth, 
								sCreationLocation, sVisibleToAll, sTimeStamp, sCreatedBy, 
								sChangedTimeStamp, sChangedBy, sAthleteNameOld);
					}
					else {
						//overwrite only if the web version was changed later than the local one
						if (dChangedTimeStampFromWeb.compareTo(dChangedTimeStampForAthleteOnAndroid) > 0){
							db.updateAthleteFromSync(sAthlete, sFirstName, sLastName, sDateOfBirth, 
									sCreationLocation, sVisibleToAll, sTimeStamp, sCreatedBy, 
									sChangedTimeStamp, sChangedBy, sAthleteNameOld);
						}
					}
				}
			}
			
			db.close();
		} catch (Exception e) {
			Toast.makeText(c, "napaka saveAthletesFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka saveAthletesFromSync: "+ e.toString());

			e.printStackTrace();
		}
    }
        
    
	/**
	 * Inserts the event when its id is unknown, otherwise overwrites it with all the given values.
	 * No timestamp comparison is made, unlike for athletes.
	 */
	public void saveEventFromSync(Context c, String sEvent, String sEventName, String sEventDate, String sPlace, String sWeather, 
			String sPerson, String sTimeStamp, String sCreatedBy, String sChangedTimeStamp, String sChangedBy){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			Cursor mCursor = db.getIfEventExists(sEvent);
			if (mCursor.getCount()==0){
				db.saveEventFromSync(sEvent, sEventName, sEventDate, sPlace, sWeather, sPerson, 
						sTimeStamp, sCreatedBy, sChangedTimeStamp, sChangedBy);
			}
			else{
				db.updateEventFromSync(sEvent, sEventName, sEventDate, sPlace, sWeather, sPerson, 
						sTimeStamp, sCreatedBy, sChangedTimeStamp, sChangedBy);
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(c, "napaka saveEventFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka saveEventFromSync: "+ e.toString());

			e.printStackTrace();
		}
    }
    
    /**
     * Upserts one activity measurement keyed by its id, then shows the id in a confirmation Toast.
     */
    public void saveActivityMeasurementFromSync(Context c, String sActivityMeasurement, String sEvent, String sMeasurementAttemptId, 
			String sMeasurementAttemptTimeStamp, String sActivityDefinition, String sPerson, 
			String sAthlete, float fContent, Integer iEnabled, String sGateCode, String sTimeStamp, 
			String sCreatedBy, String sChangedTimeStamp, String sChangedBy){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			// The existence check decides between insert and update; both calls receive the same
			// full set of values.
			Cursor mCursor = db.getIfActivityMeasurementExists(sActivityMeasurement);
			if (mCursor.getCount()==0){
				db.saveActivityMeasurementFromSync(sActivityMeasurement, sEvent, sMeasurementAttemptId, 
						sMeasurementAttemptTimeStamp, sActivityDefinition, sPerson, 
						sAthlete, fContent, iEnabled, sGateCode, sTimeStamp, sCreatedBy, 
						sChangedTimeStamp, sChangedBy);
			}
			else{
				db.updateActivityMeasurementFromSync(sActivityMeasurement, sEvent, sMeasurementAttemptId, 
						sMeasurementAttemptTimeStamp, sActivityDefinition, sPerson, 
						sAthlete, fContent, iEnabled, sGateCode, sTimeStamp, sCreatedBy, 
						sChangedTimeStamp, sChangedBy);			
			}
			
			db.close();
			Toast.makeText(c, "activity measurement data saved - "+sActivityMeasurement, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(c, "napaka saveActivityMeasurementFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka saveActivityMeasurementFromSync: "+ e.toString());

			e.printStackTrace();
		}
    }
   
	

	/**
	 * Builds one XML document holding all events and all activity measurements. The events and the
	 * measurements are each collected in their own string and wrapped separately, then combined
	 * under one root.
	 */
	public String getEventsAndMeasurementsToSync(Context c) {
		String sXml = "";
		String sXml1 = "";
				
		try {
			
			DBAdapter db = new DBAdapter(c);
			db.open();
			// Each event row becomes one <Event> element; EventDate, Place, Weather and the change
			// fields are written only when non-null.
			Cursor mCursor = db.getAllEvents();
	    	
			if (mCursor.moveToFirst()) {
	    	    do { 
	    	    	sXml += "<Event>";
	    	    	sXml += "<EventId>" + mCursor.getString(mCursor.getColumnIndex("Event")) + "</EventId>";
	    	    	sXml += "<EventName>" + mCursor.getString(mCursor.getColumnIndex("EventName")) + "</EventName>";
	    	    	if (mCursor.getString(mCursor.getColumnIndex("EventDate")) != null) {
		    	    	sXml += "<EventDate>" + mCursor.getString(mCursor.getColumnIndex("EventDate")) + "</EventDate>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("Place")) != null) {
	    	    		sXml += "<Place>" + mCursor.getString(mCursor.getColumnIndex("Place")) + "</Place>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("Weather")) != null) {
	    	    		sXml += "<Weather>" + mCursor.getString(mCursor.getColumnIndex("Weather")) + "</Weather>";
	    	    	}
	    	    	// Person, TimeStamp and CreatedBy are always written, so a NULL value appears
	    	    	// as the text "null".
	    	    	sXml += "<Person>" + mCursor.getString(mCursor.getColumnIndex("Person")) + "</Person>";
	    	    	sXml += "<TimeStamp>" + mCursor.getString(mCursor.getColumnIndex("TimeStamp")) + "</TimeStamp>";
	    	    	sXml += "<CreatedBy>" + mCursor.getString(mCursor.getColumnIndex("CreatedBy")) + "</CreatedBy>";
	    	    	if (mCursor.getString(mCursor.getColumnIndex("ChangedTimeStamp")) != null) {
		    	    	sXml += "<ChangedTimeStamp>" + mCursor.getString(mCursor.getColumnIndex("ChangedTimeStamp")) + "</ChangedTimeStamp>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("ChangedBy")) != null) {
		    	    	sXml += "<ChangedBy>" + mCursor.getString(mCursor.getColumnIndex("ChangedBy")) + "</ChangedBy>";
	    	    	}
	    	    	
	    	    	sXml += "</Event>";
					
	    	    } while (mCursor.moveToNext());

				// As in getAthletesToSync, this is only reached with at least one row, so the
				// <Events> wrapper is always added here.
				if (sXml.length() > 10){
					sXml = "<Events>" + sXml + "</Events>";
				}
			}
			
			// The same cursor variable is reused for the measurements query. sXml1 stays separate
			// so the two wrappers can be applied independently.
			mCursor = db.getAllActivityMeasurements();
	    	
			if (mCursor.moveToFirst()) {
	    	    do { 
	    	    	sXml1 += "<ActivityMeasurement>";
	    	    	sXml1 += "<ActivityMeasurementId>" + mCursor.getString(mCursor.getColumnIndex("ActivityMeasurement")) + "</ActivityMeasurementId>";
	    	    	sXml1 += "<EventId>" + mCursor.getString(mCursor.getColumnIndex("Event")) + "</EventId>";
	    	    	sXml1 += "<MeasurementAttemptId>" + mCursor.getString(mCursor.getColumnIndex("MeasurementAttemptId")) + "</MeasurementAttemptId>";
	    	    	sXml1 += "<MeasurementAttemptTimeStamp>" + mCursor.getString(mCursor.getColumnIndex("MeasurementAttemptTimeStamp")) + "</MeasurementAttemptTimeStamp>";
	    	    	sXml1 += "<ActivityDefinition>" + mCursor.getString(mCursor.getColumnIndex("ActivityDefinition")) + "</ActivityDefinition>";
	    	    	sXml1 += "<Person>" + mCursor.getString(mCursor.getColumnIndex("Person")) + "</Person>";
	    	    	sXml1 += "<Athlete>" + mCursor.getString(mCursor.getColumnIndex("Athlete")) + "</Athlete>";
	    	    	// Content is read with getString, so the value is emitted in SQLite's text
	    	    	// form of the stored number.
	    	    	sXml1 += "<Content>" + mCursor.getString(mCursor.getColumnIndex("Content")) + "</Content>";
	    	    	sXml1 += "<Enabled>" + mCursor.getString(mCursor.getColumnIndex("Enabled")) + "</Enabled>";
	    	    	sXml1 += "<GateCode>" + mCursor.getString(mCursor.getColumnIndex("GateCode")) + "</GateCode>";
	    	    	sXml1 += "<TimeStamp>" + mCursor.getString(mCursor.getColumnIndex("TimeStamp")) + "</TimeStamp>";
	    	    	sXml1 += "<CreatedBy>" + mCursor.getString(mCursor.getColumnIndex("CreatedBy")) + "</CreatedBy>";
	    	    	if (mCursor.getString(mCursor.getColumnIndex("ChangedTimeStamp")) != null) {
		    	    	sXml1 += "<ChangedTimeStamp>" + mCursor.getString(mCursor.getColumnIndex("ChangedTimeStamp")) + "</ChangedTimeStamp>";
	    	    	}
	    	    	if (mCursor.getString(mCursor.getColumnIndex("ChangedBy")) != null) {
		    	    	sXml1 += "<ChangedBy>" + mCursor.getString(mCursor.getColumnIndex("ChangedBy")) + "</ChangedBy>";
	    	    	}
	    	    	
	    	    	sXml1 += "</ActivityMeasurement>";
					
	    	    } while (mCursor.moveToNext());

	    	    // For example, with no events and two measurements, sXml stays "" and sXml1
	    	    // becomes "<ActivityMeasurements>…</ActivityMeasurements>" before the root is
	    	    // applied.
	    	    if (sXml1.length() > 10){
					sXml1 = "<ActivityMeasurements>" + sXml1 + "</ActivityMeasurements>";
				}
			}
				
	    	    // The <ContentDatas> root wraps the events and measurements written. If there are
	    	    // neither events nor measurements, the result is "".
	    	    if (sXml.length() > 10 || sXml1.length() > 10){
					sXml = "<ContentDatas>" + sXml + sXml1 + "</ContentDatas>";
				}

			
			db.close();
			
		} catch (Exception e) {
			Toast.makeText(c, "napaka getEventsAndMeasurementsToSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka getEventsAndMeasurementsToSync: "+ e.toString());
			sXml = "";
		}
		
		return sXml;
	}
	
	
	
	

	/**
	 * Upserts one activity keyed by its id, passing the same ten values to either the insert or
	 * the update.
	 */
	public void SaveActivitiesFromSync(Context c, String sActivity, String sActivityName, String sActivityDescription, 
			Integer iEnabled, Integer iMaxGateCount, Integer iMinGateCount, Integer iRepetitionCount, 
			Integer iVisibleToAll, String sPerson, String sTimeStamp){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			// An empty cursor means the activity id is not yet stored locally.
			Cursor mCursor = db.getIfActivityExists(sActivity);
			if (mCursor.getCount()==0){
				db.saveActivityFromSync(sActivity, sActivityName, sActivityDescription, iEnabled, 
						iMaxGateCount, iMinGateCount, iRepetitionCount, iVisibleToAll, sPerson, sTimeStamp);
			}
			else{
				db.updateActivityFromSync(sActivity, sActivityName, sActivityDescription, iEnabled, 
						iMaxGateCount, iMinGateCount, iRepetitionCount, iVisibleToAll, sPerson, sTimeStamp);
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(c, "napaka SaveActivitiesFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka SaveActivitiesFromSync: "+ e.toString());

			e.printStackTrace();
		}
    }
    
    
    /**
     * Upserts one activity definition keyed by its own id. The parent activity id is stored as one
     * of its values and is not checked here.
     */
    public void SaveActivityDefinitionsFromSync(Context c, String sActivityDefinition, String sActivity, String sActivityDefinitionName, 
    		String sUnit, Integer iPrecision, Integer iEnabled, Integer iSortOrder){
		
        try {
			DBAdapter db = new DBAdapter(c);
			db.open();
			// An empty cursor leads to an insert; otherwise the existing definition is overwritten
			// with all the given values.
			Cursor mCursor = db.getIfActivityDefinitionExists(sActivityDefinition);
			if (mCursor.getCount()==0){
				db.saveActivityDefinitionsFromSync(sActivityDefinition, sActivity, sActivityDefinitionName, 
			               sUnit, iPrecision, iEnabled, iSortOrder);
			}
			else{
				db.updateActivityDefinitionsFromSync(sActivityDefinition, sActivity, sActivityDefinitionName, 
			               sUnit, iPrecision, iEnabled, iSortOrder);
			}
			db.close();
		} catch (Exception e) {
			Toast.makeText(c, "napaka SaveActivityDefinitionsFromSync: "+ e.toString(), Toast.LENGTH_SHORT).show();
			Log.e(_sErrorTag, "napaka SaveActivityDefinitionsFromSync: "+ e.toString());

			e.printStackTrace();
		}
    }

	
}
