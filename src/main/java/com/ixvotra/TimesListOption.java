/*
 * Holds one athlete row of a timing list: a name, a timestamp, up to twelve time strings with a
 * parallel array of millisecond values, a selection flag, bleep-test level and laps, and heart
 * rate readings. Slot 0 of the time arrays is the main time used by getTime, setTime and
 * getTimeShort, while later slots hold further times. Filled slots must run without a gap from
 * slot 0 for counting and clearing to see them. Level and heart rate also record whether they were
 * ever set.
 */
package com.ixvotra;

import java.util.Arrays;

public class TimesListOption {
	  private long timeStamp = 0;
	  private String name = "";
	  private String[] time = new String[12];
	  private int[] timeMillis = new int[12];
	  private long sys_timestamp = 0;
	  private boolean isSelected = true;
	  private String athleteId = "";
	  private int level = 1;
	  private int laps = 1;
	  private int heart_rate = 0;
	  private static final int HEART_RATES_NUM = 5;
	  private int[] heart_rates = new int[HEART_RATES_NUM];
	  private boolean is_level_set = false;
	  private boolean is_rate_set = false;
	  
	  public TimesListOption(long ts, String n, String t) {
		  // Empty strings mark unused time slots; counting and clearing stop at the first one, and
		  // getTimeShort needs slot 0 to be non-null.
		  Arrays.fill(time,  "");
		  this.timeStamp = ts;
		  this.name = n;
		  this.time[0] = t;
	  }
	  
	  public TimesListOption(long ts, String n, String t, boolean isSel) {
		  Arrays.fill(time,  "");
		  this.timeStamp = ts;
		  this.name = n;
		  this.time[0] = t;
		  this.isSelected = isSel;
	  }
	  
	  public TimesListOption(long ts, String n, String t, boolean isSel, String athId) {
		  Arrays.fill(time,  "");
		  this.timeStamp = ts;
		  this.name = n;
		  this.time[0] = t;
		  this.isSelected = isSel;
		  this.athleteId = athId;
	  }
	  
	  public long getTimeStamp(){
	   return timeStamp;
	  }
	  
	  public String getName(){
	   return name;
	  }
	  
	  public String getTime(){
	   return time[0];
	  }
	  
	  public int getTimeMillis(){
		   return timeMillis[0];
	  }
	  
	  /**
	   * Removes spaces and then one leading zero, e.g. " 01:23.4" gives "1:23.4".
	   */
	  public String getTimeShort() {
		  String shortTime = time[0].replace(" ", "");
		  if (shortTime.length() >= 1 && shortTime.substring(0, 1).equals("0"))
			  shortTime = shortTime.substring(1);		  
		  return shortTime;
	  }
	  
	  public String getTimeNum(int num){
		   return time[num];
	  }
	  
	  public int getTimeNumMillis(int num){
		   return timeMillis[num];
	  }
	  public String getAthleteId(){
		   return athleteId;
	  }
	  
	  public long getSysTimestamp(){
		  return sys_timestamp;
	  }
	  
	  public boolean isSelected() {
		  return isSelected;
	  }
	  
	  /**
	   * Counts filled slots from slot 0 up to the first empty one, so a gap hides later times;
	   * e.g. "a", "b", "", "c" gives 2.
	   */
	  public int getNumerOfTimesWithCheckpoints() {
		  int count = 0;
		  for(int i=0;i<this.time.length;i++) {
			  if (!this.time[i].equals(""))
				  count++;
			  else
				  break;
		  }
		  return count;
	  }
	  
	  public int getBleepLevel(){
		   return level;
	  }
	  
	  public int getBleepLaps(){
		   return laps;
	  }
	  
	  public int getHeartRate(){
		   return heart_rate;
	  }
	  
	  /**
	   * Indexes of 5 or more give 0; a negative index throws, as with any array access.
	   */
	  public int getHeartRates(int idx) {
		  if (idx<HEART_RATES_NUM)
			  return heart_rates[idx];
		  else
			  return 0;
	  }
	  
	  /**
	   * Returns the stored array itself, so changes the caller makes show in this object.
	   */
	  public int[] getAllHeartRates() {
		  return heart_rates;
	  }
	  
	  public boolean isBleepLevelSet(){
		   return is_level_set;
	  }
	  
	  public boolean isHeartRateSet(){
		   return is_rate_set;
	  }
	  
	  /**
	   * Sets each filled slot before the first empty one to "0", so those slots still count as
	   * filled.
	   */
	  public void clearMeasuredTimes(){
		  for(int i=0;i<this.time.length;i++) {
			  if (!this.time[i].equals(""))
				  time[i] = "0";
			  else
				  break;
		  }
	  }
	  
	  public void setTimeStamp(long ts){
	      timeStamp = ts;
	  }
	  
	  public void setName(String n){
	      name = n;
	  }
	  
	  /**
	   * Also records the wall-clock time of this change in sys_timestamp.
	   */
	  public void setTime(String t){
	      time[0] = t;
	      sys_timestamp = System.currentTimeMillis();
	  }
	  
	  public void setTimeMillis(int tm){
	      timeMillis[0] = tm;
	  }
	  
	  public void setTimeNum(int num, String t){
	      time[num] = t;
	  }
	  
	  public void setTimeNumMillis(int num, int tm){
	      timeMillis[num] = tm;
	  }
	  
	  public void setSysTimestamp(long ts){
	      sys_timestamp = ts;
	  }
	  
	  /**
	   * Clears only the timestamp and slot 0; other slots and the millisecond values remain.
	   */
	  public void resetData(){
	      timeStamp = 0;
	      time[0] = "";
	  }
	  
	  public void setSelection(boolean isSel) {
		  this.isSelected = isSel;
	  }
	  /**
	   * Marks the level as set for isBleepLevelSet; setBleepLaps sets no such flag.
	   */
	  public void setBleepLevel(int l){
	      level = l;
	      this.is_level_set = true;
	  }
	  
	  public void setBleepLaps(int l){
	      laps = l;
	  }
	  
	  public void setHeartRate(int r){
	      heart_rate = r;
	      this.is_rate_set = true;
	  }
	  
	  /**
	   * Indexes of 5 or more are ignored.
	   */
	  public void setHeartRates(int idx, int r) {
		  if (idx<HEART_RATES_NUM) {
			  this.heart_rates[idx] = r;
		  }
	  }
}
