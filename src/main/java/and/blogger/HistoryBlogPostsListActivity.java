/*
 * Shows the saved history of blog posts as a list and lets the user load one back into the editor
 * or delete it. Each Adapter takes a snapshot of AppUtil.getHistory when it is built. After a
 * deletion a fresh Adapter is set through the UI handler so the list is read again from storage.
 * The row's delete button is the exception: it removes only the in-memory entry. Loading a post
 * saves it through AppUtil.persistNewBlogPost and closes the activity. If any attached media fails
 * verification, the user chooses between loading the text only and deleting the entry.
 */
package and.blogger;

import and.blogger.model.HistoryBlogPost;
import and.blogger.model.SelectedMedia;
import and.blogger.util.AppUtil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryBlogPostsListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	private static final int MENU_DELETE_ALL = 1;

	private Adapter adapter;

	private TextView empty;

	private Context ctx;

	/**
	 * Built on the thread that creates the activity, so the Runnables posted here run on the UI
	 * thread, even when they are posted from the uncaught-exception path.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ctx = this;
		// Replaces the default handler for the whole process, so uncaught throwables from any
		// other thread end in this activity's dialog until another activity registers itself.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setTitle(R.string.history);
		setContentView(R.layout.publ_posts_list);
		empty = (TextView) findViewById(R.id.empty);
		empty.setText(R.string.no_history);
		ListView listView = getListView();
		// While the adapter reports a count of zero, the list is hidden and the no-history text is
		// shown.
		listView.setEmptyView(empty);
		registerForContextMenu(listView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so history saved elsewhere while this screen was hidden appears
		// when it returns.
		adapter = new Adapter(this);
		setListAdapter(adapter);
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		int order = 0;
		// onPrepareOptionsMenu runs each time the menu opens, so the item is added here, and
		// onOptionsMenuClosed clears the menu so it is not added twice.
		menu.add(Menu.NONE, MENU_DELETE_ALL, order++, R.string.clear_history).setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		menu.clear();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE_ALL:
			// The new Adapter reads the now-empty history, so the list switches to the empty view.
			AppUtil.deleteHistoryBlogPosts(ctx);
			handler.post(new Runnable() {
				public void run() {
					setListAdapter(new Adapter(ctx));
				}
			});
			break;
		}
		return true;
	}

	/**
	 * Checks the post's media before loading. With null media, or all media verified, the post is
	 * saved with its media and the screen closes. Otherwise a dialog offers a text-only load or
	 * deletion of the history entry.
	 */
	private void loadHistoryInEditor(final HistoryBlogPost post) {

		boolean missingResources = false;
		if (post.getMedia() != null) {
			// The loop stops at the first item that fails verification. If every item passes,
			// missingResources ends false.
			for (SelectedMedia sm : post.getMedia().values()) {
				if (!AppUtil.verifyMedia(ctx, sm)) {
					missingResources = true;
				} else {
					missingResources = false;
				}
				if (missingResources) {
					break;
				}
			}
		}
		if (missingResources) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(R.string.missing_resources);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(R.string.missing_resources_msg);
			builder.setPositiveButton(R.string.load_history_text_only, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Text-only load: null is passed in place of the serialized media string.
					AppUtil.persistNewBlogPost(ctx, post.getTitle(), post.getText(), null, post.getLabels(), true,
							0);
					finish();
				}
			});
			builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppUtil.deleteHistoryBlogPost(ctx, post.getId());
					handler.post(new Runnable() {
						public void run() {
							setListAdapter(new Adapter(ctx));
						}
					});
				}
			});
			builder.show();
		} else {
			// The media map is turned into a string by AppUtil.parseAdvMediaToString before it is
			// saved with the post.
			AppUtil.persistNewBlogPost(ctx, post.getTitle(), post.getText(), AppUtil.parseAdvMediaToString(post.getMedia()),
					post.getLabels(), true, 0);
			finish();
		}
	}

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

	/**
	 * Posted to the handler because uncaughtException can be called on a non-UI thread.
	 */
	private void showException(final Throwable ex) {
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.problems)
						.setMessage(ex.getMessage()).show();
			}
		});
	}

	private class Adapter extends BaseAdapter {

		private final Context ctx;
		private final List<HistoryBlogPost> lst;

		public Adapter(Context ctx) {
			this.ctx = ctx;
			// Copied into the adapter's own list so the row delete button can remove entries
			// without changing the list AppUtil returned.
			List<HistoryBlogPost> history = AppUtil.getHistory(ctx);
			lst = new ArrayList<HistoryBlogPost>();
			for (HistoryBlogPost h : history) {
				lst.add(h);
			}
		}

		@Override
		public int getCount() {
			return lst.size();
		}

		@Override
		public Object getItem(int position) {
			return lst.get(position);
		}

		@Override
		public long getItemId(int position) {
			final HistoryBlogPost post = lst.get(position);
			// Falls back to the row position when the entry is null.
			return post == null ? position : post.getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HistoryBlogPost post = lst.get(position);
			View v = convertView;
			// Reuses a recycled row when there is one. Both click listeners are set again on every
			// call, so a reused row acts on the post now shown at this position.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.history_row, null);
			}
			// The item order must match the switch below: index 0 loads, index 1 deletes.
			final String[] items = { getString(R.string.load), getString(R.string.delete) };
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.actions);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								loadHistoryInEditor(post);
								break;
							case 1:
								AppUtil.deleteHistoryBlogPost(ctx, post.getId());
								handler.post(new Runnable() {
									public void run() {
										setListAdapter(new Adapter(ctx));
									}
								});
								break;
							}
						}
					}).show();
				}
			});
			TextView title = (TextView) v.findViewById(R.id.history_title);
			TextView created = (TextView) v.findViewById(R.id.history_created);
			ImageButton btn = (ImageButton) v.findViewById(R.id.btnDelete);
			title.setText(trimTitle(post.getTitle()));
			// The date and the time are each formatted with the device's locale format before
			// being put into the history_created string.
			created
					.setText(getString(R.string.history_created, DateFormat.getDateFormat(ctx).format(post.getCreated()),
							DateFormat.getTimeFormat(ctx).format(post.getCreated())));
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppUtil.deleteHistoryBlogPost(ctx, post.getId());
					// Removes the entry and refreshes in memory only, without reading storage
					// again as the dialog path does.
					lst.remove(position);
					notifyDataSetChanged();
				}
			});
			return v;
		}

		private CharSequence trimTitle(String title) {
			// Titles over 20 characters become the first 17 plus "...". For example, a
			// 25-character title gives 17 + 3 = 20 characters. Shorter titles and null pass
			// through unchanged.
			return title != null && title.length() > 20 ? title.substring(0, 17) + "..." : title;
		}

	}

}
