package com.taltetro.colorkeepr.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {
	

	public static int time = 90;
	
	private static Timer timer = null;
	
	/**
	 * Stops a countdown still running, then ticks once a second from now; each tick decrements time and sends it, and at 0 sends 0,
	 * resets time to 120 and stops.
	 */
	public static void startTimer(final Handler handler){
		stopTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time --;
				if (time == 0) {
					time = 120;
					handler.sendEmptyMessage(0);
					timer.cancel();
				}else{
					handler.sendEmptyMessage(time);
				}
			}
		}, 0, 1000);
	}
	
	public static void stopTimer(){
		if(timer != null){
			time = 120;
			timer.cancel();
			timer = null;
		}
	}
}
