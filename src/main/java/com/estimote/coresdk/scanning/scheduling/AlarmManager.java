/*
 * Arms or cancels a delayed alarm that schedulers use to time scan cycles.
 */
package com.estimote.coresdk.scanning.scheduling;

public interface AlarmManager {
	void setAlarm(long delayMillis);

	void cancelAlarm();
}
