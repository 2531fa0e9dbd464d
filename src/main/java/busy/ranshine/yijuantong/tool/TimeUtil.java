/*
 * Formats epoch-second timestamps as relative ages or as month-day clock times.
 */
package busy.ranshine.yijuantong.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	
	
	public static String converTime(long diff){
		long myTime=System.currentTimeMillis()/1000;
		String time="";
		long t=myTime-diff;
		
		// The thresholds are strict, so exactly 86400 seconds gives "24小时前", and gaps of 60
		// seconds or less, including future times, give "刚刚".
		if(t>86400){
			time=(t/86400)+"天前";
		}else{
			if(t>3600){
				time=(t/3600)+"小时前";
			}else{
				if(t>60){
					time=(t/60)+"分钟前";
				}else{
					time="刚刚";
				}
			}
		}
		return time;
	}
	
	public static String getStandardTime(long lo) {
		SimpleDateFormat format=new SimpleDateFormat("MM月dd日 HH:mm");
		Date date=new Date(lo*1000);
		String t=format.format(date);
		return format.format(date);
	}
}
