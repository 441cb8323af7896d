/*
 * Follows a post from the list into the viewer. The WebView loads the post URL, and the page
 * callbacks toggle the progress view and whether the web view is enabled. Menu item 1 edits the
 * post for a result, 2 comments on it and 3 deletes it. After an edit or a comment the page is
 * reloaded. After a delete the viewer finishes and the resumed list drops the post.
 */
package and.blogger;

import static and.blogger.PublishedPostsListActivityTest.T;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ViewPublishedPostActivityTest extends AppTestBase {

	@Test
	public void showsThePostReloadsAfterAnEditOrCommentAndDeletesIt() throws Exception {
		storeAccount(true);
		servers.addPost(blogId, "Other", "o", false, T);
		String id = servers.addPost(blogId, "Mine", "m", false, T + 60000);
		ActivityController<PublishedPostsListActivity> c = Robolectric.buildActivity(PublishedPostsListActivity.class).setup();
		PublishedPostsListActivity list = c.get();
		flush();
		// Row 0 is the newer post "Mine"; dialog item 1 starts the viewer with the URL in the
		// viewUrl extra.
		row(list, 0).performClick();
		shadowOf(latestDialog()).clickOnItem(1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		String url = intent.getStringExtra("viewUrl");
		c.pause();
		ViewPublishedPostActivity viewer = Robolectric.buildActivity(ViewPublishedPostActivity.class, intent).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client callbacks are called by hand. A resource loaded after onPageFinished must not
		// bring the progress view back or disable the web view.
		client.onPageStarted(web, url, null);
		assertFalse(web.isEnabled());
		client.onPageFinished(web, url);
		client.onLoadResource(web, url + "/late.png");
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.progress).getVisibility());
		assertTrue(web.isEnabled());

		shadowOf(viewer).clickMenuItem(1);
		IntentForResult edit = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(EditPublishedPostActivity.class.getName(), edit.intent.getComponent().getClassName());
		EditPublishedPostActivity editor = Robolectric.buildActivity(EditPublishedPostActivity.class, edit.intent).setup().get();
		editor.findViewById(R.id.btnPostBlogEntry).performClick();
		flush();
		// Blanking the page first shows that the editor's result makes the viewer load the URL
		// again and set result code 1 for the list.
		web.loadUrl("about:blank");
		shadowOf(viewer).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(1, shadowOf(viewer).getResultCode());

		// The same blanking shows that a posted comment also reloads the post URL.
		web.loadUrl("about:blank");
		shadowOf(viewer).clickMenuItem(2);
		answer("Nice");
		flush();
		assertEquals(List.of("Nice"), post(id).comments);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		shadowOf(viewer).clickMenuItem(3);
		confirm();
		assertNull(post(id));
		assertTrue(viewer.isFinishing());
		// The list was paused while the viewer ran. Feeding it the viewer's result and resuming
		// reloads it with one post left.
		shadowOf(list).receiveResult(intent, shadowOf(viewer).getResultCode(), null);
		c.resume();
		flush();
		assertEquals("Ann writes 1-1/1", list.getTitle().toString());
		assertEquals(1, list.getListAdapter().getCount());
	}
}
