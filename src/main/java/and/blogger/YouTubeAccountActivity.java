/*
 * Lets the user pick YouTube credentials, either by reusing the Blogger account or by typing their
 * own, then saves them and verifies them against the server. A stored checkbox preference decides
 * which: when on, the fields are disabled and filled from the Blogger account. The Save button
 * stores the account through YouTubeAccountManager. checkCredentials then runs the check on the
 * application's communicator pool behind a progress dialog. The worker reports back only through
 * handler messages carrying one of five outcome codes, and handleMessage dismisses the progress
 * dialog and shows the matching dialog. The screen also installs itself as the default uncaught
 * exception handler in onCreate and restores the previous one in onDestroy.
 */
package and.blogger;

import and.blogger.db.YouTubeAccountManager;
import and.blogger.google.model.BadAuthenticationException;
import and.blogger.google.model.CaptchaRequiredException;
import and.blogger.model.GoogleAccount;
import and.blogger.model.YouTubeAccount;
import and.blogger.util.AppUtil;
import and.blogger.util.Utils;
import and.blogger.util.YouTubeUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import org.apache.http.auth.AuthenticationException;

public class YouTubeAccountActivity extends Activity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Outcome codes carried in Message.what from the worker thread to the handler; only SUCCESS is
	 * non-negative.
	 */
	private static final int SUCCESS = 0;
	private static final int AUTHENTICATION_FAILURE = -1;
	private static final int UNKNOWN_FAILURE = -2;
	private static final int CAPTCHA_REQUIRED = -3;
	private static final int TRY_AGAIN = -4;
	private SharedPreferences prefs;
	private EditText txtUsername;
	private EditText txtPassword;
	private CheckBox cbRemember;

	private ProgressDialog progressDialog = null;
	/**
	 * Created during field initialisation on the UI thread, so every dialog built here runs on the
	 * UI thread even when the result comes from the pool.
	 */
	private final Handler handler = new Handler(){
		
		@Override
		public void handleMessage(final android.os.Message msg) {
			// Dismissed first for every outcome, so the spinner from checkCredentials never
			// outlives the answer.
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}

			switch (msg.what) {
				// Both failure kinds show the same dialog; the exception travels in the message
				// bundle under "ex".
				case UNKNOWN_FAILURE:
					showException((Exception) msg.getData().getSerializable("ex"));
					break;
				case AUTHENTICATION_FAILURE:
					showException((Exception) msg.getData().getSerializable("ex"));
					break;
				case CAPTCHA_REQUIRED:
					// The captcha has to be solved on the site itself; Linkify turns the site
					// address in the message into a tappable link.
					String captchaSite = "http://www.youtube.com";
					SpannableString spStr = new SpannableString(getString(R.string.captcha_required_msg, captchaSite));
					Linkify.addLinks(spStr, Linkify.ALL);
					new AlertDialog.Builder(YouTubeAccountActivity.this)
						.setTitle(R.string.captcha)
						.setMessage(spStr)
						.show();
					break;
				case TRY_AGAIN:
					new AlertDialog.Builder(YouTubeAccountActivity.this)
						.setTitle(R.string.oooops)
						.setMessage(R.string.try_again)
						.setPositiveButton(android.R.string.ok, null)
						.show();
					break;
				case SUCCESS:
					AlertDialog.Builder builder = new Builder(YouTubeAccountActivity.this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle(R.string.success);
					builder.setMessage(R.string.credentials_successfully_verified);
					builder.show();
					break;
			}
		}
	};
	
	private void handleCredentialCheckException(final Exception e) {
		Message msg = Message.obtain();
		if (e instanceof CaptchaRequiredException) {
			msg.what = CAPTCHA_REQUIRED;
		} else if (e instanceof AuthenticationException || e instanceof BadAuthenticationException) {
			msg.what = AUTHENTICATION_FAILURE;
		} else if (e.getMessage() != null && e.getMessage().indexOf("no element found") != -1){
			msg.what = TRY_AGAIN;
		} else {
			msg.what = UNKNOWN_FAILURE;
		}
		Bundle data = new Bundle();
		// Exception is Serializable, so it can travel in the message bundle.
		data.putSerializable("ex", e);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Example: a message "Error 401" gets the info title, a blank line, the not-activated text and
	 * a take-me-there button opening the site; any other message shows as is under the problems
	 * title, and a null message gives an empty body.
	 */
	private void showException(final Throwable ex) {
		final String exMsg = ex.getMessage();
		String title = getString(R.string.problems);
		final StringBuilder buf = new StringBuilder(exMsg != null ? exMsg : "");
		// A builder so it can be filled only in the 401 case yet stay final for the click
		// listener; a non-empty value is what adds the button.
		final StringBuilder url = new StringBuilder();
		if (exMsg != null && ex.getMessage().contains("401")){
			url.append("http://www.youtube.com");
			title = getString(R.string.info);
			buf.append(System.getProperty("line.separator"))
			.append(System.getProperty("line.separator"))
			.append(getString(R.string.youtube_not_activated_msg));
		}
		SpannableString spStr = new SpannableString(buf.toString());
		Linkify.addLinks(spStr, Linkify.ALL);
		Builder builder = new AlertDialog.Builder(YouTubeAccountActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(spStr);
		
		if (url.length() > 0){
			builder.setPositiveButton(R.string.take_me_there, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())));
					dialog.dismiss();
				}
			});
		}
		builder.show();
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

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved before being replaced, so uncaughtException can pass exceptions on to it and
		// onDestroy can restore it.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.picasa_account);
		
		prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
		// Read once, for the first fill. Ticking the box clears the fields and fills them from the
		// Blogger account.
		final GoogleAccount account = AppUtil.getYouTubeAccount(this);
		CheckBox cb = (CheckBox) findViewById(R.id.cbUseBloggerAcc);
		// Checked before the listener is attached, so this call doesn't fire enableAndClear while
		// the text fields are still unassigned.
		cb.setChecked(useBloggerAccount());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Ticking clears the fields, disables them and fills them from the Blogger
				// account; unticking only clears and enables them.
				if (isChecked){
					enableAndClear();
					disable();
					fillView(AppUtil.getBloggerAccount(YouTubeAccountActivity.this));
				} else {
					enableAndClear();
				}
				// Committed on every toggle, so the choice holds the next time the screen opens.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(Constants.PREFS_YOUTUBE_ACC_USE_BLOGGER_ACC, isChecked);
				edit.commit();
			}
		});

		txtUsername = (EditText) findViewById(R.id.username);
		txtPassword = (EditText) findViewById(R.id.password);
		cbRemember = (CheckBox) findViewById(R.id.cbSavePassword);

		// Without Blogger reuse, the stored account fills the fields only if it is a
		// YouTubeAccount.
		if (useBloggerAccount()){
			disable();
			fillView(account);
		} else if (account instanceof YouTubeAccount){
			fillView(account);
		}
		
		Button btn = (Button) findViewById(R.id.btnSaveAccount);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				String username = txtUsername.getText().toString();
				String password = txtPassword.getText().toString();
				// Both fields must be non-empty; otherwise a dialog is shown and nothing is saved
				// or checked.
				if (!Utils.isNotEmpty(username) || !Utils.isNotEmpty(password)) {
					AppUtil.showDialog(
							YouTubeAccountActivity.this,
							getString(R.string.usr_pwd_missing_msg));
					return;
				}
				YouTubeAccountManager manager = new YouTubeAccountManager(YouTubeAccountActivity.this);
				// The password is stored only when Remember is ticked (an empty string otherwise),
				// but the check below always uses the typed password.
				manager.createAccount(username, cbRemember.isChecked() ? password : "");
				manager.close();
				
				Toast.makeText(YouTubeAccountActivity.this, getString(R.string.youtube_account_saved), Toast.LENGTH_SHORT).show();
				
				YouTubeAccountActivity.this.checkCredentials(username, password);
			}
		});
	}

	/**
	 * A null account leaves the fields untouched; the password is filled, and Remember ticked,
	 * only when the password is non-empty.
	 */
	private void fillView(final GoogleAccount account) {
		if (account != null){
			txtUsername.setText(account.getUsername());
		}
		if (account != null && account.getPassword() != null && account.getPassword().length() > 0) {
			txtPassword.setText(account.getPassword());
			cbRemember.setChecked(true);
		}
	}

	private void disable() {
		setViewsEnabled(false);
	}

	/**
	 * The Save button is disabled too, so nothing can be saved while the Blogger account is
	 * reused.
	 */
	private void setViewsEnabled(final boolean enabled) {
		View v = findViewById(R.id.username);
		v.setEnabled(enabled);
		
		findViewById(R.id.password).setEnabled(enabled);
		findViewById(R.id.cbSavePassword).setEnabled(enabled);
		findViewById(R.id.btnSaveAccount).setEnabled(enabled);
	}

	private void enableAndClear() {
		setViewsEnabled(true);
		
		txtUsername.setText("");
		txtPassword.setText("");
		cbRemember.setChecked(false);
	}

	/**
	 * Defaults to true when never set, so a first visit reuses the Blogger account.
	 */
	private boolean useBloggerAccount() {
		return prefs.getBoolean(Constants.PREFS_YOUTUBE_ACC_USE_BLOGGER_ACC, true);
	}
	
	private void checkCredentials(final String username, final String password) {
		// Dismissed by the handler on whichever message the worker sends.
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.verifying_credentials));
		((BloggerDroidApplication)getApplication()).getCommunicatorThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// An account built from the typed values, with no captcha token or answer.
					YouTubeUtil.verifyCredentials(new GoogleAccount() {
						
						@Override
						public String getUsername() {
							return username;
						}
						
						@Override
						public String getPassword() {
							return password;
						}
						
						@Override
						public String getCaptchaToken() {
							return null;
						}
						
						@Override
						public String getCaptchaAnswer() {
							return null;
						}
					});
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Any exception from the check becomes exactly one handler message.
					handleCredentialCheckException(e);
				}
			}
		});
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		// What this screen cannot show goes on; another thread's is shown on the UI thread.
		if (!AppUtil.passOnUncaughtException(this, previousHandler, thread, ex)) {
			// showException builds dialogs, so it is moved onto the UI thread.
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
		// Undoes the handler installed in onCreate.
		AppUtil.restoreUncaughtExceptionHandler(this, previousHandler);
	}
}
