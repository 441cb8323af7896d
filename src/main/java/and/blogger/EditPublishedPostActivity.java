/*
 * Edits a post that was stored with BloggerDroidApplication.setSelectedPublishedBlogPost before
 * this activity started; onCreate fills the title, text and label fields from it. The update
 * button may first ask for the Blogger password, then publishUpdate runs the update on the shared
 * single-thread executor. The background task writes the form values into the post's entry, adds a
 * signature if one is missing and calls BloggerUtil.updateBlogPost. Results return to the UI
 * thread through the handler: success clears the cached post list, sets result 1 and finishes,
 * while errors appear in an alert dialog. The activity also installs itself as the default
 * uncaught-exception handler.
 */
package and.blogger;

import and.blogger.model.BlogPost;
import and.blogger.model.BloggerAccount;
import and.blogger.util.AppUtil;
import and.blogger.util.BloggerUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

/**
 * Activity used to edit published blog post.
 */
public class EditPublishedPostActivity extends Activity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	private BloggerDroidApplication app;
	private EditText txtTitle;
	private EditText txtText;
	private EditText txtLabels;
	/**
	 * Assigned only when the post is a draft and stays null otherwise, which publishUpdate checks
	 * before reading it.
	 */
	private CheckBox cbPublish;
	private final Handler handler = new Handler();
	private ProgressDialog dialog = null;
	
	@Override
	protected void onStart() {
		super.onStart();
	    FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler, so uncaught exceptions from any other thread
		// end up in this activity's dialog.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.edit_published_post);
		app = (BloggerDroidApplication) getApplication();

		Button btn = (Button) findViewById(R.id.btnPostBlogEntry);
		btn.setText(R.string.update_blog_post);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password typed in the dialog is set on the account before publishUpdate
				// runs; the dialog has only an OK button, so closing it any other way sends no
				// update.
				if (AppUtil.needBloggerPassword(EditPublishedPostActivity.this)) {
					final BloggerAccount acc = AppUtil.getBloggerAccount(EditPublishedPostActivity.this);
					LinearLayout ll = new LinearLayout(EditPublishedPostActivity.this);
					ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.VERTICAL);
					
					final EditText pwd = new EditText(EditPublishedPostActivity.this);
					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pwd.setHint(R.string.blogger_pwd);
					ll.addView(pwd);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(EditPublishedPostActivity.this);
					builder.setView(ll);
					builder.setTitle(R.string.lblPassword);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String bloggerPwd = pwd.getText().toString();
							acc.setPassword(bloggerPwd);
							publishUpdate(acc);
							dialog.dismiss();
						}
					});
					builder.show();
				} else {
					publishUpdate(AppUtil.getBloggerAccount(EditPublishedPostActivity.this));
				}
			}
		});
		
		txtTitle = (EditText)findViewById(R.id.title);
		txtText = (EditText)findViewById(R.id.text);
		txtLabels = (EditText)findViewById(R.id.labels);
		String title = getText(R.string.app_name) + " - " + getText(R.string.edit_blog_post);
		setTitle(title);
		
		// Relies on the selected post being set; if it is null, onCreate throws a
		// NullPointerException.
		txtTitle.setText(app.getSelectedPublishedBlogPost().getTitle());
		txtText.setText(app.getSelectedPublishedBlogPost().getContent());
		txtLabels.setText(app.getSelectedPublishedBlogPost().getLabels());
		if (app.getSelectedPublishedBlogPost().getEntry().isDraft()) {
			cbPublish = (CheckBox)findViewById(R.id.cbPublish);
			cbPublish.setVisibility(View.VISIBLE);
		}
	}
	
	private void publishUpdate(final BloggerAccount bloggerAccount) {
		// Shown on the UI thread before the task is queued, and dismissed in the finally block
		// whatever the outcome.
		dialog = ProgressDialog.show(this , getText(R.string.wait), getText(R.string.updating_blog_post));
		
		app.getCommunicatorThreadPool().execute(new Runnable() {
			public void run() {
				try  {
					BlogPost blogPost = app.getSelectedPublishedBlogPost();
					
					// Field contents are read when the task runs, not when the button is clicked.
					String title = txtTitle.getText().toString();
					String content = txtText.getText().toString();
					// Matches the literal wording in Constants.SIGNATURE, so a post that already
					// carries a signature gets no second one.
					if (content.indexOf("Published with Blogger-droid") == -1) {
						content += String.format(Constants.SIGNATURE, AppUtil.getVersion(EditPublishedPostActivity.this));
					}
					String labels = txtLabels.getText().toString();
					
					blogPost.getEntry().title = title;
					blogPost.getEntry().content = content;
					// The comma-style label text becomes a list and then replaces the entry's
					// existing categories.
					blogPost.getEntry().categories = BloggerUtil.createBlogPostLables(
							AppUtil.createLabelsList(labels));
					// Clears the entry's control element only when the draft checkbox exists and
					// is checked, which ties that checkbox to publishing the draft.
					if (cbPublish != null && cbPublish.isChecked())
						blogPost.getEntry().control = null;
					
					BloggerUtil.updateBlogPost(bloggerAccount, blogPost);
					
					done();
				} catch (Exception e) {
					// A failure whose message contains "invalid token" is handled as a success
					// through done; every other failure is shown to the user.
					if(e.getMessage() != null && e.getMessage().indexOf("invalid token") != -1) {
						done();
					} else {
						showException(e);
					}
				} finally {
					dialog.dismiss();
				}
			}
			
			private void done() {
				// Posted to the handler because the toast, setResult and finish must run on the UI
				// thread rather than the executor thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Dropping the cached list forces the published-posts list to be reloaded
						// instead of showing the pre-update content.
						app.setPublishedBlogPosts(null);
						Toast.makeText(EditPublishedPostActivity.this, R.string.blog_post_updated, Toast.LENGTH_SHORT).show();
						// Result code 1 tells the calling activity that the post was updated.
						setResult(1);
						finish();
					}
				});
			}
		});
	}
	
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		// What this screen cannot show goes on; another thread's is shown on the UI thread.
		if (!AppUtil.passOnUncaughtException(this, previousHandler, thread, ex)) {
			showException(ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.restoreUncaughtExceptionHandler(this, previousHandler);
	}
	
	private void showException(final Throwable ex) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(EditPublishedPostActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.problems)
				.setMessage(ex.getMessage()).show();
			}
		});
	}
}
