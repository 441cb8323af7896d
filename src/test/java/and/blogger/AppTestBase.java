package and.blogger;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.blogger.db.BloggerAccountManager;
import and.blogger.model.Blog;
import and.blogger.model.BloggerAccount;
import and.blogger.util.AppUtil;
import and.blogger.util.BloggerUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GoogleServers;

/**
 * The Google stand-in with one account (Picasa and YouTube active) and one blog, and what the tests
 * share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String USER = "ann@example.com";
	protected static final String PASSWORD = "secret";

	protected BloggerDroidApplication app;
	protected GoogleServers servers;
	protected String blogId;

	@Before
	public void startServers() throws Exception {
		app = (BloggerDroidApplication) RuntimeEnvironment.getApplication();
		// Robolectric terminates each test's application, which shuts the static pool down; a new
		// process would have a new one.
		Field pool = BloggerDroidApplication.class.getDeclaredField("pool");
		pool.setAccessible(true);
		if (app.getCommunicatorThreadPool().isShutdown()) {
			pool.set(null, Executors.newFixedThreadPool(1));
		}
		servers = GoogleServers.install();
		servers.addAccount(USER, PASSWORD, true, true);
		blogId = servers.addBlog(USER, "Ann writes");
	}

	/**
	 * Stores the account, its password only when remembered, and its blogs with the first as the
	 * default, as the account screen does.
	 */
	protected Blog storeAccount(boolean remember) throws Exception {
		BloggerAccountManager manager = new BloggerAccountManager(app);
		BloggerAccount account = manager.createBloggerAccount(USER, remember ? PASSWORD : "");
		manager.close();
		account.setPassword(PASSWORD);
		Blog blog = BloggerUtil.getAvailableBlogs(app, account).get(0);
		AppUtil.setDefaultBlog(app, blog);
		return blog;
	}

	/**
	 * Lets the app's worker thread finish what is queued and the main thread run what it posted.
	 */
	protected void flush() throws Exception {
		for (int i = 0; i < 3; i++) {
			app.getCommunicatorThreadPool().submit(new Runnable() {
				public void run() {
				}
			}).get(20, SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String messageOf(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Types into the latest dialog's text box (a comment, or a password in its layout) and presses OK, whose
	 * listener the dialog's handler runs. */
	protected static void answer(String text) {
		AlertDialog dialog = latestDialog();
		View view = shadowOf(dialog).getView();
		((EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(0))).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the latest dialog's Yes and lets the work it starts finish. */
	protected void confirm() throws Exception {
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		flush();
	}

	/** The list's row at the position, as its adapter binds it. */
	protected static View row(ListActivity list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the screen over a handler of uncaught exceptions that records them. A worker thread's
	 * shows in the screen's dialog, the main thread's goes on to the recording handler, and the
	 * destroyed screen leaves that handler in place.
	 */
	protected static void checkUncaughtExceptions(ActivityController<? extends Thread.UncaughtExceptionHandler> screen)
			throws Exception {
		List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = (thread, ex) -> passedOn.add(ex);
		Thread.setDefaultUncaughtExceptionHandler(before);
		screen.setup();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("Worker failed");
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messageOf(latestDialog()).startsWith("Worker failed"));
		Throwable onMain = new IllegalStateException("Main failed");
		screen.get().uncaughtException(Thread.currentThread(), onMain);
		assertEquals(List.of(onMain), passedOn);
		screen.pause().stop().destroy();
		assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** The stand-in's post with the id, or null when it is gone. */
	protected GoogleServers.Post post(String id) {
		return servers.posts(blogId).stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
	}
}
