/*
 * Sends form-encoded POST requests to a sync server on a worker thread, then parses the XML reply
 * on the Handler's thread and writes the records to the local database through DBCode.
 * SaveUserNameAndPass and the three Sync methods each set _cMyAppContext and _sActionType, read
 * stored credentials where needed, and call PostData. PostData stores the response body in
 * _sResult and posts createUI, which picks the parsing methods from _sActionType and then clears
 * _sResult and _sError. Every parser uses the same XmlPullParser loop: it opens an object at a
 * wrapper element, fills it from child tags, and saves the collected list after parsing ends. The
 * request state lives in instance fields, so a second call on the same object before createUI has
 * run overwrites _sActionType and the context.
 */
package com.ixvotra;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DBSync {

    /**
     * Holds the most recently started worker. Each PostData call replaces it, and nothing else in
     * this class reads it.
     */
    private Thread thread;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so createUI runs on
     * that thread. The constructing thread must therefore have a Looper, such as the UI thread;
     * otherwise the constructor throws.
     */
    private Handler handler = new Handler();

    /**
     * Response body written by the worker thread and reset to "" at the end of createUI. If it is
     * still empty when createUI runs, no body was read, for example because the request threw, and
     * createUI takes its "Error1" branch.
     */
    String _sResult = "";
    /**
     * Message that createUI shows and logs when non-empty. In this class it is assigned only
     * inside the action "11" rejection branch, and it is cleared at the end of createUI.
     */
    String _sError = "";
    /**
     * Kept by SaveUserNameAndPass so that createUI can pass it to SaveUserDataFromSync, which
     * stores it with the user record parsed from the reply.
     */
    String _sPassword = "";
    /**
     * createUI branches on this field, not on the action_type value sent in the request. Each
     * entry point sets both to the same string, such as "8", before calling PostData. createUI
     * never resets it.
     */
    String _sActionType = ""; // tip sinhronizacije, postavi se pred klicem PostData

    /**
     * Tag used for every Log call in this class.
     */
    String _sErrorTag = "IxvoTra"; // error tag za LOGCAT

    /**
     * Used by the Toasts in createUI and passed to every DBCode save. It must be set before
     * PostData runs, because createUI reads it later on the Handler's thread.
     */
    Context _cMyAppContext = null; // lokalni context

    // posts data to the sync server in a background thread, the response is handled in createUI
    public void PostData(final String sUserName, final String sPassword, final String sActionType, final String sData) {

        // Runs the blocking HTTP exchange on a new thread so the caller returns at once. The four
        // parameters become the form fields user_name, password, action_type and data, in that
        // order.
        thread = new Thread(){
            @Override
            public void run(){
                try{
                    // A fresh client is created for every request, and no connection state is
                    // shared between calls.
                    HttpClient httpclient = new DefaultHttpClient();

                    // Every action type posts to the same endpoint, and the server tells them
                    // apart only by the action_type field.
                    HttpPost httppost = new HttpPost("https://sync-server.example/DataExchange/sync.php");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("user_name",sUserName));
                    nameValuePairs.add(new BasicNameValuePair("password",sPassword));
                    nameValuePairs.add(new BasicNameValuePair("action_type",sActionType));
                    nameValuePairs.add(new BasicNameValuePair("data",sData));
                    // Encodes the pairs as an application/x-www-form-urlencoded body. Any
                    // exception from building the entity skips the inner try and is logged by the
                    // outer catch.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    try{
                        // Blocks until the server answers. The HTTP status is not checked, so the
                        // body of any response, including an error page, becomes _sResult.
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();

                        // Reads the whole body into one string. If this throws, _sResult keeps its
                        // previous value, which is "" after any earlier createUI run.
                        _sResult = EntityUtils.toString(entity);

                    } catch(ClientProtocolException e){
                        // Protocol failures are only logged, and the thread still falls through to
                        // posting createUI.
                        Log.e(_sErrorTag, "napaka2 - " + e.toString());
                    } catch(IOException e){
                        // Network and read failures, including timeouts, are only logged here, and
                        // _sResult stays unchanged.
                        Log.e(_sErrorTag, "napaka3 - " + e.toString());
                    } catch(Exception e){
                        // Catches anything else thrown by execute or by reading the body, so that
                        // createUI is still posted.
                        Log.e(_sErrorTag, "napaka4 - " + e.toString());
                    }
                } catch (Exception e){
                    // Covers failures while building the request, before anything is sent.
                    Log.e(_sErrorTag, "napaka5 - " + e.toString());
                }

                // Reached on every path through the try blocks, so createUI runs once per PostData
                // call whether or not a response arrived.
                handler.post(createUI);
            }
        };

        // Returns at once. The caller cannot read _sResult afterwards; the reply is handled only
        // inside createUI.
        thread.start();
    }

    // obdela odgovor streznika na UI niti
    final Runnable createUI = new Runnable(){
        // Decision order: a non-empty _sError wins, then a non-empty _sResult is sent to parsers
        // by _sActionType, otherwise a generic toast is shown. An action type matching none of
        // "1", "5", "8" or "11" saves nothing, but the fields are still cleared at the end.
        public void run(){

            // When this branch is taken, the response in _sResult is discarded without being
            // parsed, because the reset below clears it.
            if (_sError.length() > 0) {
                Toast.makeText(_cMyAppContext, _sError, Toast.LENGTH_LONG).show();
                Log.e(_sErrorTag, "napaka '_sError.length() > 0': " + _sError);
            } else if (_sResult.length() > 0) {

                // The parsers catch only XmlPullParserException and IOException. A
                // NumberFormatException from a malformed numeric tag therefore lands here and
                // skips the remaining parsers of this branch. Rows that DBCode already saved stay
                // saved.
                try {
                    // ta tip sinhronizacije je za vse atlete!
                    if ("1".equalsIgnoreCase(_sActionType)) {
                        // This check stands apart from the else-if chain below. That does no harm,
                        // because "1" can never equal "5", "8" or "11", so at most one group of
                        // parsers runs.
                        SaveAthletesFromSync(_sResult);
                    }

                    // activities and activity definitions
                    if ("5".equalsIgnoreCase(_sActionType)) {
                        // Both parsers read the same full reply, and each picks out only its own
                        // wrapper elements. Activities are saved before their definitions.
                        SaveActivitiesFromSync(_sResult);
                        SaveActivityDefinitionsFromSync(_sResult);

                        // events and measurements
                    } else if ("8".equalsIgnoreCase(_sActionType)) {
                        // Events are saved before the measurements that refer to them. Both come
                        // from the same reply string.
                        SaveEventsFromSync(_sResult);
                        SaveActivityMeasurementsFromSync(_sResult);

                        // user name and password check
                    } else if ("11".equalsIgnoreCase(_sActionType)) {
                        // A reply whose whole body is the word Error, in any letter case, means
                        // the server rejected the credentials.
                        if (_sResult.equalsIgnoreCase("Error")) {
                            _sError = "Wrong user name or password";
                            Toast.makeText(_cMyAppContext, _sError, Toast.LENGTH_LONG).show();
                            Log.e(_sErrorTag, "napaka " + _sError);
                            // Replaces the signed-in name so the app falls back to the guest
                            // identity after a failed check.
                            MainActivity.setUserNameSignedIn("GUEST");
                        } else {
                            // User data is parsed first because it sets the signed-in user name in
                            // MainActivity. Company and person records are then read from the same
                            // XML.
                            SaveUserDataFromSync(_sResult,_sPassword);
                            SaveCompanyDataFromSync(_sResult);
                            SavePersonDataFromSync(_sResult);
                        }
                    }
                } catch (Exception e) {
                    // Parsing stops here for this response. The reset below still runs because it
                    // follows the try block.
                    e.printStackTrace();
                    Log.e(_sErrorTag, "napaka6 - " + e.toString());
                }

            } else {
                // Reached when the worker produced no body, for example after a network exception
                // was logged.
                Toast.makeText(_cMyAppContext, "Error1", Toast.LENGTH_LONG).show();
                Log.e(_sErrorTag, "napaka '_sResult.length() > 0'");
            }

            // Clears the reply so the next run of createUI starts from an empty state.
            // _sActionType is left as it was.
            _sResult = "";
            _sError = "";
        }
    };

    // preveri USERNAME AND PASSWORD na strezniku, odgovor se shrani v bazo
    public void SaveUserNameAndPass(Context c, String sUserName, String sPassword) {

        // Must be set before PostData so that createUI can show Toasts and SaveUserDataFromSync
        // can write to the database.
        _cMyAppContext = c; // local context - connect method post with code with contexts
        // Tells createUI to handle the reply as a credential check rather than as a data sync.
        _sActionType = "11";
        // Kept because the reply does not carry the password, while the user row saved later needs
        // it.
        _sPassword = sPassword;

        // The check sends no payload, so data is empty; the server answers with the user, company
        // and person XML or with the word Error.
        PostData(sUserName, sPassword, "11", "");
    }

    // save user data from sync
    private void SaveUserDataFromSync(String sXml, String sPassword) throws ParseException {

        // Collects every UserData element, but saves a user only when exactly one is present. It
        // then sets MainActivity's signed-in name. With zero or two UserData blocks, nothing is
        // saved and the signed-in name becomes "", because sUserName keeps its initial value.
        try {
            //factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            // A new factory and parser are created for each parse, so no parser state carries over
            // between the parsing methods.
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // The reply string is turned back into UTF-8 bytes. Passing null as the encoding lets
            // the parser find it from the XML declaration or byte order mark.
            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            // With namespace processing off, getName returns the tag exactly as written, prefix
            // included, which the name comparisons below rely on.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(isXml, null);

            // Stays null until START_DOCUMENT is handled. A fresh parser reports START_DOCUMENT
            // first, so the list exists before any record is added.
            ArrayList<classUserSyncFromWeb> alUser = null;
            classUserSyncFromWeb currentUser=null;

            // Reads the current event without advancing, so the loop sees START_DOCUMENT on its
            // first pass.
            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                // Used for both start and end tags. Names are compared with equalsIgnoreCase, so a
                // tag written as USERDATA also matches.
                String tagName;
                switch (event) {
                    // Other event types, such as TEXT, fall through the switch untouched, and the
                    // loop just advances past them.
                    case XmlPullParser.START_DOCUMENT:
                        alUser = new ArrayList<classUserSyncFromWeb>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();

                        // The wrapper starts a new record. Child tags are read only while a record
                        // is open, so a User tag outside any UserData is ignored.
                        if (tagName.equalsIgnoreCase("UserData")) {
                            currentUser = new classUserSyncFromWeb();
                        } else if (currentUser != null) {
                            if (tagName.equalsIgnoreCase("User")){
                                // nextText returns the element's text and leaves the parser on its
                                // END_TAG. Integer.parseInt throws NumberFormatException for empty
                                // or non-numeric text such as "abc", and this method does not
                                // catch it.
                                currentUser.User = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("UserName")){
                                currentUser.UserName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Person")){
                                currentUser.Person = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("UserType")){
                                // Parsed as an int, so the tag must hold plain digits, for example
                                // 2.
                                currentUser.UserType = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("Enabled")){
                                currentUser.Enabled = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("ValidFrom")){
                                currentUser.ValidFrom = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ValidTo")){
                                currentUser.ValidTo = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Closing the wrapper stores the record and clears currentUser, so any
                        // child tags that follow are ignored until the next UserData opens.
                        if (tagName.equalsIgnoreCase("UserData") && currentUser != null) {
                            alUser.add(currentUser);
                            currentUser = null;
                        }
                        break;
                }
                // Advances to the next event. After nextText this moves past the child's END_TAG.
                event = parser.next();
            }

            // shrani se samo, ce je natanko en uporabnik

            String sUserName = "";

            // Worked example: a reply with one UserData gives a size of 1, so the record is saved
            // and its UserName is used below. A reply with two gives a size of 2, so nothing is
            // saved.
            if (alUser.size() == 1) {
                // When the size check passes, this loop runs exactly once.
                for(classUserSyncFromWeb currAthlete : alUser) {

                    Integer iUser = currAthlete.User;
                    sUserName = currAthlete.UserName;
                    String sPerson = currAthlete.Person;
                    Integer iUserType = currAthlete.UserType;
                    Integer iEnabled = currAthlete.Enabled;
                    String sValidFrom = currAthlete.ValidFrom;
                    String sValidTo = currAthlete.ValidTo;

                    // A new DBCode is created for each save. The password comes from the
                    // parameter, not from the XML.
                    DBCode dbcode = new DBCode();
                    dbcode.saveUserDataFromSync(_cMyAppContext, iUser, sUserName, sPassword, sPerson, iUserType, iEnabled, sValidFrom, sValidTo);
                }
            }
            D.showlog(sUserName);

            // set userName to main activity (in memory)
            MainActivity.setUserNameSignedIn(sUserName);

        } catch (XmlPullParserException e) {
            // A malformed document lands here before the save step, so nothing is stored and the
            // signed-in name is not changed.
            e.printStackTrace();
        } catch (IOException e) {
            // Thrown if reading the byte stream fails. It is handled the same way as a parse
            // error.
            e.printStackTrace();
        }

    }

    // save company - invoked after SaveUserDataFromSync
    private void SaveCompanyDataFromSync(String sXml) throws ParseException {

        // Parses CompanyData elements from the same reply that SaveUserDataFromSync read, and
        // saves a company only when exactly one is present. Zero or several CompanyData blocks
        // leave the database untouched.
        try {
            // factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            // A separate parser over the same string; the earlier user parse does not affect this
            // pass.
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(isXml, null);

            // Filled only with complete CompanyData blocks, that is blocks whose end tag was
            // reached.
            ArrayList<classCompanySyncFromWeb> alCompany = null;
            classCompanySyncFromWeb currentCompany = null;

            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        alCompany = new ArrayList<classCompanySyncFromWeb>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // Opens a record. Child names such as Company and CompanyName are matched
                        // separately, so Company does not match CompanyName.
                        if (tagName.equalsIgnoreCase("CompanyData")) {
                            currentCompany = new classCompanySyncFromWeb();
                        } else if (currentCompany != null) {
                            if (tagName.equalsIgnoreCase("Company")){
                                // The company id must be numeric, otherwise NumberFormatException
                                // reaches the catch in createUI.
                                currentCompany.Company = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("CompanyName")){
                                currentCompany.CompanyName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CompanyAddress")){
                                currentCompany.CompanyAddress = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CompanyPhone")){
                                currentCompany.CompanyPhone = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CompanyEmail")){
                                currentCompany.CompanyEmail = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CompanyLogo")){
                                currentCompany.CompanyLogo = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("LimitAthletes")){
                                // The three limits, LimitAthletes, LimitPersons and LimitGroups,
                                // are parsed as ints in the same way, so each must be plain digits
                                // when present.
                                currentCompany.LimitAthletes = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("LimitPersons")){
                                currentCompany.LimitPersons = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("LimitGroups")){
                                currentCompany.LimitGroups = Integer.parseInt(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Adds the finished company and closes the record.
                        if (tagName.equalsIgnoreCase("CompanyData") && currentCompany != null) {
                            alCompany.add(currentCompany);
                            currentCompany = null;
                        }
                        break;
                }
                event = parser.next();
            }

            // shrani se samo, ce je natanko en company

            if (alCompany.size() == 1) {
                // Runs once, because only a single-element list reaches it.
                for (classCompanySyncFromWeb currCompany : alCompany) {

                    Integer iCompany = currCompany.Company;
                    String sCompanyName = currCompany.CompanyName;
                    String sCompanyAddress = currCompany.CompanyAddress;
                    String sCompanyPhone = currCompany.CompanyPhone;
                    String sCompanyEmail = currCompany.CompanyEmail;
                    String sCompanyLogo = currCompany.CompanyLogo;
                    Integer iLimitAthletes = currCompany.LimitAthletes;
                    Integer iLimitPersons = currCompany.LimitPersons;
                    Integer iLimitGroups = currCompany.LimitGroups;

                    DBCode dbcode = new DBCode();
                    // Hands the parsed fields to DBCode in the order its method expects; keep this
                    // order in step with DBCode if fields are added.
                    dbcode.saveCompanyDataFromSync(_cMyAppContext, iCompany, sCompanyName, sCompanyAddress, sCompanyPhone, sCompanyEmail, sCompanyLogo, iLimitAthletes, iLimitPersons, iLimitGroups);
                }
            }

        } catch (XmlPullParserException e) {
            // A parse error here does not undo the user row that SaveUserDataFromSync saved
            // earlier in the same reply handling.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // save person - invoked after SaveUserDataFromSync
    private void SavePersonDataFromSync(String sXml) throws ParseException {

        // Parses ContentPersonData elements and, unlike the user and company parsers, saves every
        // record found, with no count check. An empty list saves nothing.
        try {
            // factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Same UTF-8 round trip and encoding detection as in the other parsers.
            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(isXml, null);

            ArrayList<classPersonSyncFromWeb> alPerson = null;
            classPersonSyncFromWeb currentPerson = null;

            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        alPerson = new ArrayList<classPersonSyncFromWeb>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // The wrapper here is ContentPersonData. A Person tag inside it fills the
                        // id, while a Person tag outside any wrapper is ignored.
                        if (tagName.equalsIgnoreCase("ContentPersonData")) {
                            currentPerson = new classPersonSyncFromWeb();
                        } else if (currentPerson != null) {
                            if (tagName.equalsIgnoreCase("Person")){
                                // Person is kept as a string, while Company and CreationLocation
                                // below are parsed as ints.
                                currentPerson.Person = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Company")){
                                // A non-numeric company id throws NumberFormatException, which
                                // skips saving every person from this reply.
                                currentPerson.Company = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("FirstName")){
                                currentPerson.FirstName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("LastName")){
                                currentPerson.LastName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Position")){
                                currentPerson.Position = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CreationLocation")){
                                // Must be numeric, just like Company.
                                currentPerson.CreationLocation = Integer.parseInt(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Stores the finished person and closes the record.
                        if (tagName.equalsIgnoreCase("ContentPersonData") && currentPerson != null) {
                            alPerson.add(currentPerson);
                            currentPerson = null;
                        }
                        break;
                }
                event = parser.next();
            }

            // zapisi v bazo
            Iterator<classPersonSyncFromWeb> it = alPerson.iterator();
            // Saves in document order, one DBCode call per person.
            while(it.hasNext()) {

                classPersonSyncFromWeb currPerson = it.next();

                String sPerson  = currPerson.Person;
                Integer iCompany = currPerson.Company;
                String sFirstName = currPerson.FirstName;
                String sLastName = currPerson.LastName;
                String sPosition = currPerson.Position;
                Integer iCreationLocation = currPerson.CreationLocation;

                DBCode dbcode = new DBCode();
                // Each person row carries the numeric company id parsed above.
                dbcode.savePersonDataFromSync(_cMyAppContext, sPerson, iCompany, sFirstName, sLastName, sPosition, iCreationLocation);
            }

        } catch (XmlPullParserException e) {
            // Parsing errors stop this method before any person is saved, because saving starts
            // only after the loop ends.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the local athletes as XML using the single stored set of credentials and tags the
     * request as type "1", so createUI later imports the athletes in the reply through
     * SaveAthletesFromSync.
     */
    public void SyncAthletes(Context c) {

        // Set before posting so that createUI can show Toasts and save rows with this context.
        _cMyAppContext = c; // lokalni context

        DBAdapter db = new DBAdapter(c);
        // Opened here and closed at the end of the method. The worker thread does not use db, so
        // closing it while the request is still running is fine.
        db.open();

        // if username and password exists
        Cursor mCursor = db.getIfUserNameAndPassExists();

        // Exactly one stored credential row is required. With zero or several rows, nothing is
        // sent and a toast is shown instead.
        if (mCursor.getCount() == 1) {
            String sUserName = "";
            String sPassword = "";

            // With one row, the do-while body runs once and reads that row's UserName and Password
            // columns.
            if (mCursor.moveToFirst()) {
                do {
                    sUserName = mCursor.getString(
                            mCursor.getColumnIndex("UserName"));

                    sPassword = mCursor.getString(
                            mCursor.getColumnIndex("Password"));
                } while (mCursor.moveToNext());
            }

            DBCode dbcode = new DBCode();
            // Builds the outgoing XML before posting. It is sent as the data form field.
            String sXml = dbcode.getAthletesToSync(c);

            // Set before PostData so that createUI branches on "1" when the reply arrives.
            _sActionType = "1";

            PostData(sUserName, sPassword, "1", sXml);
        } else {
            // Shown on the calling thread right away, because no request is made.
            Toast.makeText(c, "User name and password not defined!", Toast.LENGTH_SHORT).show();
            Log.d(_sErrorTag, "User name and password not defined!");
        }

        // Runs on both branches, whether or not a request was started.
        db.close();

    }

    // uvozi vse atlete, dobljene iz sync-a
    private void SaveAthletesFromSync(String sXml) throws ParseException {

        // Parses ContentData elements from the reply and saves every athlete. All fields are kept
        // as strings, so no number parsing can fail here, and an empty list saves nothing.
        try {
            // factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Same UTF-8 round trip and encoding detection as in the other parsers.
            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(isXml, null);

            ArrayList<classAthlete> alAthletes = null;
            classAthlete currentAthletes = null;

            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        alAthletes = new ArrayList<classAthlete>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // The wrapper for one athlete is ContentData.
                        if (tagName.equalsIgnoreCase("ContentData")) {
                            currentAthletes = new classAthlete();
                        } else if (currentAthletes != null) {
                            // The UID tag fills the Athlete field, which is the athlete id passed
                            // to DBCode.
                            if (tagName.equalsIgnoreCase("UID")){
                                currentAthletes.Athlete = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("FirstName")){
                                currentAthletes.FirstName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("LastName")){
                                currentAthletes.LastName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("DateOfBirth")){
                                currentAthletes.DateOfBirth = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("TimeStamp")){
                                currentAthletes.TimeStamp = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CreatedBy")){
                                currentAthletes.CreatedBy = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CreationLocation")){
                                currentAthletes.CreationLocation = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("VisibleToAll")){
                                currentAthletes.VisibleToAll = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ChangedTimeStamp")){
                                currentAthletes.ChangedTimeStamp = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ChangedBy")){
                                currentAthletes.ChangedBy = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("AthleteNameOld")){
                                currentAthletes.AthleteNameOld = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Stores the athlete when its wrapper closes; a record whose end tag never
                        // arrives is not stored.
                        if (tagName.equalsIgnoreCase("ContentData") && currentAthletes != null) {
                            alAthletes.add(currentAthletes);
                            currentAthletes = null;
                        }
                        break;
                }
                event = parser.next();
            }

            // zapisi v bazo
            Iterator<classAthlete> it = alAthletes.iterator();
            // Saves in document order.
            while(it.hasNext()) {

                classAthlete currAthlete = it.next();

                String sAthlete         = currAthlete.Athlete;
                String sFirstName       = currAthlete.FirstName;
                String sLastName        = currAthlete.LastName;
                String sDateOfBirth     = currAthlete.DateOfBirth;
                String sTimeStamp       = currAthlete.TimeStamp;
                String sCreatedBy       = currAthlete.CreatedBy;
                String sCreationLocation= currAthlete.CreationLocation;
                String sVisibleToAll    = currAthlete.VisibleToAll;
                String sChangedTimeStamp= currAthlete.ChangedTimeStamp;
                String sChangedBy       = currAthlete.ChangedBy;
                String sAthleteNameOld  = currAthlete.AthleteNameOld;

                DBCode dbcode = new DBCode();
                // The argument order differs from the parse order: CreationLocation and
                // VisibleToAll come before the timestamps, and CreatedBy and ChangedBy follow
                // them. Keep this order in step with DBCode's signature when editing.
                dbcode.saveAthletesFromSync(_cMyAppContext, sAthlete, sFirstName, sLastName, sDateOfBirth, sCreationLocation, sVisibleToAll, sTimeStamp, sChangedTimeStamp, sCreatedBy, sChangedBy, sAthleteNameOld);
            }

        } catch (XmlPullParserException e) {
            // On a parse error, no athlete from this reply is saved.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // sync - dogodki in meritve
    public void SyncEventsAndMeasurements(Context c) {

        // Set before posting so that createUI and the DBCode saves use this context.
        _cMyAppContext = c; // lokalni context

        DBAdapter db = new DBAdapter(c);
        // Closed at the end of the method; the request itself does not use the database.
        db.open();

        // if username and password exists
        Cursor mCursor = db.getIfUserNameAndPassExists();

        // The same single-row credential rule as SyncAthletes; otherwise a toast is shown and
        // nothing is sent.
        if (mCursor.getCount() == 1) {
            String sUserName = "";
            String sPassword = "";

            // With one row, the loop reads its credentials once.
            if (mCursor.moveToFirst()) {
                do {
                    sUserName = mCursor.getString(
                            mCursor.getColumnIndex("UserName"));

                    sPassword = mCursor.getString(
                            mCursor.getColumnIndex("Password"));
                } while (mCursor.moveToNext());
            }

            DBCode dbcode = new DBCode();
            // Local events and measurements are serialized to XML and sent as the data field.
            String sXml = dbcode.getEventsAndMeasurementsToSync(c);

            // Makes createUI run SaveEventsFromSync and then SaveActivityMeasurementsFromSync on
            // the reply.
            _sActionType = "8";

            // The action type sent matches the one stored just above.
            PostData(sUserName, sPassword, "8", sXml);

        } else {
            Toast.makeText(c, "User name and password not defined!", Toast.LENGTH_SHORT).show();
            Log.d(_sErrorTag, "User name and password not defined!");
        }

        // Runs whether or not a request was started.
        db.close();

    }

    // uvozi dogodke, dobljene iz sync-a
    private void SaveEventsFromSync(String sXml) throws ParseException {

        // Parses Event elements and saves each one; all values are strings. The same reply also
        // holds ActivityMeasurement elements, and their children, such as EventId or Person, are
        // ignored here because no Event record is open when they appear.
        try {
            // factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Same UTF-8 round trip and encoding detection as in the other parsers.
            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(isXml, null);

            ArrayList<classEventSyncFromWeb> alEvents = null;
            classEventSyncFromWeb currentEvents = null;

            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        alEvents = new ArrayList<classEventSyncFromWeb>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // Matches only the exact name Event, in any letter case, so EventId,
                        // EventName and EventDate never open a new record.
                        if (tagName.equalsIgnoreCase("Event")) {
                            currentEvents = new classEventSyncFromWeb();
                        } else if (currentEvents != null) {
                            if (tagName.equalsIgnoreCase("EventId")){
                                // The EventId child supplies the event's id, which the Event field
                                // stores.
                                currentEvents.Event = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("EventName")){
                                currentEvents.EventName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("EventDate")){
                                currentEvents.EventDate = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Place")){
                                currentEvents.Place = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Weather")){
                                currentEvents.Weather = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Person")){
                                currentEvents.Person = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("TimeStamp")){
                                currentEvents.TimeStamp = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CreatedBy")){
                                currentEvents.CreatedBy = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ChangedTimeStamp")){
                                currentEvents.ChangedTimeStamp = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ChangedBy")){
                                currentEvents.ChangedBy = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Closing Event stores the record.
                        if (tagName.equalsIgnoreCase("Event") && currentEvents != null) {
                            alEvents.add(currentEvents);
                            currentEvents = null;
                        }
                        break;
                }
                event = parser.next();
            }


            // Saves every collected event in document order.
            Iterator<classEventSyncFromWeb> it = alEvents.iterator();
            while(it.hasNext()) {

                classEventSyncFromWeb currEvent = it.next();

                String sEvent = currEvent.Event;
                String sEventName = currEvent.EventName;
                String sEventDate = currEvent.EventDate;
                String sPlace = currEvent.Place;
                String sWeather = currEvent.Weather;
                String sPerson = currEvent.Person;
                String sTimeStamp = currEvent.TimeStamp;
                String sCreatedBy = currEvent.CreatedBy;
                String sChangedTimeStamp = currEvent.ChangedTimeStamp;
                String sChangedBy = currEvent.ChangedBy;

                DBCode dbcode = new DBCode();
                // One DBCode call per event, with the fields in the order shown.
                dbcode.saveEventFromSync(_cMyAppContext, sEvent, sEventName, sEventDate, sPlace, sWeather, sPerson, sTimeStamp, sCreatedBy, sChangedTimeStamp, sChangedBy);
            }

        } catch (XmlPullParserException e) {
            // On a parse error, no event from this reply is saved, and the measurements parser
            // still runs afterwards on the same string.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // uvozi vse meritve aktivnosti, dobljene iz sync-a
    private void SaveActivityMeasurementsFromSync(String sXml) throws ParseException {

        // Parses ActivityMeasurement elements from the same reply that SaveEventsFromSync read,
        // and saves each one. Content is parsed as a float and Enabled as an int, so malformed
        // values throw NumberFormatException, which propagates to createUI.
        try {
            // factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Same UTF-8 round trip and encoding detection as in the other parsers.
            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(isXml, null);

            ArrayList<classActivityMeasurementSyncFromWeb> alActivityMeasurements = null;
            classActivityMeasurementSyncFromWeb currentActivityMeasurements = null;

            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        alActivityMeasurements = new ArrayList<classActivityMeasurementSyncFromWeb>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // The wrapper ActivityMeasurement is distinct from the child
                        // ActivityMeasurementId, because names are compared in full.
                        if (tagName.equalsIgnoreCase("ActivityMeasurement")) {
                            currentActivityMeasurements = new classActivityMeasurementSyncFromWeb();
                        } else if (currentActivityMeasurements != null) {
                            if (tagName.equalsIgnoreCase("ActivityMeasurementId")){
                                // The measurement's own id comes from ActivityMeasurementId.
                                currentActivityMeasurements.ActivityMeasurement = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("EventId")){
                                // Links the measurement to its event through the EventId child.
                                currentActivityMeasurements.Event = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("MeasurementAttemptId")){
                                currentActivityMeasurements.MeasurementAttemptId = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("MeasurementAttemptTimeStamp")){
                                currentActivityMeasurements.MeasurementAttemptTimeStamp = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ActivityDefinition")){
                                currentActivityMeasurements.ActivityDefinition = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Person")){
                                currentActivityMeasurements.Person = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Athlete")){
                                currentActivityMeasurements.Athlete = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Content")){
                                // Float.parseFloat accepts text such as "12.5" or "1e3". Empty
                                // text throws NumberFormatException.
                                currentActivityMeasurements.Content = Float.parseFloat(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("Enabled")){
                                // Enabled must be an integer, for example 1.
                                currentActivityMeasurements.Enabled = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("GateCode")){
                                currentActivityMeasurements.GateCode = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("TimeStamp")){
                                currentActivityMeasurements.TimeStamp = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("CreatedBy")){
                                currentActivityMeasurements.CreatedBy = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ChangedTimeStamp")){
                                currentActivityMeasurements.ChangedTimeStamp = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ChangedBy")){
                                currentActivityMeasurements.ChangedBy = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Stores the measurement and closes the record.
                        if (tagName.equalsIgnoreCase("ActivityMeasurement") && currentActivityMeasurements != null) {
                            alActivityMeasurements.add(currentActivityMeasurements);
                            currentActivityMeasurements = null;
                        }
                        break;
                }
                event = parser.next();
            }

            // Saves every parsed measurement in document order.
            Iterator<classActivityMeasurementSyncFromWeb> it = alActivityMeasurements.iterator();
            while(it.hasNext()) {

                classActivityMeasurementSyncFromWeb currentActivityMeasurement = it.next();

                String sActivityMeasurement = currentActivityMeasurement.ActivityMeasurement;
                String sEvent = currentActivityMeasurement.Event;
                String sMeasurementAttemptId = currentActivityMeasurement.MeasurementAttemptId;
                String sMeasurementAttemptTimeStamp = currentActivityMeasurement.MeasurementAttemptTimeStamp;
                String sActivityDefinition = currentActivityMeasurement.ActivityDefinition;
                String sPerson = currentActivityMeasurement.Person;
                String sAthlete = currentActivityMeasurement.Athlete;
                // Boxed values are taken from the record and passed to DBCode unchanged.
                Float fContent = currentActivityMeasurement.Content;
                Integer iEnabled = currentActivityMeasurement.Enabled;
                String sGateCode = currentActivityMeasurement.GateCode;
                String sTimeStamp = currentActivityMeasurement.TimeStamp;
                String sCreatedBy = currentActivityMeasurement.CreatedBy;
                String sChangedTimeStamp = currentActivityMeasurement.ChangedTimeStamp;
                String sChangedBy = currentActivityMeasurement.ChangedBy;

                DBCode dbcode = new DBCode();
                // Fourteen values plus the context go to DBCode in this exact order.
                dbcode.saveActivityMeasurementFromSync(_cMyAppContext, sActivityMeasurement, sEvent, sMeasurementAttemptId, sMeasurementAttemptTimeStamp, sActivityDefinition, sPerson, sAthlete, fContent, iEnabled, sGateCode, sTimeStamp, sCreatedBy, sChangedTimeStamp, sChangedBy);
            }

        } catch (XmlPullParserException e) {
            // Parse errors are printed only; measurements from this reply are not saved.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // sync - aktivnosti in definicije aktivnosti
    public void SyncActivityStuff(Context c) {

        // Set before posting so that createUI can use this context when the reply arrives.
        _cMyAppContext = c; // lokalni context

        // Stays empty, so the request for type "5" carries an empty data field.
        String sXml = "";
        DBAdapter db = new DBAdapter(c);
        // Opened only to read credentials and closed at the end of the method.
        db.open();

        // if username and password exists
        Cursor mCursor = db.getIfUserNameAndPassExists();

        // The same single-row credential rule as the other Sync methods.
        if (mCursor.getCount() == 1) {
            String sUserName = "";
            String sPassword = "";

            // With one row, the loop reads its credentials once.
            if (mCursor.moveToFirst()) {
                do {
                    sUserName = mCursor.getString(
                            mCursor.getColumnIndex("UserName"));

                    sPassword = mCursor.getString(
                            mCursor.getColumnIndex("Password"));
                } while (mCursor.moveToNext());
            }

            // Makes createUI run SaveActivitiesFromSync and then SaveActivityDefinitionsFromSync
            // on the reply.
            _sActionType = "5";

            // Posts the empty payload under action type "5".
            PostData(sUserName, sPassword, "5", sXml);

        } else {
            Toast.makeText(c, "User name and password not defined!", Toast.LENGTH_SHORT).show();
            Log.d(_sErrorTag, "User name and password not defined!");
        }

        // Runs whether or not a request was started.
        db.close();

    }

    // uvozi <Activity> tag, dobljene iz sync-a
    private void SaveActivitiesFromSync(String sXml) throws ParseException {
        /* TODO
        - ne upostevamo se iconUrl
        */

        try {
            // factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            // Parses Activity elements and saves each one. While an Activity record is open, child
            // names are matched at any depth, so a nested element with the same name, such as
            // Enabled, would overwrite the value already read.
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // Same UTF-8 round trip and encoding detection as in the other parsers.
            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(isXml, null);

            ArrayList<classActivitySyncFromWeb> alActivities = null;
            classActivitySyncFromWeb currentActivities = null;

            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        alActivities = new ArrayList<classActivitySyncFromWeb>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // Matches only Activity, so ActivityId, ActivityName and the
                        // ActivityDefinition elements do not open a record.
                        if (tagName.equalsIgnoreCase("Activity")) {
                            currentActivities = new classActivitySyncFromWeb();
                        } else if (currentActivities != null) {
                            if (tagName.equalsIgnoreCase("ActivityId")){
                                // The activity's id comes from ActivityId.
                                currentActivities.Activity = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ActivityName")){
                                currentActivities.ActivityName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ActivityDescription")){
                                currentActivities.ActivityDescription = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Enabled")){
                                // Enabled, MaxGateCount, MinGateCount, RepetitionCount and
                                // VisibleToAll are parsed as ints, so each must hold plain digits.
                                currentActivities.Enabled = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("MaxGateCount")){
                                currentActivities.MaxGateCount = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("MinGateCount")){
                                currentActivities.MinGateCount = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("RepetitionCount")){
                                currentActivities.RepetitionCount = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("VisibleToAll")){
                                currentActivities.VisibleToAll = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("Person")){
                                // Person and TimeStamp are kept as strings.
                                currentActivities.Person = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("TimeStamp")){
                                currentActivities.TimeStamp = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Stores the activity when its wrapper closes.
                        if (tagName.equalsIgnoreCase("Activity") && currentActivities != null) {
                            alActivities.add(currentActivities);
                            currentActivities = null;
                        }
                        break;
                }
                event = parser.next();
            }

            // zapisi v bazo
            Iterator<classActivitySyncFromWeb> it = alActivities.iterator();
            // Saves in document order, one DBCode call per activity.
            while(it.hasNext()) {
                classActivitySyncFromWeb currActivity = it.next();
                String sActivity     = currActivity.Activity;
                String sActivityName = currActivity.ActivityName;
                String sActivityDescription = currActivity.ActivityDescription;
                Integer iEnabled     = currActivity.Enabled;
                Integer iMaxGateCount= currActivity.MaxGateCount;
                Integer iMinGateCount= currActivity.MinGateCount;
                Integer iRepetitionCount = currActivity.RepetitionCount;
                Integer iVisibleToAll= currActivity.VisibleToAll;
                String sPerson       = currActivity.Person;
                String sTimeStamp    = currActivity.TimeStamp;

                DBCode dbcode = new DBCode();
                // Passes ten fields plus the context. DBCode's method of the same name takes the
                // field values, not XML.
                dbcode.SaveActivitiesFromSync(_cMyAppContext, sActivity, sActivityName, sActivityDescription, iEnabled, iMaxGateCount, iMinGateCount, iRepetitionCount, iVisibleToAll, sPerson, sTimeStamp);
            }

        } catch (XmlPullParserException e) {
            // On a parse error, no activity from this reply is saved, and the definitions parser
            // still runs afterwards.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses ActivityDefinition elements from the same reply as SaveActivitiesFromSync and saves
     * each one. Precision, Enabled and SortOrder are parsed as ints, and ActivityId links each
     * definition to its activity.
     */
    private void SaveActivityDefinitionsFromSync(String sXml) throws ParseException {
        /* TODO
        - ne upostevamo se iconUrl
        */

        try {
            // factory
            XmlPullParserFactory pullParserFactory;

            // to pull events
            int event;

            // A fresh parser, independent of the one used for activities.
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            InputStream isXml = new ByteArrayInputStream(sXml.getBytes("UTF-8"));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Same encoding detection as in the other parsers.
            parser.setInput(isXml, null);

            // Created when the START_DOCUMENT event is handled.
            ArrayList<classActivityDefinitionSyncFromWeb> alActivitiyDefinitions = null;
            classActivityDefinitionSyncFromWeb currentActivityDefinitions = null;

            event = parser.getEventType();

            // parse XML
            while (event != XmlPullParser.END_DOCUMENT) {
                String tagName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        alActivitiyDefinitions = new ArrayList<classActivityDefinitionSyncFromWeb>();
                        break;
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // Opens a record. ActivityDefinitionId and ActivityDefinitionName are
                        // different tags, so neither opens a new record.
                        if (tagName.equalsIgnoreCase("ActivityDefinition")) {
                            currentActivityDefinitions = new classActivityDefinitionSyncFromWeb();
                        } else if (currentActivityDefinitions != null) {
                            // The definition's own id comes from ActivityDefinitionId.
                            if (tagName.equalsIgnoreCase("ActivityDefinitionId")){
                                currentActivityDefinitions.ActivityDefinition = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ActivityId")){
                                // The parent activity's id, from the ActivityId child.
                                currentActivityDefinitions.Activity = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("ActivityDefinitionName")){
                                currentActivityDefinitions.ActivityDefinitionName = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Unit")){
                                currentActivityDefinitions.Unit = parser.nextText();
                            } else if (tagName.equalsIgnoreCase("Precision")){
                                // Precision, Enabled and SortOrder must be plain integers, for
                                // example 2; anything else throws NumberFormatException.
                                currentActivityDefinitions.Precision = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("Enabled")){
                                currentActivityDefinitions.Enabled = Integer.parseInt(parser.nextText());
                            } else if (tagName.equalsIgnoreCase("SortOrder")){
                                currentActivityDefinitions.SortOrder = Integer.parseInt(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Stores the definition and closes the record.
                        if (tagName.equalsIgnoreCase("ActivityDefinition") && currentActivityDefinitions != null) {
                            alActivitiyDefinitions.add(currentActivityDefinitions);
                            currentActivityDefinitions = null;
                        }
                        break;
                }
                event = parser.next();
            }

            // zapisi v bazo
            Iterator<classActivityDefinitionSyncFromWeb> it = alActivitiyDefinitions.iterator();
            // Saves every definition in document order.
            while(it.hasNext()) {
                classActivityDefinitionSyncFromWeb currActivity = it.next();

                String sActivityDefinition = currActivity.ActivityDefinition;
                String sActivity = currActivity.Activity;
                String sActivityDefinitionName = currActivity.ActivityDefinitionName;
                String sUnit = currActivity.Unit;
                Integer iPrecision = currActivity.Precision;
                Integer iEnabled = currActivity.Enabled;
                Integer iSortOrder = currActivity.SortOrder;

                DBCode dbcode = new DBCode();
                // Seven values plus the context, in the order DBCode expects.
                dbcode.SaveActivityDefinitionsFromSync(_cMyAppContext,sActivityDefinition,sActivity,sActivityDefinitionName,sUnit,iPrecision,iEnabled,iSortOrder);
            }

        } catch (XmlPullParserException e) {
            // On a parse error, no definition from this reply is saved, but the activities saved
            // by the earlier parser stay saved.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
