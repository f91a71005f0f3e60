/*
 * Holds one level's settings for level-file mode: its index, its number of laps, the speed that
 * beepThread turns into a lap time, and the rest time in seconds, which beepThread multiplies by
 * 1000.
 */
package com.ixvotra;

public class bleepLevelData {
	
	private int level_index = 1;
	private int laps_num = 1;
	private double speed = 8.5;
	private double rest_time = 0;
	
	public bleepLevelData (int level, int laps_n, double sp, double rest_t) {
		level_index = level;
		laps_num = laps_n;
		speed = sp;
		rest_time = rest_t;
	}
	
	public int getLevel () {
		return level_index;
	}
	public int getLapsNum () {
		return laps_num;
	}
	public double getSpeed () {
		return speed;
	}
	public double getRestTime () {
		return rest_time;
	}
	
	public void setLevel (int level) {
		this.level_index = level;
	}
	public void setLapsNum (int laps_n) {
		this.laps_num = laps_n;
	}
	public void setSpeed (double sp) {
		this.speed = sp;
	}
	public void setRestTime (double rest_t) {
		this.rest_time = rest_t;
	}
	
}
