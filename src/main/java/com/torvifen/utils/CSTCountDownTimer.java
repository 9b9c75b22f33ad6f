/*
 * Shows a running countdown as hours, minutes and seconds in the given TextView on each tick, and
 * makes the view clickable again when the time runs out.
 */
package com.torvifen.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CSTCountDownTimer extends CountDownTimer {
	private TextView view; 
	public CSTCountDownTimer(long millisInFuture, long countDownInterval,TextView view) {
		super(millisInFuture, countDownInterval);
		this.view=view;
	}
	@Override
	public void onFinish() {  
		view.setClickable(true);
	}
	@Override
	public void onTick(long millisUntilFinished) {
		// The remaining milliseconds are split by whole-unit division; for example 3,725,000 ms
		// gives 1 hour, 2 minutes and 5 seconds.
		int Hour = (int) (millisUntilFinished/ 3600000);  
		int Minutes = (int) ((millisUntilFinished - (Hour*3600000)) / 60000);  
		int Seconds = (int) ((millisUntilFinished - (Hour*3600000) - (Minutes*60000)) / 1000);  
	    view.setText(Hour+"小时"+Minutes+"分"+Seconds+"秒");
	}
}
