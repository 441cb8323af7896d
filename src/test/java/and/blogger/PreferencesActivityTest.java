/*
 * Checks two things on the settings screen. The uploaded image size is stored as an int in the
 * PICCER preferences. The entry whose intent has the TEMPL_ADV_VIDEO action starts
 * TemplateActivity with that action.
 */
package and.blogger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	@Test
	public void storesChosenValuesAndOpensTheTemplateEditor() {
		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		Preference size = activity.getPreferenceScreen().findPreference("UPLOADED_IMG_SIZE");
		// The listener is called directly with the string "4"; the assertion shows it is stored as
		// the int 4.
		size.getOnPreferenceChangeListener().onPreferenceChange(size, "4");
		assertEquals(4, activity.getSharedPreferences("PICCER", 0).getInt("UPLOADED_IMG_SIZE", 0));

		ListView list = activity.getListView();
		// Finds the entry by its intent action rather than by its position, then clicks it the way
		// the list would.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference pref = (Preference) list.getAdapter().getItem(i);
			if (pref.getIntent() != null && "and.blogger.TEMPL_ADV_VIDEO".equals(pref.getIntent().getAction())) {
				list.performItemClick(null, i, i);
			}
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("and.blogger.TEMPL_ADV_VIDEO", started.getAction());
	}

	@Test
	public void uncaughtExceptionsShowFromWorkersAndGoOnFromTheMainThread() throws Exception {
		// This class runs on the plain Robolectric runner, so the shared check is called
		// statically on AppTestBase.
		AppTestBase.checkUncaughtExceptions(Robolectric.buildActivity(PreferencesActivity.class));
	}
}
