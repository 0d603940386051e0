package com.galralia.android.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galralia.android.data.DataManager;
import com.galralia.android.model.Alarm;

import java.io.IOException;

/**
 * Recharge les réveils et reprogramme le prochain réveil dans AlarmManager.
 */
public class AlarmBootReceiver extends BroadcastReceiver
{
	/**
	 * If loading throws, scheduling still runs on the list the instance already had, which is
	 * empty for a freshly created instance.
	 */
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		this.context = context;
		//on charge l'instance
		dataManager = DataManager.initInstance(context);
		
		//on charge les réveils sauvegardés
		try {
			dataManager.loadAlarms();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		//on programme notre rdv
		dataManager.schelduleAlarms();
	}
	
	Alarm alarm;
	/** le context*/
	Context context;
	private DataManager dataManager;

}
