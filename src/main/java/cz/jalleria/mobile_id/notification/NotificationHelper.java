/*
 * Posts the app's notifications about a sent or failed identity, and registers the four
 * notification channels they use on Android 8.0 and above. Each show method first calls
 * createNotificationChannels, then reads the acoustic-signal preference from AppPrefs and picks
 * the sounding or the muted channel. Below Android 8.0, where channels do not exist, the sound and
 * for errors a high priority are set on the notification itself. All three methods post under one
 * notification ID, so each new notification replaces the one before. Tapping opens SplashActivity,
 * or MainActivity with the selected spinner position for the main-screen error.
 */
package cz.jalleria.mobile_id.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.ui.activities.MainActivity;
import cz.jalleria.mobile_id.ui.activities.SplashActivity;

public class NotificationHelper {
	
	/**
	 * Set once the four channels are registered, so later calls in the same process skip that
	 * work. It starts false again after a process restart.
	 */
	private static boolean channelsCreated = false;
	
	public static void showSuccessNotification(IdEntry selectedEntry, Context mContext) {
		
		createNotificationChannels(mContext);
		
		boolean showAcousticSignal = AppPrefs.isAcousticSignal(mContext);
		
		// The sound is addressed by raw resource ID in an android.resource URI, and is used only
		// below API 26.
		Uri successSound = Uri.parse("android.resource://" + mContext.getPackageName() +
				"/" + R.raw.id_sent_success);
		
		// The channel ID must match one registered in createNotificationChannels. On API 26 and
		// above the channel, not setSound, decides whether a sound plays.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext,
				showAcousticSignal ? "id_sent_success" : "id_sent_success_mute")
					.setSmallIcon(R.drawable.notif_icon)
					.setContentTitle(mContext.getString(R.string.id_sent_notif_title))
					.setContentText(String.format(mContext.getString(R.string.id_sent_notif_message),
							selectedEntry.getLabel()))
					.setAutoCancel(true);
		
		if (showAcousticSignal && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O))
		notificationBuilder.setSound(successSound);
		
		Intent resultIntentCurrentIdentity = new Intent(mContext, SplashActivity.class);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		// Adds the parent activities declared for SplashActivity, so Back from the opened activity
		// goes through them.
		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(resultIntentCurrentIdentity);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager notificationManager = (NotificationManager)mContext.
				getSystemService(Context.NOTIFICATION_SERVICE);
		
		// ID 1200 is shared by all three methods, so a success notification replaces a shown error
		// notification and the other way round.
		int NOTIFICATION_ID = 1200;
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		
	}
	
	/**
	 * notif_msg is a string resource ID whose text takes the entry label as its format argument.
	 */
	public static void showErrorNotificationMainActivity(IdEntry selectedEntry, int notif_msg, int spinnerItem, Context mContext) {
		
		// Build context-specific stuff
		
		createNotificationChannels(mContext);
		
		boolean showAcousticSignal = AppPrefs.isAcousticSignal(mContext);
		
		Uri errorSound = Uri.parse("android.resource://" + mContext.getPackageName() +
				"/" + R.raw.id_sent_error);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext,
				showAcousticSignal ? "id_sent_error" : "id_sent_error_mute")
				.setSmallIcon(R.drawable.notif_icon)
				.setContentTitle(mContext.getString(R.string.id_error_notif_title))
				.setContentText(String.format(mContext.getString(notif_msg),
						selectedEntry.getLabel()))
				.setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			
			// Without channels, priority takes the place of the channel's IMPORTANCE_HIGH used on
			// API 26 and above.
			notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
			
			if (showAcousticSignal)
			notificationBuilder.setSound(errorSound);
			
		}
		
		Intent resultIntentCurrentIdentity = new Intent(mContext, MainActivity.class);
		// Passes the spinner position to MainActivity under key_integer_extra.
		resultIntentCurrentIdentity.putExtra("key_integer_extra", spinnerItem);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntentCurrentIdentity);
		// Request code 0 with FLAG_UPDATE_CURRENT updates any earlier PendingIntent for
		// MainActivity, so its extra holds the latest spinner position. For example, errors for
		// positions 2 and then 5 both open MainActivity with 5.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager notificationManager = (NotificationManager)mContext.
				getSystemService(Context.NOTIFICATION_SERVICE);
		
		int NOTIFICATION_ID = 1200;
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		
	}
	
	/**
	 * Same as the main-screen error, except that a tap opens SplashActivity and no spinner
	 * position is passed.
	 */
	public static void showErrorNotificationSplash(IdEntry selectedEntry, int notif_msg, Context mContext) {
		
		// Build context-specific stuff
		
		createNotificationChannels(mContext);
		
		boolean showAcousticSignal = AppPrefs.isAcousticSignal(mContext);
		
		Uri errorSound = Uri.parse("android.resource://" + mContext.getPackageName() +
				"/" + R.raw.id_sent_error);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext,
				showAcousticSignal ? "id_sent_error" : "id_sent_error_mute")
				.setSmallIcon(R.drawable.notif_icon)
				.setContentTitle(mContext.getString(R.string.id_error_notif_title))
				.setContentText(String.format(mContext.getString(notif_msg),
						selectedEntry.getLabel()))
				.setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			
			notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
			
			if (showAcousticSignal)
			notificationBuilder.setSound(errorSound);
			
		}
		
		Intent resultIntentCurrentIdentity = new Intent(mContext, SplashActivity.class);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		stackBuilder.addParentStack(SplashActivity.class);
		stackBuilder.addNextIntent(resultIntentCurrentIdentity);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager notificationManager = (NotificationManager)mContext.
				getSystemService(Context.NOTIFICATION_SERVICE);
		
		int NOTIFICATION_ID = 1200;
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		
	}
	
	public static void createNotificationChannels(Context context) {
		
		// Channels exist only from API 26, and the static flag keeps them from being rebuilt for
		// every notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelsCreated) {
			
			Uri successSound = Uri.parse("android.resource://" + context.getPackageName() +
					"/" + R.raw.id_sent_success);
			
			Uri errorSound = Uri.parse("android.resource://" + context.getPackageName() +
					"/" + R.raw.id_sent_error);
			
			NotificationManager notificationManager = (NotificationManager) context.
					getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Notification-usage sonification attributes, passed together with the sound URI when
			// a channel gets its own sound.
			AudioAttributes mAudioAttributes = new AudioAttributes.Builder().
					setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).
					setUsage(AudioAttributes.USAGE_NOTIFICATION).
					build();
			
			// Four channels cover success and error, each with and without sound. Their IDs must
			// stay equal to the ones chosen in the show methods.
			NotificationChannel
					mChannel = new NotificationChannel("id_sent_success", "Identity sent",
					NotificationManager.IMPORTANCE_HIGH);
			
			mChannel.setDescription("TF Mobile ID success notification channel - with sound");
			mChannel.setSound(successSound, mAudioAttributes);
			
			notificationManager.createNotificationChannel(mChannel);
			
			mChannel = new NotificationChannel("id_sent_success_mute", "Identity sent - no sound",
					NotificationManager.IMPORTANCE_HIGH);
			
			mChannel.setDescription("TF Mobile ID success notification channel - without sound");
			// A null sound with null attributes makes the channel silent.
			mChannel.setSound(null, null);
			
			notificationManager.createNotificationChannel(mChannel);
			
			mChannel = new NotificationChannel("id_sent_error", "Identity not sent",
					NotificationManager.IMPORTANCE_HIGH);
			
			mChannel.setDescription("TF Mobile ID error notification channel with sound");
			mChannel.setSound(errorSound, mAudioAttributes);
			
			notificationManager.createNotificationChannel(mChannel);
			
			mChannel = new NotificationChannel("id_sent_error_mute", "Identity not sent - no sound",
					NotificationManager.IMPORTANCE_HIGH);
			
			mChannel.setDescription("TF Mobile ID error notification channel - without sound");
			mChannel.setSound(null, null);
			
			notificationManager.createNotificationChannel(mChannel);
			
			channelsCreated = true;
			
		}
		
	}
	
}
