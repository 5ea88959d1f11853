/*
 * Android service that, on an explicit start action, promotes itself to the foreground with an
 * ongoing notification that reopens the main activity, and on a stop action drops that
 * notification and ends itself. Intents without an action or with any other action change nothing,
 * and START_STICKY asks the system to recreate the service if it is killed.
 */
package norvolin.garrelin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	public int onStartCommand(
		Intent intent, 
		int nFlags, 
		int nStartId
	)
	{
		String sAction;
		// The action is read once inside the condition, and the null checks cover a sticky
		// restart, where the system may deliver a null intent.
		if((intent != null) && ((sAction = intent.getAction()) != null))
		{
			if(sAction.equals("norvolin.garrelin.action.startforeground"))
			{
				showNotification();
			}
			else if(sAction.equals("norvolin.garrelin.action.stopforeground"))
			{
				// Passing true also removes the notification; stopSelf then ends the service.
				stopForeground(true);
				stopSelf();
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void showNotification()
	{
		Intent oMainIntent = new Intent(this, GarreLinFreeActivity.class);
		oMainIntent.setAction("norvolin.garrelin.action.main");
		oMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, oMainIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification notification;
		// Android O and later require a channel before posting, and recreating an existing channel
		// ID keeps its current settings.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel("norvolin.garrelin", "Handy GPS Background Service", NotificationManager.IMPORTANCE_NONE);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);

			notification = new NotificationCompat.Builder(this, "norvolin.garrelin")
				.setOngoing(true)
				.setContentTitle("Handy GPS")
				.setTicker("Handy GPS")
				.setContentText("Handy GPS is currently running")
				.setSmallIcon(R.drawable.ic_notification)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent).build();
		}
		else
		{
			// Older releases have no channels, so the builder without a channel ID is used.
			notification = new NotificationCompat.Builder(this)
				.setContentTitle("Handy GPS")
				.setTicker("Handy GPS")
				.setContentText("Handy GPS is currently running")
				.setSmallIcon(R.drawable.ic_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification))
				.setContentIntent(pendingIntent)
				.setOngoing(true).build();
		}
		
		// The ID must be nonzero, and later start actions replace the same notification.
		startForeground(101, notification);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
