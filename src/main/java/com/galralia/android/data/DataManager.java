package com.galralia.android.data;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galralia.android.LockScreenActivity;
import com.galralia.android.R;
import com.galralia.android.SplashScreen;
import com.galralia.android.model.Alarm;
import com.galralia.android.util.DateHelper;
import com.galralia.android.util.FileHelper;
import com.galralia.android.util.Settings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Classe de sauvegarde des données<br>
 * Permet de sauvegarder et de programmer les réveils.<br>
 * Pour libérer l'instance en mémoire, il faut appeler {@link #onDestroy()}
 */
public class DataManager {
	
	/** 
	 * L'identifiant du PendingIntent pour l'AlarmManager. <br>
	 * Il doit être utiliser partout où il y a besoin de cancel ou update l'alarm avec ce PendingIntent.<br>
	 */
	public static final int ALARM_ID = 584252268;
	
	/**
	 * L'identifiant de la notification présente dans la barre de notification.
	 */
	public static final int NOTIFICATION_ID = 556159;
	
	public static final String KEY_NEXT_ALARM_TITLE = "next-alarm-title";
	public static final String KEY_NEXT_ALARM = "key-next-alarm";
	
	/**
	 * nom du fichier pour la sauvegarde des réveils
	 */
	private static final String FILE_ALARM = "alarm.ser";
	
	/**
	 * Single shared instance: initInstance sets it and onDestroy resets it to null, so getInstance
	 * returns null before the first initInstance and after onDestroy.
	 */
	private static DataManager instance = null;
	private Context context;
	private Settings settings;
	private onDataListener onDataListener = null;
	private Alarm alarmProgrammed;
	
	private Calendar wakUp;
	
	//Les réveils
	private List<Alarm> alarms ;
	
	/**
	 * Holds the PendingIntent last created by schedule or repeatAlarm, and cancelAlarm cancels
	 * that one. It is null until either of them runs; cancelAlarm then looks up the one that
	 * schedule registers under ALARM_ID.
	 */
	PendingIntent pendingintent = null;

	/**
	 * @param context
	 */
	private DataManager(Context context) {
		this.context = context;
		this.settings = new Settings(context);
		
		//liste des réveils vide
		this.alarms = new ArrayList<Alarm>();
		
	}
	
	/**
	 * Listener prévenu quand un nouveau réveil est programmé.
	 */
	public interface onDataListener {
		/** Appelé après la programmation des réveils */
		public void onSheduleNewAlarm();
	}
	
	/**
	 * Si pas d'instance, on la crée
	 * @param context
	 * @return l'instance
	 */
	public static DataManager initInstance(Context context) {
		if (instance == null) {
			// Only the first context is kept; later calls with another context return the existing
			// instance unchanged.
			instance = new DataManager(context);
		}
		return instance;
	}
	/**
	 * @return l'instance
	 */
	public static DataManager getInstance() {
		return instance;
	}
	
	public Calendar getWakUp() {
		return wakUp;
	}
	public void setWakUp(Calendar wakUp) {
		this.wakUp = wakUp;
	}
	/**
	 * A setter un listener. Ce listener est appelé après la programmation des réveils.
	 * @param onDataListener
	 */
	public void setOnDataListener(onDataListener onDataListener) {
		this.onDataListener = onDataListener;
	}
	/**
	 * @return the alarms
	 */
	public List<Alarm> getAlarms() {
		return alarms;
	}
	
	/**
	 * @param alarms the alarms to set
	 */
	public void setAlarms(List<Alarm> alarms) {
		this.alarms = alarms;
	}
	
	/**
	 * doit être appelé lorsque l'activity est détruite
	 */
	public void onDestroy() {
		// After this, the next initInstance starts with an empty alarm list until loadAlarms runs.
		DataManager.instance = null;
	}
	
	/**
	 * Charge les réveils sauvegardés
	 * @throws ClassNotFoundException 
	 * @throws IOException 
	 */
	public void loadAlarms() throws IOException, ClassNotFoundException{
		// Replaces the whole list. If reading throws, the assignment never happens and the
		// previous list stays.
		alarms = (List<Alarm>) FileHelper.readInternalFileObject(context, FILE_ALARM);
	}
	/**
	 * Sauvegarde les réveils
	 */
	public void saveAlarms(){
		// The write runs on a new thread and reads the alarms field when it runs, not when
		// saveAlarms is called. Failures are only printed. Date setters leave the time to be computed
		// on the next read: getTime() computes it here, or the write could race the scheduling on
		// this thread and save the time the alarm was created.
		for (Alarm alarm : alarms)
			alarm.getDate().getTime();
		Thread t = new Thread(new Runnable(){
			
			@Override
			public void run() {
				try {
					FileHelper.writeInternalFile(context, FILE_ALARM, alarms);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
        });
        t.start();
	}
	
	/**
	 * Programme le prochain réveil et prévient le listener
	 */
	public void schelduleAlarms(){
		
		// The listener is told even when no alarm was found and everything was cancelled.
		schedule();
		if(onDataListener!=null)
			onDataListener.onSheduleNewAlarm();
	}
	
	
	/**
	 * Programme (enregistre l'alarm dans AlarmManager) le prochain réveil par rapport à l'heure actuelle
	 */
	public void schedule() {
		
		// Scans seven days starting today and stops after the first day that has an active alarm
		// still ahead. Within that day the earliest time wins.
		Calendar cal = Calendar.getInstance();
		int start = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so temp goes from start to start + 6.
		int temp = start, nextWeekAlarmIndice = -1;
		boolean isProgrammed = false, firstAlarm = true;
		Boolean nextWeekProgrammed = false;
		Calendar cal2;
		
		alarmProgrammed = null;

		/** aujourd'hui*/
		Calendar now = Calendar.getInstance();
		/** la semaine prochaine*/
		Calendar nextWeek = Calendar.getInstance();
		/** le prochain rendez vous trouve*/
		Calendar rdv = now; 
		
		Log.i("ALARM", "DataManager schedule alarms");
		
			//on va examiner notre semaine à partir d'aujourd'hui
			while(temp<start + 7 && !isProgrammed){
				// The currentDay line wraps temp 8 to 13 back to 1 to 6. For example, start 5
				// (Thursday) scans 5, 6, 7, 1, 2, 3, 4.
				for (int i = 0; i < alarms.size(); i++) {
					//date pour chaque jours de notre semaine
					cal2 = Calendar.getInstance();
					//si on a dépassé samedi, on revient dimanche
					int currentDay = (temp>7)?temp%7:temp;
					//si notre Alarm est à une date où l'on veut réveillé si est activé
					if(alarms.get(i).getWeek().get(currentDay) && alarms.get(i).isActive()){

						// diffJour below counts the days ahead to currentDay. Today 5 and
						// currentDay 2 give 5 - 2 = 3, then 7 - 3 = 4; today 5 and currentDay 7
						// give 2.
						cal2.set(Calendar.HOUR_OF_DAY, alarms.get(i).getDate().getHours());
						cal2.set(Calendar.MINUTE, alarms.get(i).getDate().getMinutes());
						cal2.set(Calendar.SECOND, 0);
						
						//on regarde combien de jours est écoulé entre aujourd'hui et l'alarm en cours
						int diffJour = now.get(Calendar.DAY_OF_WEEK) - currentDay;
						
						//si c'est la semaine prochaine (en incluant des jours déjà passé pour cette semaine)
						if(diffJour > 0)
							diffJour = 7 - diffJour;
						else
							diffJour = Math.abs(diffJour);
						
						//si on ne rajoute pas de jour, on est aujourd'hui
						if(diffJour == 0){
							//on compare 2 dates aujourd'hui avec notre rdv cal2
							if(!now.before(cal2)){
								
								// Today's time has already passed. It stays a fallback for the
								// same weekday next week, and nextWeek keeps the earliest such
								// time.
								nextWeekProgrammed = true;
								
								//Si notre calendar est plus tot
								if(cal2.compareTo(nextWeek) == -1){	
									nextWeek.clear();
									nextWeek = cal2;
									//l'indice pour notre Alarm
									nextWeekAlarmIndice = i;
								}
							}
						}else{
							//on rajoute les jours passé
							cal2.add(Calendar.DAY_OF_YEAR, diffJour);
						}
						
						//si le nouveau rdv est le plus tot 
						//que l'on a pour l'instant
						if(cal2.compareTo(rdv) == 1 && firstAlarm){
							// The first hit must be strictly after now. Later hits on the same day
							// replace it only when they are earlier and still after now.
							alarmProgrammed = alarms.get(i);
							isProgrammed = true;
							rdv = cal2;
							firstAlarm = false;
						}
						else if(cal2.compareTo(rdv) == -1 && cal2.after(now) && !firstAlarm){
							firstAlarm = false;
							alarmProgrammed = alarms.get(i);
							isProgrammed = true;
							rdv = cal2;
						}
						
					}
				}
				//on passe au jour suivant
				temp = temp + 1;
			}
			
			
			// Used only when the seven-day scan found nothing ahead. For example, a lone Monday
			// 7:00 alarm seen on Monday at 8:00 fires next Monday at 7:00.
			if(nextWeekProgrammed && !isProgrammed && nextWeekAlarmIndice!= -1){
				nextWeek.add(Calendar.DAY_OF_YEAR, 7);
				rdv = nextWeek;
				alarmProgrammed = alarms.get(nextWeekAlarmIndice);
			}
			
				// getTime() makes the Calendar recompute its fields after the set and add calls;
				// the returned value is discarded.
				rdv.getTime();
			// In both branches every alarm's programmed flag is cleared; only the chosen alarm is
			// set again.
			if(this.alarmProgrammed != null){
			
					//on met tout à non-actif
					for(Alarm alarm : alarms)
						alarm.setProgrammed(false);
					//on met à actif notre alarme
					this.alarmProgrammed.setProgrammed(true);
					
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					
					//on envoie un intent à LockScreenActivity
					Intent intent = new Intent(context, LockScreenActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// Request code ALARM_ID with FLAG_CANCEL_CURRENT replaces any earlier
					// PendingIntent for this intent. The cancel below removes an alarm registered
					// with a matching intent before the new one is set.
					pendingintent = PendingIntent.getActivity(context.getApplicationContext(), ALARM_ID,
						   intent, PendingIntent.FLAG_CANCEL_CURRENT);
					
					//pour être sur, on delete
					am.cancel(pendingintent );
					

					// wakUp is the same Calendar object as rdv, not a copy.
					wakUp  = rdv;
					wakUp.getTime();
					
					am.set(AlarmManager.RTC_WAKEUP,
							wakUp.getTimeInMillis(),
							pendingintent);
					
					// displayNotification reads wakUp, so it must run after wakUp is set above.
					// Otherwise only a short toast shows the date and time.
					if(settings.getNotification())
						displayNotification();
					else{
						//on récupère juste l'heure
						String mHour = DateHelper.getTime(rdv.get(Calendar.HOUR_OF_DAY), rdv.get(Calendar.MINUTE));
						// Calendar.MONTH is zero-based, so + 1 gives 1 to 12; January, 0, becomes
						// 1.
						String date = DateHelper.getDate(rdv.get(Calendar.DAY_OF_MONTH), rdv.get(Calendar.MONTH)+1 ,rdv.get(Calendar.YEAR));
						String notifTxt = context.getString(R.string.notify_title) +" "+ Alarm.getDay(context, rdv.get(Calendar.DAY_OF_WEEK)) +" "+ date+ " "+context.getString(R.string.to) +" "+ mHour;

						Toast toast = Toast.makeText(context, notifTxt, Toast.LENGTH_SHORT);
						toast.show();
					}
				
					
			}else{
					// Nothing is active, so this clears the wake-up time, cancels the last
					// PendingIntent and removes the ongoing notification.
					wakUp = null;
					//on met tout à non-actif
					for(Alarm alarm : alarms)
						alarm.setProgrammed(false);
					
					cancelAlarm();
					deleteNotification();
			}
		}

	
	/**
	 * Annule l'alarme programmée
	 */
	public void cancelAlarm() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A new instance (after a restart) has not scheduled yet, but an earlier one may have.
		if (pendingintent == null)
			pendingintent = PendingIntent.getActivity(context.getApplicationContext(), ALARM_ID,
					new Intent(context, LockScreenActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingintent );
	}
	
	public void repeatAlarm(){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		//on envoie un intent à LockScreenActivity
		Intent intent = new Intent(context, LockScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Uses request code 123456, not ALARM_ID. The field now holds this PendingIntent, so a
		// later cancelAlarm targets the repeat.
		pendingintent = PendingIntent.getActivity(context.getApplicationContext(), 123456,
				   intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// Fires settings.getRepeat() minutes from now; for example, 10 at 7:00 gives 7:10.
		// alarmProgrammed and wakUp are left unchanged.
		Calendar rdv = Calendar.getInstance();
		//on rajoute le délai de répétition en minutes
		rdv.add(Calendar.MINUTE, settings.getRepeat());
		
		am.set(AlarmManager.RTC_WAKEUP,
				rdv.getTimeInMillis(),
				pendingintent);
	}

	/**
	 * Trouve le prochain réveil à partir de l'heure actuelle, sans l'enregistrer dans AlarmManager.
	 */
	public void findAlarm() {

		// Same search as schedule, but it only sets alarmProgrammed and wakUp. There is no
		// AlarmManager call, no programmed flag and no notification or toast.
		int temp = Calendar.getInstance().get(Calendar.DAY_OF_WEEK), start = temp, nextWeekAlarmIndice = -1;
		boolean isProgrammed = false, firstAlarm = true;
		Boolean nextWeekProgrammed = false;
		Calendar cal2;
		
		alarmProgrammed = null;

		/** aujourd'hui*/
		Calendar now = Calendar.getInstance();
		/** la semaine prochaine*/
		Calendar nextWeek = Calendar.getInstance();
		/** le prochain rendez vous trouve*/
		Calendar rdv = now; 

		Log.i("ALARM", "DataManager schedule alarms");
		
			//on va examiner notre semaine à partir d'aujourd'hui
			while(temp<start + 7 && !isProgrammed){
				for (int i = 0; i < alarms.size(); i++) {
					//date pour chaque jours de notre semaine
					cal2 = Calendar.getInstance();
					//si on a dépassé samedi, on revient dimanche
					int currentDay = (temp>7)?temp%7:temp;
					//si notre Alarm est à une date où l'on veut réveillé si est activé
					if(alarms.get(i).getWeek().get(currentDay) && alarms.get(i).isActive()){
						
						cal2.set(Calendar.HOUR_OF_DAY, alarms.get(i).getDate().getHours());
						cal2.set(Calendar.MINUTE, alarms.get(i).getDate().getMinutes());
						cal2.set(Calendar.SECOND, 0);
						
						//on regarde combien de jours est écoulé entre aujourd'hui et l'alarm en cours
						int diffJour = now.get(Calendar.DAY_OF_WEEK) - currentDay;
						
						//si c'est la semaine prochaine (en incluant des jours déjà passé pour cette semaine)
						if(diffJour > 0)
							diffJour = 7 - diffJour;
						else
							diffJour = Math.abs(diffJour);
						
						//si on ne rajoute pas de jour, on est aujourd'hui
						if(diffJour == 0){
							//on compare 2 dates aujourd'hui avec notre rdv cal2
							if(!now.before(cal2)){
								//Si notre calendar est plus tot
								if(cal2.compareTo(nextWeek) == -1){	
									nextWeekProgrammed = true;
									nextWeek.clear();
									nextWeek = cal2;
									//l'indice pour notre Alarm
									nextWeekAlarmIndice = i;
								}
							}
						}else{
							//on rajoute les jours passé
							cal2.add(Calendar.DAY_OF_YEAR, diffJour);
						}
						
						//si le nouveau rdv est le plus tot 
						//que l'on a pour l'instant
						if(cal2.compareTo(rdv) == 1 && firstAlarm){
							alarmProgrammed = alarms.get(i);
							isProgrammed = true;
							rdv = cal2;
							firstAlarm = false;
						}
						else if(cal2.compareTo(rdv) == -1 && cal2.after(now) && !firstAlarm){
							firstAlarm = false;
							alarmProgrammed = alarms.get(i);
							isProgrammed = true;
							rdv = cal2;
						}
						
					}
				}
				//on passe au jour suivant
				temp = temp + 1;
			}
			
			
			if(nextWeekProgrammed && !isProgrammed && nextWeekAlarmIndice!= -1){
				nextWeek.add(Calendar.DAY_OF_YEAR, 7);
				rdv = nextWeek;
				alarmProgrammed = alarms.get(nextWeekAlarmIndice);
			}
			
			if(alarmProgrammed != null) {
				this.wakUp  = rdv;
			} else {
				this.wakUp = null;
			}
		}
		
	
	/**
	 * Affiche la notification
	 */
	public void displayNotification(){
		//on récupère juste l'heure
		String mHour = DateHelper.getTime(wakUp.get(Calendar.HOUR_OF_DAY), wakUp.get(Calendar.MINUTE));
		String date = DateHelper.getDate(wakUp.get(Calendar.DAY_OF_MONTH), wakUp.get(Calendar.MONTH)+1 ,wakUp.get(Calendar.YEAR));
		String notifTxt = Alarm.getDay(context, wakUp.get(Calendar.DAY_OF_WEEK)) +" "+ date+ " "+ context.getString(R.string.to) +" "+ mHour;

		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.notify_icon, notifTxt, System.currentTimeMillis());
	    
	    //click sur la notification 
		Intent intent = new Intent(context, SplashScreen.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and refreshes its
		// intent on each call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, context.getString(R.string.notify_title),
				   notifTxt, contentIntent);
		
		// The notification is ongoing and the user cannot clear it; it stays until NOTIFICATION_ID
		// is cancelled, as deleteNotification does.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Uses the same NOTIFICATION_ID each time, so a new call replaces the shown notification
		// instead of adding one.
		manager.notify(NOTIFICATION_ID, notification);
	}
	/**
	 * Affiche la notification
	 */
	public void displayNotification(Calendar cal){
		
		//on récupère juste l'heure
		String mHour = DateHelper.getTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		// Builds the same notification as displayNotification() from cal; wakUp is neither read
		// nor changed.
		String date = DateHelper.getDate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1 ,cal.get(Calendar.YEAR));
		String notifTxt = Alarm.getDay(context, cal.get(Calendar.DAY_OF_WEEK)) +" "+ date+ " "+ context.getString(R.string.to) +" "+ mHour;

		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.notify_icon, notifTxt, System.currentTimeMillis());
	    
	    //click sur la notification 
		Intent intent = new Intent(context, SplashScreen.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, context.getString(R.string.notify_title),
				   notifTxt, contentIntent);
		
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		manager.notify(NOTIFICATION_ID, notification);
	}
	
	/** Supprime la notification courante. */
	public void deleteNotification(){
		   NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);//récupération du Notification Manager
		    manager.cancel(NOTIFICATION_ID);
	}
	
	/**
	 * @return the alarmProgrammed
	 */
	public Alarm getAlarmProgrammed() {
		return alarmProgrammed;
	}
	
	/**
	 * @param alarmProgrammed the alarmProgrammed to set
	 */
	public void setAlarmProgrammed(Alarm alarmProgrammed) {
		this.alarmProgrammed = alarmProgrammed;
	}
}
