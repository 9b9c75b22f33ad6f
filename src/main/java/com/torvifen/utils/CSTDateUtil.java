/*
 * Static helpers for dates and times, most of them working on second or millisecond timestamps and
 * the device's default time zone. They compute quarter boundaries, season offsets and the time
 * left until fixed times of day, and they turn timestamps into labels for chat lists, expiry
 * notices and countdowns. The label methods build on the smaller ones: getChatTimeIntervalDate
 * picks one of the HH:mm, MM月dd日 or yyyy-MM-dd formatters, and the expiry labels call
 * getDistanceDays or getDistanceMinutes. Most formatters build a new SimpleDateFormat per call.
 * getCurrentQuarterEndTime is the only method that uses the shared static formats.
 */
package com.torvifen.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

public class CSTDateUtil {
	
	/**
	 * These static formats are assigned only by the constructor, and each new instance replaces
	 * them. Until one exists they stay null.
	 */
	private static SimpleDateFormat shortSdf=null;
	private static SimpleDateFormat longHourSdf=null;
	private static SimpleDateFormat longSdf=null;
	public CSTDateUtil(){
		shortSdf= new SimpleDateFormat("yyyy-MM-dd");
		longHourSdf=new SimpleDateFormat("yyyy-MM-dd HH");
		longSdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	
	
	/**
	 * 季节的时间差
	 * @param dayCalendar 基准日期，会被直接修改
	 */
	public static Calendar getSeasonDistanceDaysTime(int firid,Calendar dayCalendar){
		// Moves the given calendar back by about one quarter and returns that same object. The
		// number of days depends on the quarter of its month: 90 or 91 in the first quarter, 91 in
		// the second, and 92 in the third and fourth.
		int month=dayCalendar.get(Calendar.MONTH)+1;
		int searchyear=dayCalendar.get(Calendar.YEAR);
		Calendar distacneCalendar=null;
         // In the first quarter the leap-year test uses the calendar's year as read before the
         // subtraction.
         if((month==1) || (month==2) || (month==3)) {
			 try{
				boolean leap= judge(searchyear);
	            if(leap)
	            	dayCalendar.add(Calendar.DAY_OF_MONTH, -91);
	            else
	            	dayCalendar.add(Calendar.DAY_OF_MONTH, -90);
	            distacneCalendar= dayCalendar;
			 }catch(Exception e){
				 e.printStackTrace();
			 }
         }else if (month==4 || month==5 || month ==6) {
        	 try{
        		 dayCalendar.add(Calendar.DAY_OF_MONTH, -91);
        		 distacneCalendar= dayCalendar;
        	 }catch(Exception e){
        		 e.printStackTrace();
        	 }
		}else if (month==7 || month==8 || month== 9) {
			try {
				 dayCalendar.add(Calendar.DAY_OF_MONTH, -92);
				 distacneCalendar= dayCalendar;
			 } catch (Exception e) {
			 	e.printStackTrace();
			 }
		}else if (month==10 || month==11 || month==12) {
			try {
				 dayCalendar.add(Calendar.DAY_OF_MONTH, -92);
				 distacneCalendar= dayCalendar;
			 } catch (Exception e) {
				e.printStackTrace();
			 }
		}		
		
		return distacneCalendar;
	}
	
	public static boolean judge(int Year) {
	    boolean leap;  
	    // Gregorian rule: a year divisible by 400 is a leap year, and so is one divisible by 4 but
	    // not by 100. So a year divisible by 100 but not by 400 is not a leap year.
	    leap = (Year % 400 ==0 || (Year % 4 ==0) && (Year % 100 != 0)) ? true : false;  
	 	return leap;  
    }  
	
	
	/** 
     * 获取当前季度的开始时间 
     */  
    public static Date getCurrentQuarterStartTime() {  
        // Only the month and the day of month are changed, so the result keeps the current time of
        // day rather than midnight.
        Calendar c = Calendar.getInstance();  
        int currentMonth = c.get(Calendar.MONTH) + 1;  
         
        Date mills=null;
        try {  
            if (currentMonth >= 1 && currentMonth <= 3)  
                c.set(Calendar.MONTH, 0);  
            else if (currentMonth >= 4 && currentMonth <= 6)  
                c.set(Calendar.MONTH, 3);  
            else if (currentMonth >= 7 && currentMonth <= 9)  
                c.set(Calendar.MONTH, 6);  
            else if (currentMonth >= 10 && currentMonth <= 12)  
                c.set(Calendar.MONTH, 9);  
            c.set(Calendar.DATE, 1);  
            mills=c.getTime(); 
        } catch (Exception e) {  		
			e.printStackTrace();
		}  
        return mills;
    }  
  
    /** 
     * 获取当前季度的结束时间 
     */  
    public   Date getCurrentQuarterEndTime() {  
        // This is an instance method because it reads the formats that the constructor sets up.
        Calendar c = Calendar.getInstance();  
        int currentMonth = c.get(Calendar.MONTH) + 1;  
          
        Date now=null;
        try {  
            if (currentMonth >= 1 && currentMonth <= 3) {  
                c.set(Calendar.MONTH, 2);  
                c.set(Calendar.DATE, 31);
            }
            else if (currentMonth >= 4 && currentMonth <= 6) {  
                c.set(Calendar.MONTH, 5);  
                c.set(Calendar.DATE, 30);
            }
            else if (currentMonth >= 7 && currentMonth <= 9) {  
                c.set(Calendar.MONTH, 8);  
                c.set(Calendar.DATE, 30);  
            }
            else if (currentMonth >= 10 && currentMonth <= 12){  
                c.set(Calendar.MONTH, 11);  
                c.set(Calendar.DATE, 31);
            }
            // Formatting to yyyy-MM-dd and parsing back with 23:59:59 sets the result to the last
            // second of the quarter's final day. The milliseconds are dropped.
            now=longSdf.parse(shortSdf.format(c.getTime())+" 23:59:59");
        } catch (Exception e) {  
            e.printStackTrace();
        }  
        return now;
    }  
    
    
    /**
     * Takes the absolute difference and divides by 3600, so the inputs are treated as seconds. The
     * result is whole hours, rounded down.
     */
    public static long getDistanceHours(long date1, long date2) throws Exception
    {
       long diff;
       if(date1 < date2)
       {
           diff = date2 - date1;    
       }
       else
       {
           diff = date1 - date2;     
       }
       return diff/3600;
    }
	
	/**
	 * 得到季节   1:1到3月份，2:4到6月份，3:7到9月份，4:10到12月份
	 * @param month
	 */
	public static int getSeason(int month){
			 // Any month outside 1 to 12 gives 0.
			 int season=0;     
	         if((month==1) || (month==2) || (month==3))     
	             season=1;     
	         else if (month==4 || month==5 || month ==6)     
	             season=2;     
	         else if (month==7 || month==8 || month== 9)     
	             season=3;     
	         else if (month==10 || month==11 || month==12)     
	             season=4;     
	         return season;     
	}
	
	public static String getWeekOfDate(Date dt) {  
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};  
        Calendar cal = Calendar.getInstance();  
        cal.setTime(dt);  
  
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the array, which
        // starts at Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  
        if (w < 0)  
            w = 0;  
  
        return weekDays[w];  
    } 
	
	public static long getSeconds() {
		Date date = new Date();
		return date.getTime()/1000;
	}
	
	public static long getMillis() {
		Date date = new Date();
		return date.getTime();
	}
	
	 /**
	  * Returns null, after printing the stack trace, when the string does not match the pattern.
	  */
	 public static Date StringToDate(String dateStr,String formatStr){
		   DateFormat dd = new SimpleDateFormat(formatStr);
		   Date date = null;
			try {
				date = dd.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date;
	 }
	 
	 public static Date formatdate(int remindmin,Date begaintime_date){
		//提醒日期
		 long begain_l = begaintime_date.getTime();
		 // The offset is computed in int before it is widened. For example, 15 minutes gives
		 // 900,000 ms. The product only fits while remindmin stays below about 35,791.
		 long remind_l =  begain_l-remindmin*60*1000;
		 Date remind_date = new Date(remind_l);

		return remind_date;
	 }
	
	public static String getDragTime(String str) {
		String date_s = "";
		try {
			Long date_l = Long.valueOf(str);
			Date date_d = new Date(date_l);

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Characters 10 to 15 of the full format are the separating space followed by HH:mm. A
			// non-numeric input returns an empty string.
			date_s = sf.format(date_d).substring(10, 16);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		return date_s;
	}

	public static String getDragDateTime(String str) {
		String date_s = "";
		try {
			Long date_l = Long.valueOf(str);
			Date date_d = new Date(date_l);

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Characters 5 to 10 are MM-dd followed by the trailing space.
			date_s = sf.format(date_d).substring(5, 11);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		return date_s;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDate(long sendtimelong) {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");//设置日期格式
		Date date = new Date(sendtimelong);
		String sendtime = df.format(date);
		return sendtime;
	}

	public static long getIntervalDate() {
		Calendar curDate = Calendar.getInstance();
		// Gives the milliseconds until 21:00:00 today. The result is negative once that time has
		// passed.
		Calendar tonightDate = new GregorianCalendar(curDate.get(Calendar.YEAR),curDate.get(Calendar.MONTH),curDate.get(Calendar.DAY_OF_MONTH),21,00,00);
		long intervalTime = tonightDate.getTimeInMillis() - curDate.getTimeInMillis();
		return intervalTime;
	}

	public static boolean isTodayDate() {
		Calendar curDate = Calendar.getInstance();
		Calendar tonightDate = new GregorianCalendar(curDate.get(Calendar.YEAR),curDate.get(Calendar.MONTH),curDate.get(Calendar.DAY_OF_MONTH),23,59,59);
		long intervalTime = tonightDate.getTimeInMillis() - curDate.getTimeInMillis();
		// The condition is true only for a strictly negative interval. So the method returns false
		// only after 23:59:59 today, which can happen within that last second, while milliseconds
		// remain.
		if(intervalTime <= 0 && intervalTime != 0){
			return false;
		}
		return true;
	}
	public static long getTomorrowIntervalDate() {
		Calendar curDate = Calendar.getInstance();
		// Day of month plus one relies on the lenient GregorianCalendar rolling over month and
		// year ends.
		Calendar tonightDate = new GregorianCalendar(curDate.get(Calendar.YEAR),curDate.get(Calendar.MONTH),curDate.get(Calendar.DAY_OF_MONTH) + 1,21,00,00);
		long intervalTime = tonightDate.getTimeInMillis() - curDate.getTimeInMillis();
		return intervalTime;
	}
	
	public static String getChatTimeIntervalDate(long chatTime) {
		String IntervalDate = "";		
		Calendar curDate = Calendar.getInstance();
		Calendar tonightDate = new GregorianCalendar(curDate.get(Calendar.YEAR),curDate.get(Calendar.MONTH),curDate.get(Calendar.DAY_OF_MONTH),00,00,00);
		Calendar yesterdayDate = new GregorianCalendar(curDate.get(Calendar.YEAR),curDate.get(Calendar.MONTH),curDate.get(Calendar.DAY_OF_MONTH) - 1,00,00,00);
		// chatTime is in seconds, so every value here is compared in seconds. The two midnights
		// mark the start of today and the start of yesterday.
		long intervalTime = (curDate.getTimeInMillis() / 1000) - chatTime;
		long intervaltodayTime = chatTime - (tonightDate.getTimeInMillis() / 1000);;
		long intervalYesterdayTime = chatTime - (yesterdayDate.getTimeInMillis() / 1000);;
		// Checks run from newest to oldest: under a minute, under an hour (for example 150 s gives
		// 2 minutes), since today's midnight, and since yesterday's midnight. After that the label
		// depends on whether the time falls in the current year.
		if(intervalTime < 60)
			IntervalDate = "刚刚";
		else if(intervalTime >= 60 && intervalTime < 60 * 60)
			IntervalDate = intervalTime / 60 + "分钟前";
		else if(intervaltodayTime > 0){
			IntervalDate = getHMDate(chatTime*1000);
		}else if(intervalYesterdayTime > 0)
			IntervalDate = "昨天";
		else{
			// The helpers expect milliseconds, so the seconds value is multiplied by 1000 here.
			if(CSTDateUtil.isCurrentYear(chatTime*1000+"")){
				IntervalDate = getFormatDate(chatTime*1000);
			}else{
				IntervalDate = getYMDDateLine(chatTime*1000);
			}
		}
		return IntervalDate;
	}

	public static String getWinnerTimeIntervalDate(long limmitTime) {
		String IntervalDate = "";
		Calendar curDate = Calendar.getInstance();;
		long intervalTime = (curDate.getTimeInMillis()/1000) - limmitTime;
		if(intervalTime > 0){
			IntervalDate = "已过期";		
		}else{
			try {
				// The days shown are whole days rounded down. A deadline 100,000 s ahead shows 1
				// day, and one less than 86,400 s ahead shows 0.
				long mils = getDistanceDays(Calendar.getInstance().getTimeInMillis() / 1000,limmitTime);
				IntervalDate = "还有" + String.valueOf(mils) + "天过期";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return IntervalDate;
	}
	public static String getCodeTimeIntervalDate(long limmitTime) {
		String IntervalDate = "";
		Calendar curDate = Calendar.getInstance();;
		long intervalTime = (curDate.getTimeInMillis()/1000) - limmitTime;
		// limmitTime acts as the moment the code was issued, and it expires after 1,800 seconds.
		if(intervalTime > 30 * 60){
			IntervalDate = "二维码已过期";		
		}else{
			try {
				// The remaining minutes come from getDistanceMinutes. For example, 125 seconds
				// elapsed is 2 whole minutes, which leaves 28.
				long mils = getDistanceMinutes(Calendar.getInstance().getTimeInMillis() / 1000,limmitTime);
				IntervalDate = "有效期还剩" + String.valueOf(mils) + "分钟";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return IntervalDate;
	}
	public static long getDistanceDays(long time1, long time2) throws Exception
    {
       long diff;
       if(time1 < time2)
       {
           diff = time2 - time1;    
       }
       else
       {
           diff = time1 - time2;
       }
       // Seconds in, whole days out, rounded down.
       return diff/86400L;    
    } 
	public static long getDistanceMonths(long time1, long time2) throws Exception
    {
       long diff;
       if(time1 < time2)
       {
           diff = time2 - time1;    
       }
       else
       {
           diff = time1 - time2;     
       }
       // A month is taken as exactly 30 days. For example, 8,000,000 s is 92 days, which gives 3
       // months.
       return diff/86400/30;
    } 
	public static long getDistanceSeasons(long time1, long time2) throws Exception
    {
       long diff;
       if(time1 < time2)
       {
           diff = time2 - time1;    
       }
       else
       {
           diff = time1 - time2;     
       }
       // A season is taken as 90 days, so the same 8,000,000 s gives 1.
       return diff/86400/30/3;
    } 
	
	public static long getDistanceMinutes(long time1, long time2) throws Exception
    {
       long diff;
       if(time1 < time2)
       {
           diff = time2 - time1;    
       }
       else
       {
           diff = time1 - time2;     
       }
       long minutes = diff/60;
       // Returns 30 minus the whole minutes between the two times, not the distance itself. The
       // result goes negative past 30 minutes.
       return 30 - minutes;
    } 
	 
	
	@SuppressLint("SimpleDateFormat")
	public static String getHMDate(long sendtimelong) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
		Date date = new Date(sendtimelong);
		String sendtime = df.format(date);
		return sendtime;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getYMDDateLine(long sendtimelong) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		Date date = new Date(sendtimelong);
		String sendtime = df.format(date);
		return sendtime;
	}
	
	/**
	 * Formats hours, minutes and seconds with the time labels written between the fields.
	 */
	public static String getHMSDate(long sendtimelong) {
		SimpleDateFormat df = new SimpleDateFormat("HH时mm分ss秒");//设置日期格式
		Date date = new Date(sendtimelong);
		String sendtime = df.format(date);
		return sendtime;
	}
	@SuppressLint("SimpleDateFormat")
	public static String getFormatDate(long sendtimelong) {
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日");//设置日期格式
		Date date = new Date(sendtimelong);
		String sendtime = df.format(date);
		return sendtime;
	}
	public static String getYearFormatDate(long sendtimelong) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");//设置日期格式
		Date date = new Date(sendtimelong);
		String sendtime = df.format(date);
		return sendtime;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getDateLine(long sendtimelong) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
		Date date = new Date(sendtimelong);
		String sendtime = df.format(date);
		return sendtime;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDate() {

		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");//设置日期格式
		return df.format(new Date()); // new Date()为获取当前系统时间

	}
	
	public static String getDateForMateYear(String str) {
		String date_s = "";
		try {
			Long date_l = Long.valueOf(str);
			Date date_d = new Date(date_l);

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The first four characters are the year. It is compared with the current year to
			// choose the short MM-dd HH:mm form or the full form.
			date_s = sf.format(date_d).substring(0, 4);

			Calendar curDate = Calendar.getInstance();
			if (date_s.trim().equals(String.valueOf(curDate.get(Calendar.YEAR)))) {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
				date_s = df.format(date_d);
			} else {
				date_s = sf.format(date_d);
			}

		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		return date_s;
	}
	
	/** 
     * 判断毫秒时间戳是否在当前年 
     */ 
	public static Boolean isCurrentYear(String str) {
		boolean isCurrentYear = false;
		try {
			// Expects a millisecond timestamp as text. Non-numeric input returns false.
			Long date_l = Long.valueOf(str);
			Date date_d = new Date(date_l);

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date_s = sf.format(date_d).substring(0, 4);

			Calendar curDate = Calendar.getInstance();
			if (date_s.trim().equals(String.valueOf(curDate.get(Calendar.YEAR)))) {
				isCurrentYear = true;
			} else {
				isCurrentYear = false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return isCurrentYear;
	}
	

	public static String getDateYear(String str) {
		String date_s = "";
		try {
			Long date_l = Long.valueOf(str);
			Date date_d = new Date(date_l);

			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Returns the four-digit year, or an empty string when the text is not a number.
			date_s = sf.format(date_d).substring(0, 4);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}

		return date_s;
	}
	
	/**
	 * 生成随机UUID
	 */
	public static String getUUID(){
		// Uses the random-based (version 4) UUID in its 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}
			
}
