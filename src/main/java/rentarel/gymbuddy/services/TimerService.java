/*
 * Runs a rest countdown as a started service. onStartCommand reads the seconds and the exercise
 * name from the intent, and startCountdownTimer then builds a CountDownTimer that ticks every half
 * second. Each tick recomputes secondsRemaining, fires the vibrate-or-sound alert once at zero,
 * broadcasts the remaining seconds inside the app, and posts a notification that opens the
 * exercise's add-sets screen. onFinish posts a separate finished notification and stops the
 * service. A partial wake lock is held from onCreate to onDestroy, and the static isRunning flag
 * mirrors that lifetime.
 */
package rentarel.gymbuddy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import rentarel.gymbuddy.NotificationChannelHelper;
import rentarel.gymbuddy.R;
import rentarel.gymbuddy.utilities.ExerciseTypeUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;

public class TimerService extends Service {

	/**
	 * SECONDS is the key for both the start intent and the outgoing broadcast, and EXERCISE is the
	 * key for both the start intent and the notification's activity intent.
	 */
	public static final String SECONDS	= "seconds";
	public static final String EXERCISE	= "exercise";
	public static final String UPDATE_SNACKBAR = "timer_snackbar";
	
	/**
	 * The ticking notification also serves as the foreground notification. The finished
	 * notification uses its own id, so onDestroy removes only the ticking one and the finished one
	 * stays until the next onCreate.
	 */
	private static final int TIMER_SECONDS_NOTIFICATION = 654;
	private static final int TIMER_FINISHED_NOTIFICATION = 655;
	
	int	secondsRemaining;
	CountDownTimer countDownTimer;
	NotificationManager notificationManager;
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can check whether a countdown
	 * service exists without binding to it.
	 */
	public static boolean		isRunning;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	String exercise;
	/**
	 * Set once and not cleared, so one service instance raises the alert at most once, even if a
	 * second start command restarts the countdown.
	 */
	private boolean 			sentAlert		= false;
	
    // Binder given to clients
    private final IBinder mBinder = new TimerBinder();
    
    public class TimerBinder extends Binder {
    	/**
    	 * Hands bound clients the running service instance itself.
    	 */
    	TimerService getService() {
            // Return this instance so clients can call public methods
            return TimerService.this;
        }
    }
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		isRunning = true;
		
		notificationManager = ((NotificationManager)getSystemService(NOTIFICATION_SERVICE));
		// Clears a finished notification left over from a previous run before a new countdown
		// begins.
		notificationManager.cancel(TIMER_FINISHED_NOTIFICATION);

		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"GymBuddy:WakeLock");
		// Acquired without a timeout; only the release in onDestroy frees it.
		wakeLock.acquire();
		
	}

	@Override
	public void onDestroy()
	{
		isRunning = false;
		
		notificationManager.cancel(TIMER_SECONDS_NOTIFICATION);

		wakeLock.release();
		
		// The timer is null if the service is destroyed before any start command has arrived.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try {
			// Defaults to 15 seconds when the extra is absent. If the intent is null, this line
			// throws and the catch keeps the old field values (0 and null for a fresh instance),
			// so a one-second countdown with no notifications still starts.
			secondsRemaining = intent.getIntExtra(SECONDS, 15);
			
			exercise = intent.getStringExtra(EXERCISE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		startCountdownTimer();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startCountdownTimer() {
		
		// Cancels any countdown already running, so a new start command replaces it instead of
		// running two timers at once.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		// Runs one second longer than requested, so the tick math below can still show the full
		// count. For 15 seconds the timer runs 16000 ms, and a first tick at 15998 ms becomes
		// 16998, giving 16998/1000 - 1 = 15.
		countDownTimer = new CountDownTimer((secondsRemaining*1000) + 1000, 500) {
		     public void onTick(long millisUntilFinished) {
		    	 Log.i("TimerService", millisUntilFinished + " ms remaining");
		    	 // update every half second and round up because timer needs to go for the full second
		    	 if(millisUntilFinished % 1000 != 0) {
				     // Only exact multiples of 1000 skip the bump. For example, 998 ms becomes
				     // 1998, which gives 0 seconds and triggers the alert, while exactly 1000 ms
				     // also gives 0.
				     millisUntilFinished += 1000;
		    	 }
		    	 
		    	 // display seconds
		    	 secondsRemaining = ((int)millisUntilFinished / 1000) - 1;
		    	 
		    	 Log.d("TimerService", secondsRemaining + " seconds remaining");
		    	 
		    	 // if the timer is done send the alert
		    	 if(secondsRemaining == 0 && !sentAlert) {
		    		 // Two half-second ticks can both compute 0, so the flag keeps the alert from
		    		 // firing twice.
		    		 sentAlert = true;
		    		 alert();
		    	 }
		    	 
		    	// do nothing once we are past zero
		    	 if(secondsRemaining < 0) 
		    		 return;
				
				// the timer is rounded up but that messes up the seconds remaining
			     if(millisUntilFinished - 1000 > 500) {
			    	 // not the last second, send a broadcast
			    	 sendBroadcast();
			     }
			     
			    // The broadcast above is skipped once the bumped value is 1500 or less (an
			    // original value under 500 ms, or exactly 1000), but the notification is still
			    // updated. On Android O and later, this call also keeps the service in the
			    // foreground.
			    sendNotification(getString(R.string.timer_notif_title), getString(R.string.seconds_left, secondsRemaining), TIMER_SECONDS_NOTIFICATION);
			}

		     public void onFinish() {
		    	 // Uses the finished id, so on O and later it is posted with notify rather than
		    	 // startForeground.
		    	 sendNotification(getString(R.string.timer_finished_notif_title), getString(R.string.timer_finished_notif_message), TIMER_FINISHED_NOTIFICATION);
		    	 
		    	 // Stopping the service leads to onDestroy, which removes the ticking
		    	 // notification, releases the wake lock and cancels the timer.
		    	 stopSelf();
		     }
		  };
		  
		  countDownTimer.start();
	}
	
	private void alert() {
		// Only the two exact strings compared below produce an alert; any other value produces
		// none.
		String type = PreferencesUtils.getTimerAlertType();
		
		// check which alert type was chosen
		if(type.contentEquals("Vibrate")) {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	        // Vibrates once for 3000 ms.
	        v.vibrate(3000);
		} else if(type.contentEquals("Sound")) {
			MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.ping);
			// The player is released once the ping has played.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}
	
	private void sendBroadcast() {
		
		Log.i("TimerService", "Sending broadcast " + secondsRemaining + " seconds remaining");
		
		Intent intent = new Intent();
		intent.setAction(UPDATE_SNACKBAR);
		// Restricting the broadcast to this package means only receivers inside the app get the
		// seconds update.
		intent.setPackage(getPackageName());
		
		intent.putExtra(SECONDS, secondsRemaining);
		
		sendBroadcast(intent);
	}
	
	private void sendNotification(String title, String text, int notificationId) {
		// Without an exercise name there is no screen to reopen, so no notification is posted and
		// startForeground is never called.
		if(exercise == null)
			return;
		
		// get exercise type
		String type = ExercisesDBUtils.getExerciseType(exercise);
		
		// get the activity we should resume
		Intent intent = new Intent();
		// The activity class name is the package name followed directly by the string resource
		// chosen for the exercise type.
		intent.setClassName("rentarel.gymbuddy", "rentarel.gymbuddy" + ExerciseTypeUtils.getAddSetsClassString(this, type));
		intent.putExtra(EXERCISE, exercise);
		// SINGLE_TOP reuses the add-sets activity when it is already on top instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras on every tick.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		
		// set notification parameters
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.alarm_white_24dp)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channelEvent = NotificationChannelHelper.getNotificationChannel("00001");
			channelEvent.enableVibration(true);
			channelEvent.setVibrationPattern(new long[]{0});
			// The builder's channel id must match the channel registered below, or the
			// notification has no channel on O and later.
			mBuilder.setChannelId("00001");
			Notification n = mBuilder.build();
			notificationManager.createNotificationChannel(channelEvent);

			// The ticking notification goes through startForeground, so the first tick promotes
			// the service and later ticks update the same notification. Android 14 and later
			// require an explicit foreground service type.
			if(notificationId == TIMER_SECONDS_NOTIFICATION) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					startForeground(notificationId, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
				}
				else
					startForeground(notificationId, n);
			}
			else {
				notificationManager.notify(notificationId, n);
			}
		}
		else
        	notificationManager.notify(notificationId, mBuilder.build());
	}
}
