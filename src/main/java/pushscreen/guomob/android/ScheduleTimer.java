/*
 * Turns an underscore-separated list of hour:minute slots into timestamps and returns, one slot
 * per call, the seconds until the next slot still ahead of a clock shifted back by subTime
 * seconds. The static helpers do nothing until getInstance has created the shared instance.
 */
package pushscreen.guomob.android;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleTimer {
	private static AdLogger logger = new AdLogger(ScheduleTimer.class.getSimpleName());
	
	private static ScheduleTimer instance = null ;
	
	ScheduleTimer(){}
	
	public static ScheduleTimer getInstance(){
		if(instance==null){
			instance = new ScheduleTimer();
		}
		return instance;
	}
	
	public static void setSchedule(String schedule, int subTime){
		if(instance!=null){
			instance.parseSchedule(schedule, subTime);
		}
	}
	public static int getRemainingSeconds(){
		 int res = 0;
		 if(instance!=null){
			 res = instance.nextCountdown();
		 }		 
		 return res;
	}
	
	long[] times;
	int index = -1;
	long subTime = 0;
	public void parseSchedule(String schedule, long subTime){
		
		this.subTime = subTime;
		index = -1;
		logger.info("subtime:"+this.subTime);
		// For "08:30_12:00" two slots are built; a malformed entry stays 0 and is skipped later.
		String[] timesStr = schedule.split("_") ;
		times = new long[timesStr.length];
		for(int i=0;i<timesStr.length;i++){
			String[] s  = timesStr[i].split(":");
			if(s.length>=2){
				if(isInteger(s[0])&&isInteger(s[1])){
					int h = Integer.parseInt(s[0]);
					int m = Integer.parseInt(s[1]);
					// The date comes from the shifted clock, matching the comparison in
					// nextCountdown.
					Date dt = new Date(System.currentTimeMillis()-this.subTime*1000);
					dt.setHours(h);
					dt.setMinutes(m);
					dt.setSeconds(0);
					String tm = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss").format(dt);
					times[i] = dt.getTime();
					logger.info("count:"+i+" time:"+tm);
					
				}
			}
		}
	}
	boolean isInteger(String str){
		boolean res = false;
		try{
			
			Integer.parseInt(str);
			res = true;
		}catch(Exception e){
			
		}
		return res;
	}
	public int nextCountdown(){
		int countdown = 0;
		// Advancing first means each slot is returned at most once; 0 means no slot remains ahead.
		index += 1;
		while(index<times.length){
			countdown = (int)((times[index]-(System.currentTimeMillis()-subTime*1000))/1000);
			if(countdown>0){
				break;
			}
			index+=1;
		}
		return countdown>0 ? countdown : 0;
		
	}
}
