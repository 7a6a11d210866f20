package com.selbenix.Hospital.Register.ArmedForceTYSD.Remind;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Forwards the content and id to RemindNotification. A receiver has no task, so NEW_TASK is
 * required to start the activity.
 */
public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, RemindNotification.class);
        myIntent.putExtra("notification content", intent.getExtras().getString("notification content"));
        myIntent.putExtra("notification id", intent.getExtras().getString("notification id"));
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With a "tigger time" extra, the screen shows unless the alarm arrives more than half a
        // day after it. AlarmManager.set is inexact, so an alarm may arrive some time after it.
        // getTimeInMillis is epoch time, so the zone does not change the difference.
        if(intent.hasExtra("tigger time"))
        {
        	long timeTigger = intent.getExtras().getLong("tigger time");
        	Calendar c =  Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        	Log.e("aa",String.format("%d - %d = %d",timeTigger, c.getTimeInMillis(), Math.abs(c.getTimeInMillis()-timeTigger)));
        	// only show when the alarm fires within half a day of its scheduled time
        	if(c.getTimeInMillis()-timeTigger<AlarmManager.INTERVAL_HALF_DAY)
        	{
        		Log.e("aa","show");
        		context.startActivity(myIntent);
        	}
        }
        else
        	context.startActivity(myIntent);
	}
}
