package com.ixvotra;

/**
 * Status of one device as last reported, plus two rolling averages of its last ten battery
 * readings.
 */
public class devStatusListOption {
	
	private static final int AVERAGER_BUFFER_SIZE=10;
	
    private String id="";
    private String nick="";
    private int isLocal=0;
    private int beamfix=0;
    private int beamlevel=0;
    private int beamlevelnew=0;
    private int lBatt=0;
    private int rBatt=0;
    private long timestamp=0;
    private int channel=0;
    
    //micro- averager for smoothing battery-level
    private int[] avgLocalBattBuff = new int[AVERAGER_BUFFER_SIZE]; 
    private int avgLocalBattBuff_cnt=0; 
    private int avgLocalBattBuff_cnt1=0; 
    
    private int[] avgRemoteBattBuff = new int[AVERAGER_BUFFER_SIZE]; 
    private int avgRemoteBattBuff_cnt=0; 
    private int avgRemoteBattBuff_cnt1=0; 
    
    private boolean deviceOnline=false;
    
    /**
     * A new entry counts as online, and its first battery readings go straight into the averagers.
     */
    public devStatusListOption (String id, int isLocal, int beamfix, int beamlevel, int lBatt, int rBatt, long timestamp, int channel, int beamlevelnew) {
        
        this.deviceOnline=true;
    	this.id=id;
        this.isLocal=isLocal;
        this.beamfix=beamfix;
        this.beamlevel=beamlevel;
        this.beamlevelnew=beamlevelnew;
        this.lBatt=lBatt;
        this.rBatt=rBatt;
        this.timestamp=timestamp;
        this.channel=channel;
        
   	 	//add battery values to the averager to get smoothed batt values
   	 	putLocalBattValueToAverager(this.lBatt);
	 	putRemoteBattValueToAverager(this.rBatt);
        
    }
    
    /***
     * 
     * Methods to get the strucures data access
     * 
     ***/
    
    public String getID(){
    	return id;
    }
    
    public String getNickname(){
    	return nick;
    }
    
    public int isLocal(){
    	return isLocal;
    }
    
    public int getBeamFix(){
    	return beamfix;
    }
    
    public int getBeamLevel(){
    	return beamlevel;
    }
    
    public int getBeamLevelNew(){
    	return beamlevelnew;
    }
    
    public int getLocalBatt(){
    	return lBatt;
    }
    
    public int getRemoteBatt(){
    	return rBatt;
    }
    
    public long getTimestamp(){
    	return timestamp;
    }
    
    public int getChannel(){
    	return channel;
    }
    
    public boolean isOnline(){
    	
    	return this.deviceOnline;
    }
    
    /**
     * 
     * Sum up all local average values and divide them by the number of values
     * 
     * @return average value of all local battery values
     */
    public int getLocalBattAverage(){
    	// With no samples the average is 0, so 0 cannot be told apart from an empty buffer.
    	int average=0;
    	 
         if(avgLocalBattBuff_cnt==0){
          
         
         }else if(1==avgLocalBattBuff_cnt){

        	 average=avgLocalBattBuff[0];
         
         }else{
        	 double values=0;
        	 
             for(int i=0;i<avgLocalBattBuff_cnt;i++){
              values=values+avgLocalBattBuff[i];
             }
             values=values/avgLocalBattBuff_cnt;
             // The mean is rounded half up. For example, the readings 3, 4, 4, 4 give 3.75, which
             // rounds to 4.
             average=(int) Math.round(values);
         }
    	
    	return average;
    }
    
    /**
     * 
     * Sum up all Device specific average values and divide them by the number of values
     * 
     * @return average value of all remote battery values
     */
    
    public int getRemoteBattAverage(){
    	int average=0;
    	 
         if(avgRemoteBattBuff_cnt==0){
          
         
         }else if(1==avgRemoteBattBuff_cnt){

        	 average=avgRemoteBattBuff[0];
         
         }else{
        	 double values=0;
        	 
             for(int i=0;i<avgRemoteBattBuff_cnt;i++){
              values=values+avgRemoteBattBuff[i];
             }
             values=values/avgRemoteBattBuff_cnt;
             average=(int) Math.round(values);
         }
    	
    	return average;
    }
    
    /***
     * 
     * Methods to set the structures data 
     * 
     ***/
    
    public void setID(String ID){
    	this.id=ID;
    }
    
    public void setNickname(String nick){
    	this.nick=nick;
    }
    
    public void setLocal(int isLocal){
    	this.isLocal=isLocal;
    }
    
    public void setBeamFix(int beamfix){
    	this.beamfix=beamfix;
    }
    
    public void setBeamLevel(int beamlevel){
    	this.beamlevel=beamlevel;
    }
    
    public void setBeamLevelNew(int beamlevelnew){
    	this.beamlevelnew=beamlevelnew;
    }
    
    /**
     * This only replaces the latest value. The average changes only through
     * putLocalBattValueToAverager.
     */
    public void setLocalBatt(int lBatt){
    	this.lBatt=lBatt;
    }
    
    public void setRemoteBatt(int rBatt){
    	this.rBatt=rBatt;
    }
    
    public void setTimestamp(long timestamp){
    	this.timestamp=timestamp;
    }
    
    public void setChannel(int channel){
    	this.channel=channel;
    }
    
    public void setOnline(boolean online){
    	
    	if(online==true){
    		
    		this.deviceOnline=true;
    	
    	}else{
    		
    		this.deviceOnline=false;
    	}
    	
    }
    
    
    /**
     * 
     * Function to add new local battery values to a common local battery values cyclic
     * buffer
     * 
     * @param local battery value to create average of its last values.
     */
    
    public void putLocalBattValueToAverager(int lBatt){
    	 if(avgLocalBattBuff_cnt<AVERAGER_BUFFER_SIZE){
          avgLocalBattBuff[avgLocalBattBuff_cnt]=lBatt;
          avgLocalBattBuff_cnt++;
         }else{
          avgLocalBattBuff[avgLocalBattBuff_cnt1]=lBatt;
          if(avgLocalBattBuff_cnt1<AVERAGER_BUFFER_SIZE-1) avgLocalBattBuff_cnt1++;
          else avgLocalBattBuff_cnt1=0;
         }
    }
    
    /**
     * 
     * Function to add new remote battery values to an internal remote battery values cyclic
     * buffer to get the average value of the last values.
     * 
     * @param remote battery value to create average of its last values.
     */
    
    public void putRemoteBattValueToAverager(int rBatt){
    	
    	 if(avgRemoteBattBuff_cnt<AVERAGER_BUFFER_SIZE){
          avgRemoteBattBuff[avgRemoteBattBuff_cnt]=rBatt;
          avgRemoteBattBuff_cnt++;
         }else{
          avgRemoteBattBuff[avgRemoteBattBuff_cnt1]=rBatt;
          if(avgRemoteBattBuff_cnt1<AVERAGER_BUFFER_SIZE-1) avgRemoteBattBuff_cnt1++;
          else avgRemoteBattBuff_cnt1=0;
         }
    }
    

}
