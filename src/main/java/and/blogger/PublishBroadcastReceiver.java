/*
 * Runs on an alarm and publishes scheduled blog posts one at a time. It reads every stored future
 * post and looks only at the first. If that post is due, the post is deleted, its fields go into a
 * Bundle for a Publisher on a new thread, and an alarm is set for the second post. Otherwise an
 * alarm is set at the first post's own time, so each alarm re-enters onReceive.
 */
package and.blogger;

import and.blogger.db.BlogPostFutureManager;
import and.blogger.model.FutureBlogPost;
import and.blogger.util.Publisher;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;

/**
 * Receiver
 *
 */
public class PublishBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {

    	BlogPostFutureManager manager = null;
    	try {
    		// Created inside the try so the finally block closes it on every path; if the
    		// constructor throws, manager stays null and nothing is closed.
    		manager = new BlogPostFutureManager(ctx);
    		List<FutureBlogPost> blogposts = manager.getAll();

    		if (!blogposts.isEmpty()) {
    			// Only the first entry returned by getAll is examined on each alarm.
    			FutureBlogPost blogPost = blogposts.get(0);

    			// lets publish
    			if (blogPost.getTimestamp() <= System.currentTimeMillis()) {

    				// The post is removed before publishing so a later alarm will not pick it
    				// again, even if the publish then fails.
    				manager.delete(blogPost.getId());

    				Bundle bundle = new Bundle();
    				// A password goes into the bundle only when non-empty, so its key is absent
    				// rather than an empty string.
    				if (blogPost.getBloggerPwd() != null && blogPost.getBloggerPwd().length() > 0) {
    					bundle.putString(Constants.EXTRAS_KEY_BLOGGER_PWD, blogPost.getBloggerPwd());
    				}
    				if (blogPost.getPicasaPwd() != null && blogPost.getPicasaPwd().length() > 0) {
    					bundle.putString(Constants.EXTRAS_KEY_PICASA_PWD, blogPost.getPicasaPwd());
    				}
    				if (blogPost.getYouTubePwd() != null && blogPost.getYouTubePwd().length() > 0) {
    					bundle.putString(Constants.EXTRAS_KEY_YOUTUBE_PWD, blogPost.getYouTubePwd());
    				}
    				bundle.putLong(Constants.EXTRAS_KEY_BLOG, blogPost.getBlogId());
    				bundle.putString(Constants.EXTRAS_KEY_TITLE, blogPost.getTitle());
    				bundle.putString(Constants.EXTRAS_KEY_TEXT, blogPost.getText());
    				bundle.putString(Constants.EXTRAS_KEY_LABELS, blogPost.getLabels());
    				bundle.putString(Constants.EXTRAS_KEY_PICTURES, blogPost.getMedia());
    				bundle.putBoolean(Constants.EXTRAS_KEY_DRAFT, blogPost.isDraft());

    				// The publish runs on its own thread and onReceive returns at once, without
    				// waiting for or seeing the result. The wake lock keeps the device awake until
    				// the publish ends, since the alarm's lasts only as long as onReceive.
    				final PowerManager.WakeLock lock = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE))
    						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.TAG);
    				lock.acquire();
    				final Publisher publisher = new Publisher(
    						ctx,
    						(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE),
    						ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE),
    						bundle
    						);
    				new Thread(new Runnable() {
    					public void run() {
    						try {
    							publisher.run();
    						} finally {
    							lock.release();
    						}
    					}
    				}).start();

    				// set schedule to next blogpost in list
    				if (blogposts.size() > 1) {
    					// The second entry gets the next alarm; with one entry left, no alarm is
    					// set.
    					blogPost = blogposts.get(1);
    					schedule(ctx, blogPost, bundle);
    				}
    			} else {
    				// otherwise lets schedule the next alarm
    				schedule(ctx, blogPost, new Bundle());
    			}
    		}

    	} catch (Exception ex) {
    		// Any failure is logged and swallowed, so onReceive never throws.
    		Log.e(Constants.TAG, "exception in PublishBroadcastReceiver", ex);
    	} finally {
    		if (manager != null) {
    			manager.close();
    		}
    	}

    }

    private void schedule(Context ctx, FutureBlogPost blogPost, Bundle bundle) {
    	Intent intent = new Intent(ctx, PublishBroadcastReceiver.class);
    	intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call and
        // updates its extras, so each new alarm replaces any earlier pending one for this
        // receiver.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Schedule the alarm!
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds, the same base as the due check in onReceive,
        // and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, blogPost.getTimestamp(), sender);
    }
}
