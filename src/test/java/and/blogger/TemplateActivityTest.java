/*
 * Checks that the template editor shows the default templates for the picture and video intent
 * actions and saves an edited video template. Publisher then fills that saved template: the
 * <video_> placeholder becomes the YouTube id, so the post begins with Look<i>abc123</i>.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import and.blogger.util.Publisher;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TemplateActivityTest extends AppTestBase {

	@Test
	public void publishingFillsTheSavedTemplate() throws Exception {
		long blog = storeAccount(true).getId();
		TemplateActivity pictures = Robolectric.buildActivity(TemplateActivity.class, new Intent("and.blogger.TEMPL_ADV_PICS")).setup().get();
		assertEquals(Constants.TEMPLATE_DEFAULT_ADV_PICTURE, text(pictures, R.id.template));
		TemplateActivity videos = Robolectric.buildActivity(TemplateActivity.class, new Intent("and.blogger.TEMPL_ADV_VIDEO")).setup().get();
		assertEquals(Constants.TEMPLATE_DEFAULT_ADV_VIDEO, text(videos, R.id.template));
		((EditText) videos.findViewById(R.id.template)).setText("<i><video_></i>");
		videos.findViewById(R.id.btnSave).performClick();
		assertTrue(videos.isFinishing());

		// The Bundle is handed to Publisher directly and run() is called on this thread, so the
		// post exists without a flush.
		Bundle post = new Bundle();
		post.putLong("blog", blog);
		post.putString("title", "Clip");
		post.putString("text", "Look");
		post.putString("pictures", "0:0:share://youtube/abc123");
		new Publisher(app, (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE),
				app.getSharedPreferences("PICCER", 0), post).run();
		assertTrue(servers.posts(blogId).get(0).content.startsWith("Look<i>abc123</i><div"));
	}
}
