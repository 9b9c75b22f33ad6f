/*
 * Lets the user choose a start and an end date for a points query, then opens
 * PersonalIntegralActivity with that range. initData reads the user id, a MainReturn and the
 * bounds from the launching intent and fills both date labels. Tapping a date row opens a popup of
 * year, month and day wheels, and each wheel change rewrites the matching label. The query button
 * reads both labels back as text and, only in custom mode, checks them against minTime and maxTime
 * with compareTime before passing them on in a Bundle. The week and month tabs set selectType and
 * press the button in code.
 */
package com.torvifen.home.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.managerclient.R;
import com.torvifen.model.MainReturn;
import com.torvifen.utils.CSTDateUtil;
import com.torvifen.widget.wheel.OnWheelChangedListener;
import com.torvifen.widget.wheel.OnWheelClickedListener;
import com.torvifen.widget.wheel.OnWheelScrollListener;
import com.torvifen.widget.wheel.WheelView;
import com.torvifen.widget.wheel.adapters.ArrayWheelAdapter;
import com.torvifen.widget.wheel.adapters.DayNumericWheelAdapter;
import com.torvifen.widget.wheel.adapters.NumericWheelAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The text of startdateTV and enddateTV is the only place the chosen dates live; the wheels, the
 * tabs and initData all write it, and the query button reads it back.
 */
public class SearchIntegralActivity extends Activity implements View.OnClickListener {

	/**
	 * Both bounds are set once in initData. compareTime parses them with the pattern yyyy-MM-dd,
	 * so they must be in that form.
	 */
	private String minTime;
	private String maxTime;
	/**
	 * Comes from the launching intent and is forwarded unchanged to the next screen. Its start
	 * date, read as seconds, drives the first start label and minTime.
	 */
	private MainReturn returnResult;
	private String userid;
	private Button creatCodeButton;
	private ImageButton gobackButton;
	private View startView;
	private View endView;
	private TextView startdateTV;
	private TextView enddateTV;
	private ProgressBar progressBar;
	private PopupWindow mstartPopupWindow;
	private PopupWindow mendPopupWindow;
	/**
	 * The three wheel fields are reassigned each time either popup is built, so they always point
	 * at the wheels of the popup opened last. The change listeners read these fields, not locals.
	 */
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * The last date formatted by updateDays or updateEndDays, shared by both popups.
	 */
	private String ymd;
	private String searchStartDate,searchEndDate;
	
	/**
	 * Set just before moving forward to the next screen; onPause reads it to pick the transition
	 * and then clears it.
	 */
	private boolean gotoNext;
	
	private int selectType=0;//为0表示自自定义，为1表示一周内，2表示一月内，3表示所有

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchintegral);
		initview();
        initData();
	}
	public void initview() {
		gobackButton = (ImageButton)findViewById(com.baidu.navisdk.R.style.ListView_defListItem);
		gobackButton.setOnClickListener(this);
		
		startView = findViewById(R.id.start_ll);
		startView.setOnClickListener(this);
		endView=findViewById(R.id.end_ll);
		endView.setOnClickListener(this);
		startdateTV=(TextView)findViewById(R.id.startdatetv);
		enddateTV=(TextView)findViewById(R.id.enddatetv);
		
		creatCodeButton=(Button)findViewById(R.id.creatcodebutton);
		creatCodeButton.setOnClickListener(this);
		progressBar=(ProgressBar)findViewById(R.id.login_processbar);
		
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.main_tab_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch(checkedId)
		    	{
			    	case R.id.main_tab_month:
			    		// getStartdate is in seconds and is multiplied by 1000 to get
			    		// milliseconds. The start label is only replaced when that instant is not
			    		// earlier than CSTDateUtil.getMillis().
			    		if((Long.valueOf(returnResult.getStartdate())*1000)>=CSTDateUtil.getMillis()){
			    		startdateTV.setText(CSTDateUtil.getYMDDateLine(Long.valueOf(returnResult.getStartdate())*1000));
			    		}
			    		// Month mode skips the date checks in onClick. performClick runs onClick
			    		// at once, with whatever the labels hold now.
			    		selectType=2;
			    		creatCodeButton.performClick();
			    		break;
			    	case R.id.main_tab_week:
			    		if((Long.valueOf(returnResult.getStartdate())*1000)>=CSTDateUtil.getMillis()){
			    		startdateTV.setText(CSTDateUtil.getYMDDateLine(Long.valueOf(returnResult.getStartdate())*1000));
			    		}
			    		// Week mode, likewise unchecked.
			    		selectType=1;
			    		creatCodeButton.performClick();
			    		break;
			    	// Sets both labels to the date of CSTDateUtil.getMillis(), leaves selectType
			    	// as it was, and does not press the query button.
			    	case R.id.main_tab_all:
			    		startdateTV.setText(CSTDateUtil.getYMDDateLine(CSTDateUtil.getMillis()));
			    		enddateTV.setText(CSTDateUtil.getYMDDateLine(CSTDateUtil.getMillis()));
			    		break;
		    	}
			}
			
		});
	}
	
	public void initData(){
		// getExtras returns null when the intent has no extras, and then this line throws. The
		// launching screen must supply uid, returnResult, searchStartDate and searchEndDate.
		userid=this.getIntent().getExtras().getString("uid");
		returnResult = (MainReturn)this.getIntent().getExtras().getSerializable("returnResult");
		searchStartDate=this.getIntent().getExtras().getString("searchStartDate");
		searchEndDate=this.getIntent().getExtras().getString("searchEndDate");
		// The first start label is one day after the returned start instant. 3600*1000*24 is
		// 86,400,000 ms, which fits in an int before being added to the long. Example: a start of
		// 1,000,000 s gives 1,000,000,000 + 86,400,000 = 1,086,400,000 ms.
		startdateTV.setText(CSTDateUtil.getYMDDateLine(Long.valueOf(returnResult.getStartdate())*1000+3600*1000*24));
		Calendar cal = Calendar.getInstance();
		// The first end label is yesterday's local date.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		enddateTV.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
		
		// minTime and maxTime are the bounds for custom ranges: the returned start date, and the
		// date of CSTDateUtil.getMillis().
		minTime=CSTDateUtil.getYMDDateLine((Long.valueOf(returnResult.getStartdate())*1000));
		new SimpleDateFormat("yyyy-MM-dd");
		// Upper bound for custom ranges. Because compareTime treats an equal date as a failure, a
		// custom end equal to this date is rejected.
		maxTime=CSTDateUtil.getYMDDateLine(CSTDateUtil.getMillis());
	}

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);

        // A forward move gets the slide-left pair; any other pause, such as going back, gets the
        // slide-right pair.
        if(gotoNext) {
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        // Cleared so that a later pause, for example moving to the background, does not reuse the
        // forward animation.
        gotoNext = false;
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same constant that initview passes to findViewById for the back button.
		case com.baidu.navisdk.R.style.ListView_defListItem:
			goBack();
			
			break;
			
		case R.id.creatcodebutton:
			// The popups append a trailing space to the labels. SimpleDateFormat.parse(String)
			// stops reading once the pattern is matched, so "2015-05-10 " still parses as
			// 2015-05-10.
			String sTimeString=startdateTV.getText().toString();
			String eTimeString=enddateTV.getText().toString();
			Log.e("", "minTime "+minTime+" maxTime "+maxTime+" sTimeString "+sTimeString+" eTimeString "+eTimeString);
			
			// compareTime(a, b) is true when a is on or after b. A custom start is refused when it
			// is on or before minTime, or on or after maxTime; it must lie strictly between them.
			// Example: with minTime 2015-05-01 and maxTime 2015-06-01, the start 2015-05-01 is
			// refused and 2015-05-02 passes.
			if(selectType==0&&(compareTime(minTime, sTimeString)||compareTime(sTimeString, maxTime))){
				Toast.makeText(getApplicationContext(), "起始日期选择不对", Toast.LENGTH_SHORT).show();
			}else if(selectType==0&&(selectType==0&&compareTime(minTime, eTimeString)||compareTime(eTimeString, maxTime))){
				Toast.makeText(getApplicationContext(), "结束日期选择不对", Toast.LENGTH_SHORT).show();
			}else{
			// Set before startActivity so that the onPause this triggers picks the forward
			// animation.
			gotoNext = true;

			Intent intent = new Intent(SearchIntegralActivity.this,PersonalIntegralActivity.class);
			Bundle b  = new Bundle();
			b.putSerializable("returnResult", returnResult);
			b.putString("id", userid);
			// The next screen receives the mode, and both label texts still carry any trailing
			// space.
			b.putInt("stype", selectType);
			b.putString("searchStartDate", sTimeString);
			b.putString("searchEndDate", eTimeString);
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_slide_out_left, R.anim.push_left_out);
			// Finishing removes this screen from the back stack, so going back from the results
			// screen does not return here.
			finish();
			}
			break;
		case R.id.start_ll:
			// Only one popup is kept on screen, because both popups share the year, month and day
			// fields and ymd.
			if(mendPopupWindow!=null){
			mendPopupWindow.dismiss();
			}
			initStartPopupWindow(SearchIntegralActivity.this,v);
			break;
		case R.id.end_ll:
			if(mstartPopupWindow!=null){
				mstartPopupWindow.dismiss();
				}
			// Opens a fresh end popup each time.
			initEndPopupWindow(SearchIntegralActivity.this,v);
			break;
			default:
			break;
		}

	}
	
	//比较时间
	public boolean compareTime(String s1, String s2) {
		// Returns true when s1's date is the same as or later than s2's. Both strings are parsed
		// to local midnight, so equal days compare as 0 and return true.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(s1));
			c2.setTime(df.parse(s2));
        } catch (ParseException e) {
               // On a parse failure the message is printed and execution goes on. That calendar
               // keeps the instant Calendar.getInstance() gave it, so the comparison uses the
               // current time for that side.
               System.err.println("格式不正确");
        }
       // Calendar.compareTo compares the millisecond instants.
       int result = c1.compareTo(c2);
       if (result >= 0) {
            return true;
        } else {
            return false;
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed here, and goBack passes it to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		onBackPressed();
	}
	
	//弹出选择框
	private void initStartPopupWindow(Context context,View x) {
		// Each call inflates a new layout and builds a new popup; the earlier start popup is not
		// reused.
		View view = LayoutInflater.from(context).inflate(R.layout.searchintegral_popwindow, null);
		mstartPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// ColorDrawable(0) is fully transparent, so the popup shows only its layout.
		ColorDrawable dw = new ColorDrawable(0);
		mstartPopupWindow.setBackgroundDrawable(dw);
		mstartPopupWindow.setOutsideTouchable(true);
		mstartPopupWindow.setAnimationStyle(R.style.app_pop);
		mstartPopupWindow.update();
		mstartPopupWindow.setTouchable(true);
		mstartPopupWindow.setFocusable(true);
		mstartPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (!mstartPopupWindow.isShowing()) {
			mstartPopupWindow.showAtLocation(x, Gravity.BOTTOM, 0, 0);
			mstartPopupWindow.setFocusable(false);
		}
		view.setFocusable(true);
		// A tap on the popup's root view, outside the wheels, closes it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mstartPopupWindow.dismiss();
			}
		});
		Calendar calendar = Calendar.getInstance();
		
		// year
		year= (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		// Any change on any of the three wheels recomputes the day range and rewrites the start
		// label through updateDays.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		int curYear = calendar.get(Calendar.YEAR);
		// The year wheel holds six items, curYear-5 to curYear, so index 5 is the current year.
		// updateDays maps an index back with year - 5 + index; in 2015, index 0 is 2010 and index
		// 5 is 2015.
		year.setViewAdapter(new DateNumericAdapter(this, curYear - 5, curYear, 0));
		year.setCurrentItem(5);
		year.addChangingListener(listener);

		// month		
		int curMonth = calendar.get(Calendar.MONTH);                   
		String months[] = new String[] {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
		        "9月", "10月", "11月", "12月"};                               
		// Month indexes 0 to 11 match Calendar.MONTH directly, and the current month is the
		// highlighted item.
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));    
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		// day
		int curDay = calendar.get(Calendar.DAY_OF_MONTH)-1;
		day.addChangingListener(listener);
		// updateDays runs first so that the day wheel has an adapter sized to this month before
		// curDay is selected.
		updateDays(year, month, day);
		day.setCurrentItem(curDay);
		
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal=Calendar.getInstance();
		// Whatever the wheel calls above wrote, the label ends up as today's date plus a trailing
		// space.
		startdateTV.setText(shortSdf.format(calendar.getTime())+" ");
		// Writes ymd into the label only while no scroll is running, as tracked by timeScrolled.
		OnWheelChangedListener listener2 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					startdateTV.setText(ymd + " ");
					timeChanged = false;
				}
			}
		};

		OnWheelClickedListener click2 = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };

		// Raises timeScrolled while a wheel scrolls and lowers it when the scroll ends.
		OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
			}
		};
		
		SimpleDateFormat shortSdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Formatted with hours and minutes, so currentTime is always 16 characters long.
		String currentTime=shortSdfs.format(Calendar.getInstance().getTime());
		String setTime=startdateTV.getText().toString();
		
		int setYear;
		int setMonth;
		int setDay;
		
		// The label was just set to a date plus one space, which is 11 characters, so the else
		// branch runs here. Both branches read the same fixed offsets.
		if((setTime).length()==16){//2015-05-10 23:12
			
			setYear=Integer.valueOf(setTime.substring(0, 4));
			// Two-digit months are read whole, and the others from their single digit. Example:
			// "2015-05-10 " gives year 2015, month 5 from "5", and day 10 from "10".
			if(setTime.substring(5,7).equals("10")||setTime.substring(5,7).equals("11")||setTime.substring(5,7).equals("12")){
				setMonth=Integer.valueOf(setTime.substring(5,7));
			}else{
				setMonth=Integer.valueOf(setTime.substring(6,7));
			}
			if(setTime.substring(8,10).equals("01")||setTime.substring(8,10).equals("02")||setTime.substring(8,10).equals("03")||setTime.substring(8,10).equals("04")||setTime.substring(8,10).equals("05")||setTime.substring(8,10).equals("06")||setTime.substring(8,10).equals("07")||setTime.substring(8,10).equals("08")||setTime.substring(8,10).equals("09")){
				setDay=Integer.valueOf(setTime.substring(9,10));
			}else{
				setDay=Integer.valueOf(setTime.substring(8,10));
			}
			
		}else{

			setYear=Integer.valueOf(setTime.substring(0, 4));
			if(setTime.substring(5,7).equals("10")||setTime.substring(5,7).equals("11")||setTime.substring(5,7).equals("12")){
				setMonth=Integer.valueOf(setTime.substring(5,7));
			}else{
				setMonth=Integer.valueOf(setTime.substring(6,7));
			}
			if(setTime.substring(8,10).equals("01")||setTime.substring(8,10).equals("02")||setTime.substring(8,10).equals("03")||setTime.substring(8,10).equals("04")||setTime.substring(8,10).equals("05")||setTime.substring(8,10).equals("06")||setTime.substring(8,10).equals("07")||setTime.substring(8,10).equals("08")||setTime.substring(8,10).equals("09")){
				setDay=Integer.valueOf(setTime.substring(9,10));
			}else{
				setDay=Integer.valueOf(setTime.substring(8,10));
			}
		}

		int currentYear=Integer.valueOf(currentTime.substring(0, 4));
		int currentMonth;
		if(currentTime.substring(5,7).equals("10")||currentTime.substring(5,7).equals("11")||currentTime.substring(5,7).equals("12")){
			currentMonth=Integer.valueOf(currentTime.substring(5,7));
		}else{
			currentMonth=Integer.valueOf(currentTime.substring(6,7));
		}
		
		int currentDay;
		if(currentTime.substring(8,10).equals("01")||currentTime.substring(8,10).equals("02")||currentTime.substring(8,10).equals("03")||currentTime.substring(8,10).equals("04")||currentTime.substring(8,10).equals("05")||currentTime.substring(8,10).equals("06")||currentTime.substring(8,10).equals("07")||currentTime.substring(8,10).equals("08")||currentTime.substring(8,10).equals("09")){
			currentDay=Integer.valueOf(currentTime.substring(9,10));
		}else{
			currentDay=Integer.valueOf(currentTime.substring(8,10));
		}
		
		// Shows a toast asking for a date after the current time when the label's date is before
		// today. An earlier year reaches the toast at the outer else, an earlier month in the same
		// year the middle one, and an earlier day in the same month the inner one. Since the label
		// was just set to today, all three parts match and no toast appears.
		if(setYear<=currentYear){
			if(setYear==currentYear){
				if(setMonth<=currentMonth){
					if(setMonth==currentMonth){
						if(setDay<=currentDay){
							if(setDay!=currentDay){
								Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();}
		}
			
	}
	
	
	//弹出选择框
		private void initEndPopupWindow(Context context,View x) {
			// Built the same way as the start popup, but wheel changes go through updateEndDays
			// and rewrite the end label.
			View view = LayoutInflater.from(context).inflate(R.layout.searchintegral_popwindow, null);
			mendPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ColorDrawable dw = new ColorDrawable(0);
			mendPopupWindow.setBackgroundDrawable(dw);
			mendPopupWindow.setOutsideTouchable(true);
			mendPopupWindow.setAnimationStyle(R.style.app_pop);
			mendPopupWindow.update();
			mendPopupWindow.setTouchable(true);
			mendPopupWindow.setFocusable(true);
			mendPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (!mendPopupWindow.isShowing()) {
				mendPopupWindow.showAtLocation(x, Gravity.BOTTOM, 0, 0);
				mendPopupWindow.setFocusable(false);
			}
			view.setFocusable(true);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mendPopupWindow.dismiss();
				}
			});
			Calendar calendar = Calendar.getInstance();

			// year
			year= (WheelView) view.findViewById(R.id.year);
			month = (WheelView) view.findViewById(R.id.month);
			day = (WheelView) view.findViewById(R.id.day);
			// Any wheel change recomputes the day range and rewrites enddateTV.
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateEndDays(year, month, day);
				}
			};

			int curYear = calendar.get(Calendar.YEAR);
			// Same six-year range, with index 5 as the current year.
			year.setViewAdapter(new DateNumericAdapter(this, curYear - 5, curYear, 0));
			year.setCurrentItem(5);
			year.addChangingListener(listener);

			// month		
			int curMonth = calendar.get(Calendar.MONTH);                   
			String months[] = new String[] {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
			        "9月", "10月", "11月", "12月"};                               
			month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));    
			month.setCurrentItem(curMonth);
			month.addChangingListener(listener);

			// day
			int curDay = calendar.get(Calendar.DAY_OF_MONTH)-1;
			day.addChangingListener(listener);
			// Sizes the day wheel for this month before curDay is selected.
			updateEndDays(year, month, day);
			day.setCurrentItem(curDay);
			
			SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal=Calendar.getInstance();
			// The end label ends up as today's date plus a trailing space, whatever the wheel
			// calls wrote.
			enddateTV.setText(shortSdf.format(calendar.getTime())+" ");
			// Writes ymd into the end label only while no scroll is running.
			OnWheelChangedListener listener2 = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!timeScrolled) {
						timeChanged = true;
						enddateTV.setText(ymd + " ");
						timeChanged = false;
					}
				}
			};

			OnWheelClickedListener click2 = new OnWheelClickedListener() {
	            public void onItemClicked(WheelView wheel, int itemIndex) {
	                                wheel.setCurrentItem(itemIndex, true);
	                        }
	        };

			// Raises timeScrolled while a wheel scrolls and lowers it when the scroll ends.
			OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					timeScrolled = true;
				}
				public void onScrollingFinished(WheelView wheel) {
					timeScrolled = false;
					timeChanged = true;
				}
			};

			SimpleDateFormat shortSdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String currentTime=shortSdfs.format(Calendar.getInstance().getTime());
			// Eleven characters here, so the else branch runs, with the same offsets as in the
			// start popup.
			String setTime=enddateTV.getText().toString();
			
			int setYear;
			int setMonth;
			int setDay;
			
			if((setTime).length()==16){//2015-05-10 23:12
				
				setYear=Integer.valueOf(setTime.substring(0, 4));
				if(setTime.substring(5,7).equals("10")||setTime.substring(5,7).equals("11")||setTime.substring(5,7).equals("12")){
					setMonth=Integer.valueOf(setTime.substring(5,7));
				}else{
					setMonth=Integer.valueOf(setTime.substring(6,7));
				}
				if(setTime.substring(8,10).equals("01")||setTime.substring(8,10).equals("02")||setTime.substring(8,10).equals("03")||setTime.substring(8,10).equals("04")||setTime.substring(8,10).equals("05")||setTime.substring(8,10).equals("06")||setTime.substring(8,10).equals("07")||setTime.substring(8,10).equals("08")||setTime.substring(8,10).equals("09")){
					setDay=Integer.valueOf(setTime.substring(9,10));
				}else{
					setDay=Integer.valueOf(setTime.substring(8,10));
				}
				
			}else{

				setYear=Integer.valueOf(setTime.substring(0, 4));
				if(setTime.substring(5,7).equals("10")||setTime.substring(5,7).equals("11")||setTime.substring(5,7).equals("12")){
					setMonth=Integer.valueOf(setTime.substring(5,7));
				}else{
					setMonth=Integer.valueOf(setTime.substring(6,7));
				}
				if(setTime.substring(8,10).equals("01")||setTime.substring(8,10).equals("02")||setTime.substring(8,10).equals("03")||setTime.substring(8,10).equals("04")||setTime.substring(8,10).equals("05")||setTime.substring(8,10).equals("06")||setTime.substring(8,10).equals("07")||setTime.substring(8,10).equals("08")||setTime.substring(8,10).equals("09")){
					setDay=Integer.valueOf(setTime.substring(9,10));
				}else{
					setDay=Integer.valueOf(setTime.substring(8,10));
				}
			}

			int currentYear=Integer.valueOf(currentTime.substring(0, 4));
			int currentMonth;
			if(currentTime.substring(5,7).equals("10")||currentTime.substring(5,7).equals("11")||currentTime.substring(5,7).equals("12")){
				currentMonth=Integer.valueOf(currentTime.substring(5,7));
			}else{
				currentMonth=Integer.valueOf(currentTime.substring(6,7));
			}
			
			int currentDay;
			if(currentTime.substring(8,10).equals("01")||currentTime.substring(8,10).equals("02")||currentTime.substring(8,10).equals("03")||currentTime.substring(8,10).equals("04")||currentTime.substring(8,10).equals("05")||currentTime.substring(8,10).equals("06")||currentTime.substring(8,10).equals("07")||currentTime.substring(8,10).equals("08")||currentTime.substring(8,10).equals("09")){
				currentDay=Integer.valueOf(currentTime.substring(9,10));
			}else{
				currentDay=Integer.valueOf(currentTime.substring(8,10));
			}
			
			// The same earlier-than-today check as in the start popup, applied to the end label.
			if(setYear<=currentYear){
				if(setYear==currentYear){
					if(setMonth<=currentMonth){
						if(setMonth==currentMonth){
							if(setDay<=currentDay){
								if(setDay!=currentDay){
									Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), "请选择当前时间之后", Toast.LENGTH_SHORT).show();}
			}
		}
	
	
	/**
	 * Year adapter that highlights one index. getItem records the index just before delegating,
	 * and configureTextView compares it with currentValue. The highlight therefore depends on
	 * configureTextView running inside super.getItem.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
	    // Index of current item
	    int currentItem;
	    // Index of item to be highlighted
	    int currentValue;

	    /**
	     * Constructor
	     */
	    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
	        super(context, minValue, maxValue);
	        // The index to highlight. Passing 0 marks the first year, curYear - 5.
	        this.currentValue = current;
	        setTextSize(16);
	    }

	    @Override
	    protected void configureTextView(TextView view) {
	        super.configureTextView(view);
	        if (currentItem == currentValue) {
	            // Colors only the highlighted index; the other items keep the base styling.
	            view.setTextColor(0xFF0000F0);
	        }
	        view.setTypeface(Typeface.SANS_SERIF);
	    }

	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
	        currentItem = index;
	        return super.getItem(index, cachedView, parent);
	    }
	}
	
	/**
	 * Shared by the wheel listeners of both popups.
	 */
	private boolean timeChanged = false;

	/**
	 * True while a wheel scroll is running; the listener2 handlers skip label writes while it is
	 * set.
	 */
	private boolean timeScrolled = false;


	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// Turns the year index back into a year, using the same curYear - 5 origin as the adapter.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 5 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// The day is set to 1 before any field is computed, so a high day cannot roll into the
		// next month. Example: on the 31st, moving the month wheel to February would give February
		// 31, which is in March; with day 1, getActualMaximum reports 28 or 29.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the previous day choice to the new month. Example: day index 30 (the 31st) in
		// February 2015, where maxDays is 28, becomes the 28th.
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDays, day.getCurrentItem() + 1));
		// The day wheel gets a new adapter for 1 to maxDays, with the highlight on the clamped
		// day's index.
		day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		// Selects the clamped day with animation.
		day.setCurrentItem(curDay - 1, true);

		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
        // ymd and the start label both take the resulting date, and the label gets a trailing
        // space that compareTime's parse tolerates.
        ymd = shortSdf.format(calendar.getTime());
		startdateTV.setText(shortSdf.format(calendar.getTime())+" ");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.format(calendar.getTime());
	}
	
	//停止日期
	void updateEndDays(WheelView year, WheelView month, WheelView day) {
		// The same calculation as updateDays, for the end date.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 5 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clamps the end day to the new month's length, as in updateDays.
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDays, day.getCurrentItem() + 1));
		day.setViewAdapter(new DayNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
        ymd = shortSdf.format(calendar.getTime());
		// Writes the resulting date to the end label instead of the start label.
		enddateTV.setText(shortSdf.format(calendar.getTime())+" ");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.format(calendar.getTime());
	}
	
		/**
		 * Adapter for string based wheel. Highlights the current value.
		 */
		private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		    // Index of current item
		    int currentItem;
		    // Index of item to be highlighted
		    int currentValue;

		    /**
		     * Constructor
		     */
		    public DateArrayAdapter(Context context, String[] items, int current) {
		        // Month adapter. current is the index to highlight, the current month.
		        super(context, items);
		        this.currentValue = current;
		        setTextSize(16);
		    }

		    @Override
		    protected void configureTextView(TextView view) {
		        super.configureTextView(view);
		        if (currentItem == currentValue) {
		            // Colors only the item whose index matches currentValue, set by the last
		            // getItem call.
		            view.setTextColor(0xFF0000F0);
		        }
		        view.setTypeface(Typeface.SANS_SERIF);
		    }

		    @Override
		    public View getItem(int index, View cachedView, ViewGroup parent) {
		        currentItem = index;
		        return super.getItem(index, cachedView, parent);
		    }
		}

		/**
		 * Day adapter built by updateDays and updateEndDays for 1 to maxDays. Its highlight index
		 * is the clamped day minus one.
		 */
		private class DayNumericAdapter extends DayNumericWheelAdapter {
		    // Index of current item
		    int currentItem;
		    // Index of item to be highlighted
		    int currentValue;

		    /**
		     * Constructor
		     */
		    public DayNumericAdapter(Context context, int minValue, int maxValue, int current) {
		        super(context, minValue, maxValue);
		        // Zero-based, so the 28th is highlighted as index 27.
		        this.currentValue = current;
		        setTextSize(16);
		    }

		    @Override
		    protected void configureTextView(TextView view) {
		        super.configureTextView(view);
		        if (currentItem == currentValue) {
		            view.setTextColor(0xFF0000F0);
		        }
		        view.setTypeface(Typeface.SANS_SERIF);
		    }

		    @Override
		    public View getItem(int index, View cachedView, ViewGroup parent) {
		        // Records the index so that configureTextView can compare it with currentValue.
		        currentItem = index;
		        return super.getItem(index, cachedView, parent);
		    }
		}
		
}
