package com.selbenix.Hospital.Register.ArmedForceTYSD.Remind;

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
        // With a "tigger time" extra, the screen shows only if the alarm arrives within 100 ms of
        // it. For example, scheduled 5000 and received 5150 is dropped. getTimeInMillis is epoch
        // time, so the zone does not change the difference.
        if(intent.hasExtra("tigger time"))
        {
        	long timeTigger = intent.getExtras().getLong("tigger time");
        	Calendar c =  Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        	Log.e("aa",String.format("%d - %d = %d",timeTigger, c.getTimeInMillis(), Math.abs(c.getTimeInMillis()-timeTigger)));
        	// only show when the alarm fires close to its scheduled time
        	if(Math.abs(c.getTimeInMillis()-timeTigger)<100)
        	{
        		Log.e("aa","show");
        		context.startActivity(myIntent);
        	}
        }
        else
        	context.startActivity(myIntent);
	}
}
