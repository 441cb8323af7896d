/*
 * Builds the app's settings screen in code and keeps each edited value in the private "PICCER"
 * preferences file, the same file the publish receiver hands to the publisher. onCreate opens that
 * file and onResume rebuilds the whole preference tree, so onCreate must run first. Each create
 * method adds one category to a shared root screen. Categories hold link entries that start other
 * activities, and value entries whose change listeners copy the new value into "PICCER". The
 * activity also starts and ends an analytics session with its visibility, and installs itself as
 * the process-wide handler for uncaught exceptions.
 */
package and.blogger;

import and.blogger.util.AppUtil;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.flurry.android.FlurryAgent;

/**
 * Prefs activity
 *
 */

public class PreferencesActivity extends PreferenceActivity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	// Used for Preferences
	private SharedPreferences prefs;



	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Starts an analytics session each time the activity becomes visible; the end call in
		// onStop closes it, so each visible period counts as one session.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the session opened in onStart.
		FlurryAgent.onEndSession(this);
	
	}

	
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every exception left uncaught on any thread now reaches uncaughtException below, which
		// shows one from another thread in an alert dialog; each run of onCreate sets the handler again.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Every change listener writes to this file, and every checkbox reads its starting state
		// from it. The listeners read this field when they fire, and the lifecycle runs onCreate
		// before onResume builds the screen, so it is set by then.
		this.prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The tree is rebuilt on every resume, so checkbox states are reread from "PICCER" each
		// time the user returns, for example from one of the account screens.
		setPreferenceScreen(createPrefsScreen());
	}

	/**
	 * create prefs screen
	 *
	 * @return PreferenceScreen
	 */
	private PreferenceScreen createPrefsScreen() {

		// The order of the calls below sets the order of categories on screen: Blogger, Picasa,
		// YouTube, general post settings, notifications, misc.
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		createBloggerSettings(root);
		createPicasaSettings(root);
		createYouTubeSettings(root);
		createGeneralBlogPostPreferences(root);
		createNotificationPreferences(root);
		createMiscPreferences(root);

		return root;
	}

	/**
	 * create picasa settings
	 *
	 * @param root
	 */
	private void createPicasaSettings(final PreferenceScreen root) {
		// This category holds a single link entry and stores no values.
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
		prefsCategory.setTitle(R.string.prefsPicasa);
		root.addPreference(prefsCategory);

		PreferenceScreen intentPref;

		intentPref = getPreferenceManager().createPreferenceScreen(this);
		// A nested PreferenceScreen that carries an intent works as a link: tapping it starts
		// PicasaAccountActivity.
		intentPref.setIntent(new Intent(this, PicasaAccountActivity.class));
		intentPref.setTitle(R.string.picasa_account);
		intentPref.setSummary(R.string.picasa_account_desc);
		prefsCategory.addPreference(intentPref);

	}

	/**
	 * create youtube settings
	 *
	 * @param root
	 */
	private void createYouTubeSettings(final PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
		prefsCategory.setTitle(R.string.prefsYouTube);
		root.addPreference(prefsCategory);

		PreferenceScreen intentPref;

		intentPref = getPreferenceManager().createPreferenceScreen(this);
		intentPref.setIntent(new Intent(this, YouTubeAccountActivity.class));
		intentPref.setTitle(R.string.youtube_account);
		intentPref.setSummary(R.string.youtube_account_desc);
		prefsCategory.addPreference(intentPref);

		// entries for preference
		final String[] entryValues = new String[] {"1", "2"};
		// Labels match entryValues by index: "1" is the embed option and "2" the link option.
		final String[] entries = new String[] {
				getString(R.string.youtube_share_clip_embed),
				getString(R.string.youtube_share_clip_as_link)
		};

		ListPreference listPrefs = new ListPreference(this);
		listPrefs.setEntries(entries);
		listPrefs.setEntryValues(entryValues);
		// The default applies only while the preference manager has no value stored under this
		// key.
		listPrefs.setDefaultValue(Constants.DEFAULT_YOUTUBE_SHARE_AS);
		listPrefs.setDialogTitle(R.string.youtube_share_clip);
		listPrefs.setTitle(R.string.youtube_share_clip);
		listPrefs.setSummary(R.string.youtube_share_clip_desc);
		listPrefs.setKey(Constants.PREFS_YOUTUBE_SHARE_AS);

		// Copies the chosen value into "PICCER" as a String, for example "2" for sharing as a
		// link. Returning true lets the list preference accept the change.
		listPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(Constants.PREFS_YOUTUBE_SHARE_AS, (String)newValue);
				editor.commit();
				return true;
			}
		});

		prefsCategory.addPreference(listPrefs);

	}

	/**
	 * create notification prefs
	 *
	 * @param root
	 */
	private void createNotificationPreferences(PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
		prefsCategory.setTitle(R.string.prefsNotifications);
		root.addPreference(prefsCategory);

		CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION);
		checkBoxPref.setTitle(R.string.lblShowSuccessNotification);
		checkBoxPref.setSummary(R.string.lblShowSuccessNotificationDesc);
		// The starting state is read from "PICCER" and is true when the key was never written.
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION, true));
		// Each toggle writes the new Boolean into "PICCER". The cast holds because a
		// CheckBoxPreference reports its new state as a Boolean.
		checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_SHOW_SUCCESS_NOTIFICATION, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);

	}

	/**
	 * create misc prefs
	 *
	 * @param root
	 */
	private void createMiscPreferences(PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
		prefsCategory.setTitle(R.string.prefsMisc);
		root.addPreference(prefsCategory);

		CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_SUPPORT_BLOGGER_DROID);
		checkBoxPref.setTitle(R.string.lblShowSupportBloggerDroidDialog);
		checkBoxPref.setSummary(R.string.lblShowSupportBloggerDroidDialogDesc);
		// Shown checked when the key has never been written.
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_SUPPORT_BLOGGER_DROID, true));
		checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_SUPPORT_BLOGGER_DROID, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);

	}

	/**
	 * create GeneralBlogPostPreferences
	 *
	 * @param root
	 */
	private void createGeneralBlogPostPreferences(final PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
		prefsCategory.setTitle(R.string.prefsGeneralBlogPostPrefs);
		root.addPreference(prefsCategory);

		// entries for preference
		final String[] entryValues = new String[] {"144", "288", "400", "800"};
		// Labels match the values by index, and the stored value is the pixel width string:
		// picking the medium entry stores "400".
		final String[] entries = new String[] {
				getString(R.string.thumbnail) + " 144px",
				getString(R.string.small) + " 288px",
				getString(R.string.medium) + " 400px",
				getString(R.string.large) + " 800px"
		};

		ListPreference listPrefs = new ListPreference(this);
		listPrefs.setEntries(entries);
		listPrefs.setEntryValues(entryValues);
		listPrefs.setDefaultValue(Constants.DEFAULT_BLOG_IMAGE_SIZE);
		listPrefs.setDialogTitle(R.string.lblBlogImageSize);
		listPrefs.setTitle(R.string.lblBlogImageSize);
		listPrefs.setSummary(R.string.lblBlogImageSizeDesc);
		listPrefs.setKey(Constants.PREFS_BLOG_IMG_SIZE);
		listPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				// This value is stored as a String, while the two image lists below store ints, so
				// readers must use the matching getter.
				editor.putString(Constants.PREFS_BLOG_IMG_SIZE, (String)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(listPrefs);

		// entries for preference
		final String[] imageSizeValues = new String[] {"1", "2", "4"};
		// Values pair with percentages by index, so the percentage is 100 divided by the value:
		// "1" is 100 %, "2" is 50 % and "4" is 25 %.
		final String[] imageSizeEntries = new String[] {"100 %", "50 %", "25 %"};
		ListPreference imageSizePrefs = new ListPreference(this);
		imageSizePrefs.setEntries(imageSizeEntries);
		imageSizePrefs.setEntryValues(imageSizeValues);
		imageSizePrefs.setDefaultValue(String.valueOf(Constants.DEFAULT_IMAGE_SIZE));
		imageSizePrefs.setDialogTitle(R.string.lblUploadedImageSize);
		imageSizePrefs.setTitle(R.string.lblUploadedImageSize);
		imageSizePrefs.setSummary(R.string.lblUploadedImageSizeDesc);
		imageSizePrefs.setKey(Constants.PREFS_UPLOADED_IMG_SIZE);
		imageSizePrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				// The value is parsed to an int before it is stored, so picking "25 %" stores 4.
				// Only strings from imageSizeValues can be chosen, so parseInt gets a numeric
				// string.
				editor.putInt(Constants.PREFS_UPLOADED_IMG_SIZE, Integer.parseInt((String)newValue));
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(imageSizePrefs);

		// entries for preference
		final String[] imageQualityValues = new String[] { "100", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0" };
		// Labels and values are the same, 100 down to 0 in steps of 10.
		final String[] imageQualityEntries = new String[] { "100", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0" };
		ListPreference imageQualityPrefs = new ListPreference(this);
		imageQualityPrefs.setEntries(imageQualityEntries);
		imageQualityPrefs.setEntryValues(imageQualityValues);
		imageQualityPrefs.setDefaultValue(String.valueOf(Constants.DEFAULT_IMAGE_QUALITY));
		imageQualityPrefs.setDialogTitle(R.string.lblUploadedImageQuality);
		imageQualityPrefs.setTitle(R.string.lblUploadedImageQuality);
		imageQualityPrefs.setSummary(R.string.lblUploadedImageQualityDesc);
		imageQualityPrefs.setKey(Constants.PREFS_UPLOADED_IMG_QUALITY);
		imageQualityPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				// Stored as an int, so choosing "70" writes 70.
				editor.putInt(Constants.PREFS_UPLOADED_IMG_QUALITY, Integer.parseInt((String)newValue));
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(imageQualityPrefs);

		CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR);
		checkBoxPref.setTitle(R.string.lblReplaceNewLine);
		checkBoxPref.setSummary(R.string.lblReplaceNewLineDesc);
		// Defaults to checked when the key is absent.
		checkBoxPref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR, true));
		checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_REPLACE_NL_WITH_BR, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(checkBoxPref);

		CheckBoxPreference capitalizeTitlePref = new CheckBoxPreference(this);
		capitalizeTitlePref.setKey(Constants.PREFS_EDITOR_CAPITALIZE_TITLE);
		capitalizeTitlePref.setTitle(R.string.lblCapitalizeTitle);
		capitalizeTitlePref.setSummary(R.string.lblCapitalizeTitleDesc);
		// Defaults to unchecked, as do the sentence-capitalisation and advanced-mode boxes below.
		capitalizeTitlePref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_CAPITALIZE_TITLE, false));
		capitalizeTitlePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_CAPITALIZE_TITLE, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(capitalizeTitlePref);

		CheckBoxPreference capitalizeSentencesPref = new CheckBoxPreference(this);
		capitalizeSentencesPref.setKey(Constants.PREFS_EDITOR_CAPITALIZE_SENTENCES);
		capitalizeSentencesPref.setTitle(R.string.lblCapitalizeSentences);
		capitalizeSentencesPref.setSummary(R.string.lblCapitalizeSentencesDesc);
		capitalizeSentencesPref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_CAPITALIZE_SENTENCES, false));
		capitalizeSentencesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_CAPITALIZE_SENTENCES, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(capitalizeSentencesPref);

		PreferenceScreen intentPref;

		intentPref = getPreferenceManager().createPreferenceScreen(this);
		Intent advPicIntent = new Intent(this, TemplateActivity.class);
		// Both template links start TemplateActivity, and this action string is all that tells
		// them apart; the video link below uses its own action.
		advPicIntent.setAction(Constants.INTENT_ACTION_TEMPL_ADV_PICS);
		intentPref.setIntent(advPicIntent);
		intentPref.setTitle(R.string.template_adv_pic);
		intentPref.setSummary(R.string.template_adv_pic_desc);
		prefsCategory.addPreference(intentPref);

		intentPref = getPreferenceManager().createPreferenceScreen(this);
		Intent advVideoIntent = new Intent(this, TemplateActivity.class);
		advVideoIntent.setAction(Constants.INTENT_ACTION_TEMPL_ADV_VIDEO);
		intentPref.setIntent(advVideoIntent);
		intentPref.setTitle(R.string.template_adv_video);
		intentPref.setSummary(R.string.template_adv_video_desc);
		prefsCategory.addPreference(intentPref);

		CheckBoxPreference advModePref = new CheckBoxPreference(this);
		advModePref.setKey(Constants.PREFS_EDITOR_ADV_MODE);
		advModePref.setTitle(R.string.lblAdvanceMode);
		advModePref.setSummary(R.string.lblAdvanceModeDesc);
		// Advanced mode defaults to off when the key has never been written.
		advModePref.setChecked(prefs.getBoolean(Constants.PREFS_EDITOR_ADV_MODE, false));
		advModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constants.PREFS_EDITOR_ADV_MODE, (Boolean)newValue);
				editor.commit();
				return true;
			}
		});
		prefsCategory.addPreference(advModePref);

	}

	/**
	 * create blogger settings
	 *
	 * @param root
	 */
	private void createBloggerSettings(final PreferenceScreen root) {
		PreferenceCategory prefsCategory = new PreferenceCategory(this);
		prefsCategory.setTitle(R.string.prefsBlogger);
		root.addPreference(prefsCategory);

		PreferenceScreen intentPref;

		// The Blogger category holds two link entries, the account screen and the blog list, and
		// stores no values itself.
		intentPref = getPreferenceManager().createPreferenceScreen(this);
		intentPref.setIntent(new Intent(this, BloggerAccountActivity.class));
		intentPref.setTitle(R.string.blogger_account);
		intentPref.setSummary(R.string.blogger_account_desc);
		prefsCategory.addPreference(intentPref);

		intentPref = getPreferenceManager().createPreferenceScreen(this);
		intentPref.setIntent(new Intent(this, BlogListActivity.class));
		intentPref.setTitle(R.string.blogs);
		intentPref.setSummary(R.string.blogs_desc);
		prefsCategory.addPreference(intentPref);

	}

	private void showException(Throwable ex) {
		// Builds and shows an alert titled with the problems string, with the throwable's message
		// as its text.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.problems)
				.setMessage(ex.getMessage())
				.show();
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
