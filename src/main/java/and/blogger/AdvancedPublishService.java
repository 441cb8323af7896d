/*
 * Runs a publish job in the background for each start request that carries an intent. onCreate
 * caches the notification manager, the preferences and the application object. onStart hands
 * these, with the intent's extras, to a Publisher on the application's communicator thread pool.
 * Each such start also opens a Flurry session, which onDestroy ends.
 */
package and.blogger;

import and.blogger.util.Publisher;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class AdvancedPublishService extends Service {

	private BloggerDroidApplication app;
	protected String text;
	protected String title;
	protected String labels;
	protected String mediaStr;
	private SharedPreferences prefs;
	private NotificationManager nm;
	private Bundle bundle;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null refuses binding, so the service is only driven through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		this.prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		this.app = (BloggerDroidApplication)getApplication();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		try {
			super.onStart(intent, startId);				                
			// Android can restart a killed service with a null intent; in that case no job is
			// queued.
			if(intent != null) {
				FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
				bundle = intent.getExtras();
				this.app.getCommunicatorThreadPool().execute(new Publisher(this, nm, prefs, bundle));
			} 
		} catch (Throwable t) {			
			String message = t.getMessage();
			if(t instanceof NullPointerException) {
				message = "Intent == null -> Android bug!";
			}
			Log.e(Constants.TAG, message);
			stopSelf();
		} 		    
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}
}
