/*
 * Collects a Blogger username and password, saves them through BloggerAccountManager, then
 * verifies them on a background thread. The worker checks Blogger (getting the blogs), Picasa and
 * YouTube in turn and reports a SUCCESS or failure code to the handler. Results pass through
 * fields: availableBlogs, the two activation flags and service_requiring_captcha are written by
 * the worker and read by the handler on the UI thread. On success the user picks a default blog,
 * and an info dialog reports a missing blog or an inactive service. An ACTION_ACCOUNT intent
 * cancels the error notification and runs the check with the stored account at once. The screen is
 * the default uncaught exception handler until onDestroy.
 */
package and.blogger;

import and.blogger.db.BloggerAccountManager;
import and.blogger.google.model.BadAuthenticationException;
import and.blogger.google.model.CaptchaRequiredException;
import and.blogger.model.Blog;
import and.blogger.model.BloggerAccount;
import and.blogger.util.AppUtil;
import and.blogger.util.BloggerUtil;
import and.blogger.util.PicasaUtil;
import and.blogger.util.Utils;
import and.blogger.util.YouTubeUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.List;

import org.apache.http.auth.AuthenticationException;

public class BloggerAccountActivity extends Activity implements Thread.UncaughtExceptionHandler{

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;
	private EditText txtUsername;	
	/**
	 * Set by the worker when the Picasa check fails with a 404 message; reset at the start of each
	 * check.
	 */
	private boolean needToActivatePicasa;
	/**
	 * Set by the worker when the YouTube check fails with a 401 message; reset at the start of
	 * each check.
	 */
	private boolean needToActivateYouTube;
	/**
	 * Blogs from the last completed check; null until one succeeds.
	 */
	private List<Blog> availableBlogs;
	/**
	 * Holds the step being run when a failure arose, one of the *_REQUIRES_CAPTCHA values, or
	 * SUCCESS after all steps. CAPTCHA_REQUIRED uses it to pick the site to link.
	 */
	private int service_requiring_captcha;
	
	private ProgressDialog progressDialog = null; 
	/**
	 * The positive values name a service for service_requiring_captcha; SUCCESS and the negative
	 * values are handler message codes.
	 */
	private static final int PICASAWEB_REQUIRES_CAPTCHA = 2;
	private static final int YOUTUBE_REQUIRES_CAPTCHA = 3;
	private static final int BLOGGER_REQUIRES_CAPTCHA = 1;
	private static final int SUCCESS = 0;
	private static final int AUTHENTICATION_FAILURE = -1;
	private static final int UNKNOWN_FAILURE = -2;
	private static final int CAPTCHA_REQUIRED = -3;
	private static final int TRY_AGAIN = -4;
	
	/**
	 * Builds one message from up to three parts, each separated by two line separators. Example:
	 * no blogs and an inactive Picasa gives the no-blogs text, a blank line, then the Picasa text.
	 * Both the OK button and the Blogger button finish the activity.
	 */
	private void showInfoMessage()
	{
		String title = getString(R.string.info);
		StringBuilder buf = new StringBuilder();		
		//gather some general information
		AlertDialog.Builder builder = new AlertDialog.Builder(this);                
        // With no blog to choose, a button to open the Blogger site is offered as well.
        if(availableBlogs == null || availableBlogs.isEmpty()) {
			title = getString(R.string.no_blogs_available);
			buf.append(getString(R.string.no_blogs_available_msg, txtUsername.getText()));
		
			builder.setNeutralButton(R.string.goto_blogger, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.blogger.com")));
					BloggerAccountActivity.this.finish();
				}				
			});
        }
        
        if(needToActivatePicasa) {
        	if(buf.length()>0) {
        		buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
        	}
        	buf.append(getString(R.string.picasa_not_activated_msg));
        }
        if(needToActivateYouTube) {
        	if(buf.length()>0) {
        		buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
        	}
        	buf.append(getString(R.string.youtube_not_activated_msg));
        }        
        
        SpannableString spStr = new SpannableString(buf.toString());
        // Linkify makes any addresses in the resource texts clickable in the dialog.
        Linkify.addLinks(spStr, Linkify.ALL);
		
        builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setMessage(spStr);				
				
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BloggerAccountActivity.this.finish();
			}			
		});
		builder.show();
	}
    
    private final Handler handler = new Handler() { 
    	@Override
        public void handleMessage(Message msg)
        {            		
    		// Dismisses the dialog opened in checkCredentialsAndGetBlogs whatever the outcome.
    		if(progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.dismiss();
        	}
    		
        	switch(msg.what) {
        		case SUCCESS : {
					if(availableBlogs == null || availableBlogs.isEmpty()) {
						showInfoMessage();
					} else {
					
						//we assume that the credentials are set correctly. 
						//now ask which the blog to use should be.				
						AlertDialog.Builder builder = new AlertDialog.Builder(BloggerAccountActivity.this);
						// Backing out of the blog choice still shows the Picasa or YouTube
						// activation notice if one is pending.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								if(needToActivatePicasa || needToActivateYouTube) {
									showInfoMessage();
								}
							}
		        			
		        		});                        						
						// Items follow the order of availableBlogs, so the clicked index picks the
						// same blog at the availableBlogs.get call.
						CharSequence[] items = new CharSequence[availableBlogs.size()];
						int counter = 0;
						for(Blog b : availableBlogs) {
							items[counter++] = b.toString();
						}
						// -1 starts with no item selected, so the user must tap a blog to set a
						// default.
						builder.setTitle(R.string.select_default_blog).setSingleChoiceItems(items, // items
								-1, // selected item
								new DialogInterface.OnClickListener() {// listener
									public void onClick(DialogInterface dialog, int item) {
										Blog defaultBlog = availableBlogs.get(item);
										AppUtil.setDefaultBlog(BloggerAccountActivity.this, defaultBlog);
										((BloggerDroidApplication)getApplication()).reset();
										dialog.dismiss();
										if(needToActivatePicasa || needToActivateYouTube) {
											showInfoMessage();
										} else {
											BloggerAccountActivity.this.finish();
										}										
									}
								})
								.show();						
					}
					break;
				}
        		case AUTHENTICATION_FAILURE: {
        			showException((Exception)msg.getData().getSerializable("ex"));
        			break;
        		}
        		case UNKNOWN_FAILURE: {
        			showException((Exception)msg.getData().getSerializable("ex"));
        			break;
        		}
        		case CAPTCHA_REQUIRED: {
        			// Example: a captcha raised during the YouTube step leaves
        			// service_requiring_captcha at 3, so the YouTube site is linked; Blogger is
        			// the fallback.
        			String captchaSite = "http://www.blogger.com";
        			if(PICASAWEB_REQUIRES_CAPTCHA == service_requiring_captcha) {
        				captchaSite = "http://picasaweb.google.com";
        			} else if(YOUTUBE_REQUIRES_CAPTCHA == service_requiring_captcha) {
        				captchaSite = "http://www.youtube.com";
        			}
        			SpannableString spStr = new SpannableString(getString(R.string.captcha_required_msg, captchaSite));
        			Linkify.addLinks(spStr, Linkify.ALL);
        			
        			new AlertDialog.Builder(BloggerAccountActivity.this).setTitle(R.string.captcha).setMessage(spStr).show();        				
        			break;
        		}
        		// This case has no break, but it is the last case, so nothing runs after it.
        		case TRY_AGAIN: {
        			new AlertDialog.Builder(BloggerAccountActivity.this).
        			    setTitle(R.string.oooops).        			    
        			    setMessage(R.string.try_again).        			    
        				setPositiveButton(android.R.string.ok, null).
        				show();
        		}
        	}        	        	
        }                        
    };    
    
	private void handleAvailableBlogs(List<Blog> blogs) 
	{
		// Called on the worker thread; the list is stored before the message is sent, so the
		// handler finds it on arrival.
		Message msg = Message.obtain();
		msg.what = SUCCESS;			
		this.availableBlogs = blogs;												
		handler.sendMessage(msg);
	}

	/**
	 * Checks run in order: captcha first, then the two authentication types, then a message
	 * containing "no element found", which asks the user to try again. Anything else is an unknown
	 * failure. The exception is attached under "ex" in every case.
	 */
	private void handleCredentialCheckException(Exception e) 
	{
		Message msg = Message.obtain();
		if(e instanceof CaptchaRequiredException) {
			msg.what = CAPTCHA_REQUIRED;
		} else if(e instanceof AuthenticationException || e instanceof BadAuthenticationException) {
			msg.what = AUTHENTICATION_FAILURE;				
		} else if(e.getMessage() != null && e.getMessage().indexOf("no element found")!=-1) {
			msg.what = TRY_AGAIN;
		} else {
			msg.what = UNKNOWN_FAILURE;				
		}
		Bundle data = new Bundle();
		data.putSerializable("ex", e);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	private void showException(Throwable ex)
	{
    	String title = getString(R.string.problems);
    	StringBuilder buf = new StringBuilder();
    	final StringBuilder url = new StringBuilder();		
		// A "404" message is taken as Picasa not being activated and a "401" message as YouTube;
		// "404" is tested first. Either one switches the title to info, appends the matching hint
		// and adds a button to that site.
		if(ex.getMessage()!=null && ex.getMessage().contains("404")) {
			url.append("http://picasaweb.google.com");
			title = getString(R.string.info);
			buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append(getString(R.string.picasa_not_activated_msg));
		} else if(ex.getMessage() != null && ex.getMessage().contains("401")) {
			url.append("http://www.youtube.com");
			title = getString(R.string.info);
			buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append(getString(R.string.youtube_not_activated_msg));
		}
		AlertDialog.Builder exceptionBuilder = new AlertDialog.Builder(BloggerAccountActivity.this);
		exceptionBuilder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(ex.getMessage()+buf.toString());
		
		if(url.length() > 0) {
			exceptionBuilder.setPositiveButton(R.string.take_me_there, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
						dialog.dismiss();
				}				
			});
		}		
		exceptionBuilder.show();		
	}
	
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
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that onDestroy can restore it and so that uncaughtException can pass on what
        // this screen cannot show.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        
        final BloggerAccountManager manager = new BloggerAccountManager(this);
        BloggerAccount bloggerAccount = manager.getAccount();
        
        setContentView(R.layout.blogger_account);
        final CheckBox cbRemember = (CheckBox) findViewById(R.id.cbSavePassword);
        txtUsername = (EditText) findViewById(R.id.username);
        if(bloggerAccount != null) {
        	txtUsername.setText(bloggerAccount.getUsername());
        }
        final EditText txtPassword = (EditText) findViewById(R.id.password);
        if(bloggerAccount != null) {
        	// The password field is filled, and remember ticked, only when a non-empty password
        	// was stored.
        	if(bloggerAccount.getPassword() != null && bloggerAccount.getPassword().length()>0) {
        		txtPassword.setText(bloggerAccount.getPassword());
        		cbRemember.setChecked(true);
        	}
        }
        manager.close();
        
        Button btn = (Button) findViewById(R.id.btnSaveBloggerAccount);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	final String username = txtUsername.getText().toString();
        		final String password = txtPassword.getText().toString();
            	// Both username and password must be non-empty before anything is saved or
            	// checked.
            	if(!Utils.isNotEmpty(username) || !Utils.isNotEmpty(password)) {            	
            		AppUtil.showDialog(BloggerAccountActivity.this, getString(R.string.usr_pwd_missing_msg));
            	} else {
            		final BloggerAccountManager manager = new BloggerAccountManager(BloggerAccountActivity.this);
            		// Without remember, the account is created with an empty password. The entered
            		// password is then set on the returned object, which is what the check uses.
            		final BloggerAccount bloggerAccount = manager.createBloggerAccount(username, cbRemember.isChecked() ? password : "");
            		manager.close();
            		if(!cbRemember.isChecked()) {
            			bloggerAccount.setPassword(password);
            		}
            		manager.close();
            		Toast.makeText(BloggerAccountActivity.this, getString(R.string.blogger_account_saved), Toast.LENGTH_SHORT).show();        		        		
					checkCredentialsAndGetBlogs(bloggerAccount);            		
            	}
            }            
        });
        
        final Intent intent = getIntent();
        // This path skips the form and checks the stored account straight away.
        if (Constants.ACTION_ACCOUNT.equals(intent.getAction())) {    			
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(Constants.NOTIFICATION_ERROR_ID);
			checkCredentialsAndGetBlogs(AppUtil.getBloggerAccount(this));			
        }
        
    }

	private void checkCredentialsAndGetBlogs(final BloggerAccount bloggerAccount) 
	{
		// Clearing the flags keeps an earlier check's notices out of this result.
		needToActivatePicasa = needToActivateYouTube = false;
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.verifying));
		final BloggerDroidApplication app = (BloggerDroidApplication)getApplication();
		app.getCommunicatorThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// testing whether GData API access is enabled
					service_requiring_captcha = BLOGGER_REQUIRES_CAPTCHA;							
					List<Blog> blogs = BloggerUtil.getAvailableBlogs(BloggerAccountActivity.this, bloggerAccount);																
					// testing whether Picasa WebAlbums API access is enabled
					service_requiring_captcha = PICASAWEB_REQUIRES_CAPTCHA;
					try {
						PicasaUtil.verifyCredentials(bloggerAccount);
					} catch (Exception e2) {
						// A 404 only marks Picasa as inactive and the check goes on; any other
						// error jumps to the outer catch and is classified there.
						if(e2.getMessage() != null && e2.getMessage().contains("404")) {									
							needToActivatePicasa = true;
						} else {
							throw e2;
						}								
					}
					// testing whether YouTube API access is enabled
					service_requiring_captcha = YOUTUBE_REQUIRES_CAPTCHA;
					try {
						YouTubeUtil.verifyCredentials(bloggerAccount);
					} catch (Exception e3) {
						//FIXME: how to find out whether 401 was because of YouTube or something else?
						if(e3.getMessage() != null && e3.getMessage().contains("401")) {
							// A 401 only marks YouTube as inactive; other errors abort the check.
							needToActivateYouTube = true;
						} else {
							throw e3;
						}
					}
					// Reached only when all three steps passed or failed in the tolerated way.
					service_requiring_captcha = SUCCESS;
					handleAvailableBlogs(blogs);
				} catch (Exception e) {																						
					handleCredentialCheckException(e);
				}
			}    				
		});
	}

	public void uncaughtException(Thread thread, final Throwable ex) {
		// What this screen cannot show goes on; another thread's is shown on the UI thread.
		if (!AppUtil.passOnUncaughtException(this, previousHandler, thread, ex)) {
			runOnUiThread(new Runnable() {
				public void run() {
					showException(ex);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the default handler back to the one found in onCreate.
		AppUtil.restoreUncaughtExceptionHandler(this, previousHandler);
	}
}
