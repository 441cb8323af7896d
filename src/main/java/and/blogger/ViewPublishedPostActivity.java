/*
 * Shows a published blog post's web page and offers editing, commenting and deleting from the
 * options menu. onCreate loads the URL from the launching intent into a WebView. It also reads the
 * selected post from the application object and the Blogger account. Commenting and deleting run
 * their network calls on the application's communicator thread pool. When a Blogger password is
 * required but the account holds none, a password dialog writes one into the account first.
 * Failures go through showException, which clears that password and posts an alert to the UI
 * thread through the shared handler; editing starts the editor for a result and reloads the page
 * when it reports a change.
 */
package and.blogger;

import and.blogger.model.Blog;
import and.blogger.model.BlogPost;
import and.blogger.model.BloggerAccount;
import and.blogger.model.PublishedBlogPosts;
import and.blogger.util.AppUtil;
import and.blogger.util.BloggerUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class ViewPublishedPostActivity extends Activity {

	/**
	 * Menu item ids start at Menu.FIRST and rise by one; onMenuItemSelected switches on these same
	 * values.
	 */
	private static final int MENU_EDIT = Menu.FIRST;
	private static final int MENU_COMMENT = Menu.FIRST + 1;
	private static final int MENU_DELETE = Menu.FIRST + 2;

	/**
	 * Created during field initialisation on the UI thread, so runnables posted to it from pool
	 * threads run on the UI thread; used to reload the WebView and to show error dialogs.
	 */
	private final Handler handler = new Handler();
	private WebView view;
	/**
	 * The selected post as it was when onCreate ran; the delete dialog's texts use it, while
	 * commenting and deleting re-read the application's current selection.
	 */
	private BlogPost blogPost;
	/**
	 * Kept so the page can be reloaded after a comment is posted or an edit returns.
	 */
	private String blogPostUrl;
	private BloggerAccount account;
	private ProgressBar progress;
	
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
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, since window features can't be added once
		// content is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.webview);
		view = (WebView)findViewById(R.id.webview);
		progress = (ProgressBar)findViewById(R.id.progress);
		view.getSettings().setJavaScriptEnabled(true);

		final Activity activity = this;
		view.setWebChromeClient(new WebChromeClient() {
			
			// Worked example: a WebView report of 45 becomes 4500 on the window's 0 to 10000
			// progress scale.
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different scales.
				activity.setProgress(progress * 100);
			}
		});

		view.setWebViewClient(new WebViewClient() {
			
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			     view.loadUrl(url);
			     return true;
			}
			
			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				// The spinner shows and the view is disabled when a page starts loading. Both stay
				// that way until onPageFinished reverses them.
				progress.setVisibility(View.VISIBLE);
				view.setEnabled(false);
			}
			
			@Override
			public void onPageFinished(final WebView view, final String url) {
				progress.setVisibility(View.INVISIBLE);
				view.setEnabled(true);
			}
			
			// Only a short toast with the error description is shown; the spinner and enabled
			// state are left to the page callbacks.
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				Toast.makeText(activity, getText(R.string.oooops)+ ": "+ description, Toast.LENGTH_SHORT).show();
			}
		});
		blogPostUrl = this.getIntent().getStringExtra(Constants.EXTRAS_KEY_VIEW_URL);
		view.loadUrl(blogPostUrl);
		blogPost = ((BloggerDroidApplication)getApplication()).getSelectedPublishedBlogPost();
		// Shared account object: both password dialogs write into it and showException clears its
		// password.
		account = AppUtil.getBloggerAccount(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit)
			.setIcon(android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, MENU_COMMENT, Menu.NONE, R.string.comment)
			.setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete)
			.setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		// Every selection returns true, including ids not listed here.
		switch (item.getItemId()) {
		case MENU_EDIT:
			editPublishedBlogPost();
			break;
		case MENU_COMMENT:
			commentPublishedBlogPost();
			break;
		case MENU_DELETE:
			// Confirmation dialog; Yes leads to deletePublishedBlogPost, possibly through a
			// password prompt first.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.delete_post, blogPost.getTitle()));
			builder.setMessage(getString(R.string.delete_post_msg, blogPost.getTitle()));
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// A password is asked for only when the setting requires one and the account's
					// is null or empty; otherwise the delete starts at once.
					if (AppUtil.needBloggerPassword(ViewPublishedPostActivity.this)){
						if (account.getPassword() == null || account.getPassword().length() == 0){
							LinearLayout ll = new LinearLayout(ViewPublishedPostActivity.this);
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							ll.setLayoutParams(params);
							ll.setOrientation(LinearLayout.VERTICAL);
							final EditText pwd = new EditText(ViewPublishedPostActivity.this);
							pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
							pwd.setHint(R.string.blogger_pwd);
							ll.addView(pwd);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ViewPublishedPostActivity.this);
							builder.setView(ll);
							builder.setTitle(R.string.lblPassword);
							builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									String bloggerPwd = pwd.getText().toString();
									// Set on the shared account, so later actions on this screen
									// reuse it until showException clears it.
									account.setPassword(bloggerPwd);
									deletePublishedBlogPost();
									dialog.dismiss();
								}
							});
							builder.show();
						} else {
							deletePublishedBlogPost();
							dialog.dismiss();
						}
					} else {
						deletePublishedBlogPost();
						dialog.dismiss();
					}
				}
			});
			
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		}
		return true;
	}

	/**
	 * Builds a dialog around a single text field; Post sends its text as a comment on the selected
	 * post of the selected blog.
	 */
	private void commentPublishedBlogPost() {
		final Blog blog = AppUtil.getSelectedBlog(this);
		final BloggerDroidApplication app = (BloggerDroidApplication)getApplication();
		final BlogPost bp = app.getSelectedPublishedBlogPost();
		
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.comment) + " - " + bp.getTitle());
		
		final EditText txtComment = new EditText(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtComment.setLayoutParams(params);
		builder.setView(txtComment);
		
		builder.setPositiveButton(getText(R.string.post), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Same rule as for delete: prompt only when a password is required and none is
				// stored.
				if (AppUtil.needBloggerPassword(ViewPublishedPostActivity.this)){
					if (account.getPassword() == null || account.getPassword().length() == 0){
						LinearLayout ll = new LinearLayout(ViewPublishedPostActivity.this);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						ll.setLayoutParams(params);
						ll.setOrientation(LinearLayout.VERTICAL);
						final EditText pwd = new EditText(ViewPublishedPostActivity.this);
						pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
						pwd.setHint(R.string.blogger_pwd);
						ll.addView(pwd);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ViewPublishedPostActivity.this);
						builder.setView(ll);
						builder.setTitle(R.string.lblPassword);
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								String bloggerPwd = pwd.getText().toString();
								account.setPassword(bloggerPwd);
								publishComment();
							}
						});
						builder.show();
					} else {
						publishComment();
					}
				} else {
					publishComment();
				}
			}
			
			// Shows a toast, then runs the network call on the pool thread; the comment text is
			// read from the field when the task runs.
			private void publishComment() {
				Toast.makeText(ViewPublishedPostActivity.this, getString(R.string.posting_comment, bp.getTitle()), Toast.LENGTH_LONG).show();
				app.getCommunicatorThreadPool().execute(new Runnable() {
					
					@Override
					public void run() {
						try {
							// On success the post's page is reloaded from blogPostUrl.
							BloggerUtil.publishComment(account, blog.getBlogId(), bp.getPostId(), txtComment.getText().toString());
							// the WebView may only be touched on the UI thread
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									view.loadUrl(blogPostUrl);
								}
							});
						} catch (Throwable e) {
							// Catches Throwable rather than Exception, so errors raised by the
							// call also reach the alert.
							showException(e);
						}
					}
				});
			}
		});
		builder.show();
	}

	/**
	 * Deletes the post on the server, then from the application's cached list at its place there
	 * now (deletes from the list shift the places). The result is RESULT_OK only if the page has
	 * to step back, otherwise RESULT_CANCELED; with no cached list (an edit cleared it) the list
	 * fetches again. The activity finishes in either case. On an exception it stays open and shows
	 * the error.
	 */
	private void deletePublishedBlogPost() {
		final BloggerDroidApplication app = (BloggerDroidApplication)getApplication();
		// Re-read from the application, shadowing the field of the same name.
		final BlogPost blogPost = app.getSelectedPublishedBlogPost();
		
		Toast.makeText(this, getString(R.string.deleting_post, blogPost.getTitle()), Toast.LENGTH_SHORT).show();
		app.getCommunicatorThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The server delete comes first; the cached list is touched only after it
					// returns without an exception.
					BloggerUtil.deleteBlogPost(account, blogPost);
					final PublishedBlogPosts posts = app.getPublishedBlogPosts();
					// indexOf matches by equals against the cached list, and the null check keeps
					// a missing cache from being dereferenced.
					if (posts != null && posts.removeBlogPost(posts.getBlogPosts().indexOf(blogPost))){
						ViewPublishedPostActivity.this.setResult(Activity.RESULT_OK);
					} else {
						ViewPublishedPostActivity.this.setResult(Activity.RESULT_CANCELED);
					}
					ViewPublishedPostActivity.this.finish();
				} catch (Exception e) {
					showException(e);
				}
			}
		});
	}

	/**
	 * Request code 0 is the one editPublishedBlogPost uses; other codes are ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case 0:
				// Result code 1 from the editor reloads the page and passes the same code on to
				// this screen's caller; any other result leaves both alone.
				if (resultCode == 1){
					view.loadUrl(blogPostUrl);
					ViewPublishedPostActivity.this.setResult(1);
				}
				break;
	
			default:
				break;
		}
	}

	private void editPublishedBlogPost() {
		// The intent carries no extras, only the target class.
		Intent intent = new Intent(this, EditPublishedPostActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Called from pool threads; the password is cleared on the calling thread and only the dialog
	 * goes through the handler.
	 */
	private void showException(final Throwable ex) {
		// Clearing the password makes the next comment or delete ask for it again.
		if (AppUtil.needBloggerPassword(this)){
			account.setPassword(null);
		}
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The alert shows only the exception message, with no buttons.
				new Builder(ViewPublishedPostActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.problems).setMessage(ex.getMessage()).show();
			}
		});
	}
}
