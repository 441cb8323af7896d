/*
 * Tests the Picasa account screen. By default the screen mirrors the stored Blogger account in
 * disabled fields. Saving an own account verifies it against the servers fixture after a flush,
 * shows a toast and a result dialog, and stores it apart from the YouTube account. Failures are
 * checked for a wrong password, for an account without Picasa (a note containing 404 with a
 * take-me-there button) and for a blank user name.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import and.blogger.google.model.BadAuthenticationException;
import and.blogger.model.PicasaAccount;
import and.blogger.util.AppUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PicasaAccountActivityTest extends AppTestBase {

	/** Unticks "use the Blogger account", types the account and saves it. */
	static void saveOwnAccount(Activity activity, String user, String password) throws Exception {
		((CheckBox) activity.findViewById(R.id.cbUseBloggerAcc)).setChecked(false);
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		((CheckBox) activity.findViewById(R.id.cbSavePassword)).setChecked(true);
		// For valid input the check finishes only after flush(), so callers flush before reading
		// the dialog. The blank-user case below reports at once.
		activity.findViewById(R.id.btnSaveAccount).performClick();
	}

	@Test
	public void usesTheBloggerAccountOrSavesAndVerifiesItsOwn() throws Exception {
		// With storeAccount(true) the disabled password field is filled too. In the YouTube test,
		// storeAccount(false) leaves it empty.
		storeAccount(true);
		// The first addAccount flag allows Picasa and the second YouTube, as the saves in this and
		// the YouTube test show.
		servers.addAccount("pics@example.com", "pics", true, false);
		PicasaAccountActivity activity = Robolectric.setupActivity(PicasaAccountActivity.class);
		assertTrue(((CheckBox) activity.findViewById(R.id.cbUseBloggerAcc)).isChecked());
		assertFalse(activity.findViewById(R.id.username).isEnabled());
		assertEquals(USER, text(activity, R.id.username));
		assertEquals(PASSWORD, text(activity, R.id.password));

		saveOwnAccount(activity, "pics@example.com", "pics");
		flush();
		assertEquals(activity.getString(R.string.picasa_account_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.credentials_successfully_verified), messageOf(latestDialog()));
		assertTrue(AppUtil.getPicasaAccount(app) instanceof PicasaAccount);
		assertEquals("pics@example.com", AppUtil.getPicasaAccount(app).getUsername());
		// Saving a Picasa account leaves the YouTube account on the Blogger user.
		assertEquals(USER, AppUtil.getYouTubeAccount(app).getUsername());

		// Reopening shows the saved own account: checkbox unticked and its user name filled in.
		PicasaAccountActivity reopened = Robolectric.setupActivity(PicasaAccountActivity.class);
		assertFalse(((CheckBox) reopened.findViewById(R.id.cbUseBloggerAcc)).isChecked());
		assertEquals("pics@example.com", text(reopened, R.id.username));
	}

	@Test
	public void showsWhyTheAccountCannotBeUsed() throws Exception {
		storeAccount(true);
		servers.addAccount("nopics@example.com", "pw", false, true);
		PicasaAccountActivity activity = Robolectric.setupActivity(PicasaAccountActivity.class);
		// USER with a wrong password fails, and the dialog text equals
		// BadAuthenticationException's message.
		saveOwnAccount(activity, USER, "wrong");
		flush();
		assertEquals(new BadAuthenticationException().getMessage(), messageOf(latestDialog()));

		saveOwnAccount(activity, "nopics@example.com", "pw");
		flush();
		AlertDialog note = latestDialog();
		assertTrue(messageOf(note).contains("404"));
		assertTrue(messageOf(note).contains(activity.getString(R.string.picasa_not_activated_msg)));
		assertEquals(activity.getString(R.string.take_me_there), note.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		// An empty user name is rejected straight away, so the dialog is read without a flush.
		saveOwnAccount(activity, "", "pw");
		assertEquals(activity.getString(R.string.usr_pwd_missing_msg), messageOf(latestDialog()));
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		storeAccount(true);
		checkUncaughtExceptions(Robolectric.buildActivity(PicasaAccountActivity.class));
	}
}
