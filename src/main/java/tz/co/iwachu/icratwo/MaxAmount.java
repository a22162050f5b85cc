/*
 * Starts a RemoteMaxAmount download on each start, using the slabel in Login.slabel. Any exception
 * is printed and ignored, and START_STICKY asks for a restart if the service is killed.
 */
package tz.co.iwachu.icratwo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads the agent's maximum amount.
 */
public class MaxAmount extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			new RemoteMaxAmount(this, Login.slabel).execute(Login.slabel);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return START_STICKY;
	}
}
