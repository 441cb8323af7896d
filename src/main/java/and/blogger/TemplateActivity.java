package and.blogger;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

/**
 * Edits the advanced picture template or the video template, as the starting action tells. The
 * text is kept in "PICCER" under the action's name, which the publisher reads.
 */
public class TemplateActivity extends Activity {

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
		setContentView(R.layout.template);
		final String action = getIntent().getAction();
		final boolean video = Constants.INTENT_ACTION_TEMPL_ADV_VIDEO.equals(action);
		setTitle(video ? R.string.template_adv_video : R.string.template_adv_pic);

		final SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
		final EditText txtTemplate = (EditText) findViewById(R.id.template);
		txtTemplate.setText(prefs.getString(action,
				video ? Constants.TEMPLATE_DEFAULT_ADV_VIDEO : Constants.TEMPLATE_DEFAULT_ADV_PICTURE));

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prefs.edit().putString(action, txtTemplate.getText().toString()).commit();
				finish();
			}
		});
	}
}
