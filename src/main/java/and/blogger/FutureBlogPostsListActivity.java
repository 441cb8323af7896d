/*
 * Lists scheduled posts read through AppUtil.getScheduledPublications, and each row shows a
 * shortened title with the scheduled date and time. A post can be deleted from the row's click
 * dialog or its delete button, and the options menu deletes all of them. Most deletions rebuild
 * the Adapter so it reads storage again, while the row button removes the item from the in-memory
 * list and refreshes the view. A new Adapter is built on every onResume, so the list matches
 * storage whenever the screen returns.
 */
package and.blogger;

import and.blogger.model.FutureBlogPost;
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

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Future blog post ListView activity.
 */
public class FutureBlogPostsListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	private static final int MENU_DELETE_ALL = 1;
	
	private Context ctx;
	private final Handler handler = new Handler();
	private TextView empty;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Replaces the process-wide handler so uncaught exceptions in any other thread appear in
		// this activity's dialog.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.publ_posts_list);
		empty = (TextView)findViewById(R.id.empty);
		empty.setText(R.string.no_schedule);
		
		ListView listView = getListView();
		// ListView shows this text instead of rows whenever the adapter's count is zero.
		listView.setEmptyView(empty);
		registerForContextMenu(listView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilt on each resume so that changes made elsewhere to the stored schedule appear.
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
		
		// Android calls this each time the menu opens, so the item is added again each time;
		// onOptionsMenuClosed clears the menu so it never shows twice.
		menu.add(Menu.NONE, MENU_DELETE_ALL, order++, R.string.delete_all).setIcon(
				android.R.drawable.ic_menu_delete);
		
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
			
			// Deletes in storage first; the posted rebuild then reads an empty schedule and the
			// empty view appears.
			AppUtil.deleteScheduledPublications(ctx);
			handler.post(new Runnable() {
				public void run() {
					setListAdapter(new Adapter(ctx));		
				}
			});
			
			break;
		}
		
		return true;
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
				new AlertDialog.Builder(ctx)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.problems)
				.setMessage(ex.getMessage()).show();
			}
		});
	}
	
	private class Adapter extends BaseAdapter {
		
		private final Context ctx;
		
		private final List<FutureBlogPost> lst;
		
		public Adapter(Context ctx) {
			this.ctx = ctx;
			List<FutureBlogPost> scheduled = AppUtil.getScheduledPublications(ctx);
			// A separate copy, so the row delete button can remove entries without touching the
			// list AppUtil returned.
			lst = new ArrayList<FutureBlogPost>();
			for (FutureBlogPost scheduledPost : scheduled)
				lst.add(scheduledPost);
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
			FutureBlogPost post = lst.get(position);
			// Falls back to the position when an entry is null.
			return post == null ? position : post.getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final FutureBlogPost post = lst.get(position);
			// Recycled rows are reused, and every listener is set again below so a reused row
			// never acts on the post it showed before.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.history_row, null);
			}
			
			final String[] items = { getString(R.string.delete) };
			convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
							builder.setTitle(R.string.actions);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									
									switch (which) {
									// Index 0 matches the only entry in items, the delete label.
									case 0: //deleteItem
										AppUtil.deleteScheduledPublication(ctx, post.getId());
										handler.post(
												new Runnable() {
													@Override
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
			
			TextView title = (TextView) convertView
					.findViewById(R.id.history_title);
			TextView created = (TextView) convertView
					.findViewById(R.id.history_created);
			
			ImageButton btn = (ImageButton) convertView.findViewById(R.id.btnDelete);
			// The timestamp goes to the Date constructor, which reads it as milliseconds since the
			// epoch.
			final Date scheduledDate = new Date(post.getTimestamp());
			title.setText(trimTitle(post.getTitle()));
			created.setText(getString(
					R.string.scheduled, 
					DateFormat.getDateFormat(ctx).format(scheduledDate), 
					DateFormat.getTimeFormat(ctx).format(scheduledDate)));
			// Deletes from storage, then drops the item at the position captured when this row was
			// bound and refreshes the list without reloading.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtil.deleteScheduledPublication(ctx, post.getId());
					lst.remove(position);
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		private CharSequence trimTitle(String title) {
			// A 25-character title becomes its first 17 characters plus "...", 20 in all; null
			// titles and titles of 20 characters or fewer come back unchanged.
			return title == null || title.length() <= 20 
					? title
					: title.substring(0, 17) + "...";
		}
	}
}
