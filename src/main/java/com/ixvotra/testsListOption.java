/*
 * Holds one test entry: its type as both a number and a text, its name, its index and a source
 * path. The constructor sets the first four fields; the source path starts empty and changes only
 * through its setter. Each getter and setter reads or replaces a single field with no checks.
 */
package com.ixvotra;

public class testsListOption {
    private int testTypeInt;
    private String testTypeString;
    private String testName;
    private int testIndex;
    /**
     * Starts empty rather than null, so callers of getTestSourcePath get a string even if no path
     * was set.
     */
    private String testSourcePath="";
    
    public testsListOption (int testTypeInt, String testTypeString, String testName, int testIndex) {
        
        this.testTypeInt=testTypeInt;
        this.testTypeString=testTypeString;
        this.testName=testName;
        this.testIndex=testIndex;
        
    }
    
    /***
     * 
     * Methods to get the strucures data access
     * 
     ***/
    
    public int getTestTypeInt(){
    	return testTypeInt;
    }
    
    public String getTestTypeString(){
    	return testTypeString;
    }
    
    public String getTestName(){
    	return testName;
    }
    
    public int getTestIndex(){
    	return testIndex;
    }
    
    public String getTestSourcePath(){
    	return testSourcePath;
    }
    
    /***
     * 
     * Methods to set the structures data 
     * 
     ***/
    
    public void setTestTypeInt(int testTypeInt){
    	this.testTypeInt=testTypeInt;
    }
    
    public void setTestTypeString(String testTypeString){
    	this.testTypeString=testTypeString;
    }
    
    public void setTestName(String testName){
    	this.testName=testName;
    }
    
    public void setTestIndex(int testIndex){
    	this.testIndex=testIndex;
    }
    
    public void setTestSourcePath(String testSourcePath){
    	this.testSourcePath=testSourcePath;
    }
}
