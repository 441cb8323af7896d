/*
 * Shows the stored blogs as radio buttons, with the default blog from the preferences checked, and
 * lets the user choose a new default. The refresh menu item shows a progress dialog and fetches
 * the blogs on the application's thread pool. The handler, on the UI thread, dismisses the dialog
 * and either rebuilds the adapter from BlogManager or shows the worker's exception. onCreate
 * installs this screen as the default uncaught exception handler, and onDestroy hands the previous
 * one back.
 */
package and.blogger;

import and.blogger.db.BlogManager;
import and.blogger.model.Blog;
import and.blogger.model.BloggerAccount;
import and.blogger.util.AppUtil;
import and.blogger.util.BloggerUtil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class BlogListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Id of the single item added in onCreateOptionsMenu.
	 */
	private static final int MENU_REFRESH = Menu.FIRST;
	private TextView empty;
	/**
	 * The field is initialised while the activity is built on the main thread, so handleMessage
	 * runs on the UI thread. what 1 means the refresh succeeded; any other value carries the
	 * failure's exception under "ex".
	 */
	private final Handler handler = new Handler() { 
        public void handleMessage(Message msg) 
        {
        	if(progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.dismiss();
        	}
        	if(msg.what == 1) {
	        	// The list is read again from the local store rather than from the worker's
	        	// result, and the manager is closed right after the read.
	        	BlogManager blogManager = new BlogManager(BlogListActivity.this);		        	
	    		setListAdapter(new Adapter(BlogListActivity.this, blogManager.getBlogs(), getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)));
	    		blogManager.close();	        	
        	} else {
        		Exception ex = (Exception)msg.getData().getSerializable("ex");
        		showException(ex);
        	}
        }
	};
	private ProgressDialog progressDialog;
	
	private void showException(Throwable ex)
	{
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.problems).setMessage(ex.getMessage()).show();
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
        // Replaces the process-wide default handler, so uncaught exceptions from other threads
        // without their own handler end up in showException.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        String username = getString(R.string.not_set);                
        BloggerAccount bloggerAccount = AppUtil.getBloggerAccount(this);        
        if(bloggerAccount != null) {
        	username = bloggerAccount.getUsername();
        }
        this.setTitle(getString(R.string.blog_list, username));

        setContentView(R.layout.blog_list);
        
        empty = (TextView)findViewById(R.id.empty);
        
        ListView list  = getListView();
        // Choice mode is none because the list does not track the checked row; the radio buttons
        // and the Adapter's listener keep exactly one checked.
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        list.setEmptyView(empty);
        
        BlogManager blogManager = new BlogManager(this);        
		setListAdapter(new Adapter(this, blogManager.getBlogs(), getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)));
		blogManager.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	       super.onCreateOptionsMenu(menu);       
    
        /* Initialize the basic options Menu. */
    	MenuItem item = menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.refresh);
    	item.setIcon(android.R.drawable.ic_menu_rotate);    	
        
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// The dialog stays open until the handler receives the worker's success or failure
    	// message.
    	progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.updating_blog_list));
        
    	final BloggerDroidApplication app = (BloggerDroidApplication)getApplication();
		app.getCommunicatorThreadPool().execute(new Runnable(){
    		@Override
    		public void run() {
    			try {
    				// The blogs returned here are not passed on; on success the handler reloads
    				// them from BlogManager.
    				BloggerUtil.getAvailableBlogs(BlogListActivity.this, AppUtil.getBloggerAccount(BlogListActivity.this));
    				handler.sendEmptyMessage(1);
    			} catch (Exception e) {
    				// On failure the exception is serialised into the bundle under "ex", with what
    				// -1, for the handler to show.
    				Message m = Message.obtain();
    				m.what = -1;
    				Bundle data = new Bundle();
    				data.putSerializable("ex", e);
					m.setData(data);
    				handler.sendMessage(m);
    			}
    		}    		
    	});                
        return true;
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
	
	
    /**
     * getView builds a new RadioButton on every call and ignores convertView. Each button is kept
     * in radioButtons so that checking one button can uncheck the rest.
     */
    private class Adapter extends BaseAdapter {
    	private final List<Blog> blogs;
		private final Context ctx;
		private final SharedPreferences prefs;
		private final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
		public Adapter(Context context, List<Blog> blogs, SharedPreferences prefs) {
			this.ctx = context;
			this.blogs = blogs;
			this.prefs = prefs;
		}
		
		@Override
		public int getCount() {
			return blogs.size();
		}

		@Override
		public Object getItem(int position) {
			return blogs.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return  blogs.get(position).getId();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Blog blog = blogs.get(position);					
			RadioButton rb = new RadioButton(ctx);
			rb.setTextSize(16);
			// The view id is the row position; the listener compares ids to tell the clicked
			// button from the others.
			rb.setId(position);			
			rb.setText(blog.getBlogName());
			// If no default is stored, the value 0 is compared, so no row is checked unless a
			// blog's id is 0.
			rb.setChecked(blog.getId() == prefs.getLong(Constants.PREFS_DEFAULT_BLOG, 0));
			rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// Unchecking, including the events fired by the loop below, does nothing.
					// Example: checking row 2 unchecks rows 0 and 1, stores blog 2 as the default
					// and resets the application.
					if(checked) {
						for(int i=0;i<radioButtons.size();i++) {
							RadioButton tmp = radioButtons.get(i);
							if(button.getId() != tmp.getId()) {
								tmp.setChecked(false);
							}
						}
						AppUtil.setDefaultBlog(Adapter.this.ctx, blog);
						((BloggerDroidApplication)getApplication()).reset();
					}										
				}
			});
			radioButtons.add(rb);
			return rb;
		}		
		
	}
        
}
