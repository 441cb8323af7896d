/*
 * Lets the user choose Picasa credentials: either reuse the Blogger account, or enter, save and
 * verify a separate username and password. The choice is a stored flag. While it is set, the input
 * fields are disabled and filled from AppUtil.getPicasaAccount. Saving writes the account through
 * PicasaAccountManager and then checks the typed credentials on the application's communicator
 * thread pool. The background task reports back to the UI-thread handler with a Message whose what
 * is one of the status codes and whose bundle holds the exception under "ex". The handler
 * dismisses the progress dialog and shows the matching result dialog.
 */
package and.blogger;

import and.blogger.db.PicasaAccountManager;
import and.blogger.google.model.BadAuthenticationException;
import and.blogger.google.model.CaptchaRequiredException;
import and.blogger.model.GoogleAccount;
import and.blogger.model.PicasaAccount;
import and.blogger.util.AppUtil;
import and.blogger.util.PicasaUtil;
import and.blogger.util.Utils;

import android.app.Activity;
import android.app.AlertDialog;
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

public class PicasaAccountActivity extends Activity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Failures are negative and success is zero. The values only have to stay distinct and match
	 * the cases in the handler's switch.
	 */
	private static final int CAPTCHA_REQUIRED = -3;
	private static final int TRY_AGAIN = -4;
	private static final int UNKNOWN_FAILURE = -2;
	private static final int AUTHENTICATION_FAILURE = -1;
	private static final int SUCCESS = 0;

	private SharedPreferences prefs;

	private ProgressDialog progressDialog = null;

	private EditText txtPassword;

	private EditText txtUsername;

	private CheckBox cbRemember;

	/**
	 * handleMessage runs on the UI thread. It closes any progress dialog first, whatever the
	 * outcome, so a failed check never leaves the spinner up.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case TRY_AGAIN:
				new AlertDialog.Builder(PicasaAccountActivity.this).setTitle(R.string.oooops).setMessage(
						R.string.try_again).setPositiveButton(android.R.string.ok, null).show();
				break;
			case CAPTCHA_REQUIRED:
				String captchaSite = "http://picasaweb.google.com";
				SpannableString spStr = new SpannableString(getString(R.string.captcha_required_msg, captchaSite));
				// Linkify turns the site address in the formatted message into a tappable link.
				Linkify.addLinks(spStr, Linkify.ALL);
				new AlertDialog.Builder(PicasaAccountActivity.this).setTitle(R.string.captcha).setMessage(spStr)
						.show();
				break;
			case UNKNOWN_FAILURE:
				// UNKNOWN_FAILURE and AUTHENTICATION_FAILURE both read the exception that
				// handleCredentialCheckException stored under "ex".
				showException((Exception) msg.getData().getSerializable("ex"));
				break;
			case AUTHENTICATION_FAILURE:
				showException((Exception) msg.getData().getSerializable("ex"));
				break;
			case SUCCESS:
				AlertDialog.Builder builder = new AlertDialog.Builder(PicasaAccountActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.success);
				builder.setMessage(R.string.credentials_successfully_verified);
				builder.show();
				break;
			}
		}
	};

	/**
	 * Maps an exception to a status code, checking captcha first, then the two authentication
	 * types, then the message text. For example, a plain exception whose message contains "no
	 * element found" becomes TRY_AGAIN, and one with a null message becomes UNKNOWN_FAILURE. The
	 * exception is attached in every case, though only the failure cases read it.
	 */
	private void handleCredentialCheckException(Exception e) {
		Message msg = Message.obtain();
		if (e instanceof CaptchaRequiredException) {
			msg.what = CAPTCHA_REQUIRED;
		} else if (e instanceof AuthenticationException || e instanceof BadAuthenticationException) {
			msg.what = AUTHENTICATION_FAILURE;
		} else {
			if (e.getMessage() != null && e.getMessage().indexOf("no element found") != -1) {
				msg.what = TRY_AGAIN;
			} else {
				msg.what = UNKNOWN_FAILURE;
			}
		}
		Bundle data = new Bundle();
		data.putSerializable("ex", e);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * A message containing "404" is treated as an account where Picasa is not active. The title
	 * becomes info, two line separators and an explanation are appended, and a button is added
	 * that opens the Picasa web address in a browser. A null message gives an empty body.
	 */
	private void showException(Throwable ex) {
		String exMsg = ex.getMessage();
		String title = getString(R.string.problems);
		final StringBuilder buf = new StringBuilder(exMsg != null ? exMsg : "");
		final StringBuilder url = new StringBuilder();
		if (exMsg != null && ex.getMessage().contains("404")) {
			url.append("http://picasaweb.google.com");
			title = getString(R.string.info);
			buf.append(System.getProperty("line.separator")).append(System.getProperty("line.separator")).append(
					getString(R.string.picasa_not_activated_msg));
		}

		SpannableString spStr = new SpannableString(buf.toString());
		Linkify.addLinks(spStr, Linkify.ALL);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(spStr);
		// The button is added only when the 404 branch filled url.
		if (url.length() > 0) {
			builder.setPositiveButton(R.string.take_me_there, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.picasa_account);

		this.prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

		// Read once here, for the screen's first fill. Ticking the box clears the fields and fills
		// them from the Blogger account.
		final GoogleAccount account = AppUtil.getPicasaAccount(this);

		CheckBox cb = (CheckBox) findViewById(R.id.cbUseBloggerAcc);
		cb.setChecked(useBloggerAccount());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					enableAndClear();
					disable();
					fillView(AppUtil.getBloggerAccount(PicasaAccountActivity.this));
				} else {
					enableAndClear();
				}
				// The flag is saved on every toggle, and commit writes it before returning.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(Constants.PREFS_PICASA_ACC_USE_BLOGGER_ACC, isChecked);
				edit.commit();
			}
		});

		// These lookups must come before the disable and fillView calls below, which use the
		// fields.
		this.txtUsername = (EditText) findViewById(R.id.username);
		this.txtPassword = (EditText) findViewById(R.id.password);
		this.cbRemember = (CheckBox) findViewById(R.id.cbSavePassword);

		if (useBloggerAccount()) {
			disable();
			fillView(account);
		} else {
			// When the Blogger account is not used, the fields are filled only if the stored
			// account is a PicasaAccount. Otherwise they stay empty.
			if (account instanceof PicasaAccount) {
				fillView(account);
			}
		}

		Button btn = (Button) findViewById(R.id.btnSaveAccount);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = txtUsername.getText().toString();
				String password = txtPassword.getText().toString();
				if (Utils.isNotEmpty(username) && Utils.isNotEmpty(password)) {
					PicasaAccountManager manager = new PicasaAccountManager(PicasaAccountActivity.this);
					// The password is saved only when remember is checked, and an empty string
					// otherwise. Verification still uses the typed password.
					manager.createAccount(username, cbRemember.isChecked() ? password : "");
					manager.close();
					Toast.makeText(PicasaAccountActivity.this, getString(R.string.picasa_account_saved), Toast.LENGTH_SHORT).show();
					checkCredentials(username, password);
				} else {
					AppUtil.showDialog(PicasaAccountActivity.this, getString(R.string.usr_pwd_missing_msg));
				}
			}
		});
	}

	private void fillView(final GoogleAccount account) {
		if (account != null) {
			txtUsername.setText(account.getUsername());
		}
		// The password is filled in and remember checked only for a non-empty stored password,
		// which matches saving an empty string when remember is off.
		if (account != null && account.getPassword() != null && account.getPassword().length() > 0) {
			txtPassword.setText(account.getPassword());
			cbRemember.setChecked(true);
		}
	}

	private void disable() {
		setViewsEnabled(false);
	}

	/**
	 * Toggles the username, password, remember checkbox and save button together, so no save is
	 * possible while the Blogger account is in use.
	 */
	private void setViewsEnabled(boolean enabled) {
		View v = findViewById(R.id.username);
		v.setEnabled(enabled);
		v = findViewById(R.id.password);
		v.setEnabled(enabled);
		v = findViewById(R.id.cbSavePassword);
		v.setEnabled(enabled);
		v = findViewById(R.id.btnSaveAccount);
		v.setEnabled(enabled);
	}

	/**
	 * Only the screen is cleared. The stored account is not changed until the user saves again.
	 */
	private void enableAndClear() {
		setViewsEnabled(true);
		txtUsername.setText("");
		txtPassword.setText("");
		cbRemember.setChecked(false);
	}

	private boolean useBloggerAccount() {
		// Defaults to true when the key is absent, so the Blogger account is used until the user
		// unchecks the box.
		return prefs.getBoolean(Constants.PREFS_PICASA_ACC_USE_BLOGGER_ACC, true);
	}

	private void checkCredentials(final String username, final String password) {
		// Kept in the field so the handler can dismiss it when the result message arrives.
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.verifying_credentials));
		((BloggerDroidApplication) getApplication()).getCommunicatorThreadPool().execute(
				new Runnable() {
					@Override
					public void run() {
						try {
							// Wraps the typed credentials with no captcha token or answer.
							PicasaUtil.verifyCredentials(new GoogleAccount() {
								public String getUsername() {
									return username;
								}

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
							// Reached only if verifyCredentials returns without throwing.
							Message msg = Message.obtain();
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						} catch (Exception e) {
							// Any failure becomes a status message through
							// handleCredentialCheckException, so the progress dialog is always
							// dismissed.
							handleCredentialCheckException(e);
						}
					}
				});
	}

	@Override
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
		AppUtil.restoreUncaughtExceptionHandler(this, previousHandler);
	}

}
