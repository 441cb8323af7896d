/*
 * Tests the receiver that publishes scheduled posts. Draft rows are written straight into
 * future_blog_post. A broadcast when a post is overdue publishes the earliest one, posts a
 * notification, releases its wake lock, removes the row and sets an RTC_WAKEUP alarm for the next
 * post. A broadcast before any post is due only sets the alarm.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.db.BlogPostFutureManager;
import and.blogger.model.Blog;
import and.blogger.model.FutureBlogPost;
import and.blogger.util.AppUtil;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager.WakeLock;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import standin.GoogleServers.Post;

public class PublishBroadcastReceiverTest extends AppTestBase {

	/** Stores a scheduled draft of the blog with the Blogger password. */
	private void schedule(Blog blog, String title, long timestamp) {
		// The manager is opened and closed before the raw INSERT. media, ppwd and ypwd are empty,
		// draft is 1, and bpwd holds PASSWORD, which the first test needs because its account is
		// stored with storeAccount(false).
		new BlogPostFutureManager(app).close();
		SQLiteDatabase db = app.openOrCreateDatabase("blogger.db", 0, null);
		db.execSQL("INSERT INTO future_blog_post (title, text, media, labels, draft, timestamp, blogId, bpwd, ppwd, ypwd)"
				+ " VALUES (?, 'hi', '', 'x', 1, ?, ?, ?, '', '')", new Object[] { title, timestamp, blog.getId(), PASSWORD });
		db.close();
	}

	private ScheduledAlarm nextAlarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	@Test
	public void aDueAlarmPublishesTheFirstPostAndSetsTheAlarmForTheNext() throws Exception {
		Blog blog = storeAccount(false);
		// Times are relative to now: "later" is due in one hour and "due" was due an hour ago
		// (later minus two hours).
		long later = System.currentTimeMillis() + 3_600_000;
		schedule(blog, "later", later);
		schedule(blog, "due", later - 7_200_000);
		app.sendBroadcast(new Intent(app, PublishBroadcastReceiver.class));
		flush();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Publishing finishes on another thread, so the test polls up to 100 times at 100 ms,
		// about 10 s, for the "Published due" notification.
		for (int i = 0; i < 100; i++) {
			Notification done = shadowOf(nm).getNotification(Constants.NOTIFICATION_ID);
			if (done != null && "Published due".equals(String.valueOf(shadowOf(done).getContentTitle()))) {
				break;
			}
			Thread.sleep(100);
		}

		// The receiver's latest wake lock must be released once its work ends; it is polled the
		// same way.
		WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		for (int i = 0; i < 100 && lock.isHeld(); i++) {
			Thread.sleep(100);
		}
		assertFalse(lock.isHeld());

		Post post = servers.posts(blogId).get(0);
		assertEquals("due", post.title);
		// The content starts with the stored text "hi", followed by a div.
		assertTrue(post.content.startsWith("hi<div"));
		assertEquals(Arrays.asList("x"), post.labels);
		assertTrue(post.draft);
		List<FutureBlogPost> left = AppUtil.getScheduledPublications(app);
		assertEquals(1, left.size());
		assertEquals("later", left.get(0).getTitle());
		// The next alarm fires exactly at the remaining post's timestamp and its PendingIntent
		// targets this receiver.
		ScheduledAlarm alarm = nextAlarm();
		assertEquals(later, alarm.getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(PublishBroadcastReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void anAlarmBeforeTheFirstPostIsDueOnlySetsTheAlarmForIt() throws Exception {
		Blog blog = storeAccount(true);
		long first = System.currentTimeMillis() + 3_600_000;
		schedule(blog, "second", first + 3_600_000);
		schedule(blog, "first", first);
		// onReceive is called directly. With nothing due it only sets the alarm for "first" and
		// leaves both rows in place.
		new PublishBroadcastReceiver().onReceive(app, new Intent(app, PublishBroadcastReceiver.class));
		assertEquals(first, nextAlarm().getTriggerAtMs());
		assertEquals(2, AppUtil.getScheduledPublications(app).size());
	}
}
