/*
 * Shows one page of a blog's posts, up to 25 at a time, and offers per-post actions such as view,
 * share, edit, comment and delete. A page is fetched on the application's communicator thread pool
 * into the application object, then a Handler on the UI thread dismisses the progress dialog and
 * rebuilds the list adapter from that shared data. startIndex, the 1-based position of the first
 * shown post, moves by the page size for older and newer pages, after deletes and on some results
 * from the view screen. Failures from pool threads reach showException, which posts an alert back
 * to the UI thread.
 */
package and.blogger;

import and.blogger.model.Blog;
import and.blogger.model.BlogPost;
import and.blogger.model.BloggerAccount;
import and.blogger.util.AppUtil;
import and.blogger.util.BloggerUtil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.api.client.util.DateTime;

import java.util.Calendar;

public class PublishedPostsListActivity extends ListActivity implements Thread.UncaughtExceptionHandler {

	/** The handler before this screen's, which gets what no dialog of this screen can show. */
	private Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Item ids for the options menu, matched in onMenuItemSelected.
	 */
	private final static int MENU_REFRESH 		= 1;
	private final static int MENU_OLDER_POSTS 	= 2;
	private final static int MENU_NEWER_POSTS 	= 3;
	
	/**
	 * Page size: passed to each fetch as the result count and used as the step when startIndex
	 * moves between pages.
	 */
	private final static int MAX_RESULT			= 25;
	
	private BloggerDroidApplication app;
	private BloggerAccount account;
	private Blog blog;
	
	private TextView empty;
	private ProgressDialog progressDialog;
	
	/**
	 * 1-based index of the first post on the page, sent with each fetch and shown in the title
	 * range.
	 */
	private int startIndex = 1;
	
	/**
	 * Created with the activity, so it runs messages on the UI thread; a pool thread sends what 1
	 * after storing a fetched page.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Any other message must carry an Exception under the key "ex".
			if(msg.what == 1) {
				// With no published posts the adapter is not replaced, so the list keeps showing
				// the empty view.
				if(app.getPublishedBlogPosts().getTotalPublishedBlogs() > 0) {
					doSetTitle();
					setListAdapter(new Adapter(PublishedPostsListActivity.this));	
				}
			} else {
				Exception ex = (Exception)msg.getData().getSerializable("ex");
				showException(ex);
			}
		}
		
	};
	
	/**
	 * Builds the "first-last/total" range for the title; it stays blank while the page holds no
	 * posts.
	 */
	private void doSetTitle() {
		StringBuilder buf = new StringBuilder();
		if(app.getPublishedBlogPosts().getBlogPosts().size() > 0) {
			// Example: startIndex 26 with 25 posts on the page and 60 in total gives "26-50/60".
			int lastIndex = startIndex + app.getPublishedBlogPosts().getBlogPosts().size() -1;
			buf.append(startIndex).append("-").append(lastIndex).append("/").append(app.getPublishedBlogPosts().getTotalPublishedBlogs());
		}
		setTitle(getString(R.string.publ_posts_title, blog.getBlogName(), buf.toString()));
	}
	
	/**
	 * Called from pool threads as well as the UI thread; the alert itself is posted through the
	 * handler so the dialog is built on the UI thread.
	 */
	private void showException(final Throwable ex) {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Forgetting the entered password means a failed request is not retried later with the
		// same one.
		if(AppUtil.needBloggerPassword(this)) {
			account.setPassword(null);
		}
		// warn the user   
		handler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(PublishedPostsListActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.problems)
						.setMessage(ex.getMessage()).show();
			}
		});
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Every other thread without its own handler, including pool threads, reports uncaught
		// exceptions through this activity's alert.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		// The account and selected blog are read once here and used by every later fetch, comment
		// and delete.
		this.account = AppUtil.getBloggerAccount(this);
		this.blog = AppUtil.getSelectedBlog(this);
		// Title starts with the blog name and an empty range until a page is loaded.
		setTitle(getString(R.string.publ_posts_title, blog.getBlogName(), ""));
        
        setContentView(R.layout.publ_posts_list);
        
        empty = (TextView) findViewById(R.id.empty);
        
        // Tell the list view which view to display when the list is empty
        ListView listView = getListView();
        // The empty view stays visible until an adapter with rows is set.
        listView.setEmptyView(empty);

        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The application object holds the fetched page, so it survives this activity being
		// recreated.
		app = (BloggerDroidApplication)getApplication();
    	// Only a missing page triggers a network fetch; a page still held is redisplayed as is.
    	if(app.getPublishedBlogPosts()==null) {
	    	if(AppUtil.needBloggerPassword(this)) {
	    		// show the password dialog
	    		LinearLayout ll = new LinearLayout(this);
				ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.VERTICAL);
				final EditText pwd = new EditText(this);
				pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwd.setHint(R.string.blogger_pwd);
				ll.addView(pwd);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(ll);
				builder.setTitle(R.string.lblPassword);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String bloggerPwd = pwd.getText().toString();
						account.setPassword(bloggerPwd);
						// The fetch starts only after OK; cancelling the dialog leaves the list
						// empty.
						fetchPublishedBlogPosts();
					}
				});
				builder.show();
	    	} else {
	    		fetchPublishedBlogPosts();
	    	}
    	} else {
    		// reload the adapter
			startIndex = app.getPublishedBlogPosts().getStartIndex();
			// startIndex is taken from the stored page so the title range matches the rows shown.
			this.setListAdapter(new Adapter(this));
			doSetTitle();
    	}
	}
		
		/**
		 * Reads rows straight from the application's current page on every call, so a new Adapter
		 * is set whenever that page changes.
		 */
		private class Adapter extends BaseAdapter {

	        private final Context ctx;
	        
			public Adapter(Context ctx) {
				this.ctx = ctx;
			}
			
			public int getCount() {
				// Returns 0 when no page is held, so the list shows the empty view.
				return app.getPublishedBlogPosts()==null ? 0 : app.getPublishedBlogPosts().getBlogPosts().size();
			}

			public Object getItem(int position) {
				return app.getPublishedBlogPosts().getBlogPosts().get(position);	
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				// Row listeners capture this post and its position, so a recycled row gets fresh
				// listeners on each call.
				final BlogPost blogPost = app.getPublishedBlogPosts().getBlogPosts().get(position);
				View v = convertView;

				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.published_row, null);
				}

				// Drafts offer two actions, edit and delete; published posts offer five, and each
				// switch case index matches its items array.
				if(blogPost.getEntry().isDraft()) {
					final String items[] = {getString(R.string.edit), getString(R.string.delete)};
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
					        builder.setTitle(R.string.actions);
					        builder.setIcon(android.R.drawable.ic_dialog_info); 
					        builder.setItems(items, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	// Stored before acting so the edit and comment screens read
				                	// the chosen post from the application.
				                	app.setSelectedPublishedBlogPost(blogPost);
				                    switch (which) {
				                    	case 0: 
				                    		editPublishedBlogPost(app.getSelectedPublishedBlogPost()); break;
				                    	case 1: 
				                    		deletePublishedBlogPost(app.getSelectedPublishedBlogPost(), position); break;
				                    }
				                }
				            }).show();  
					    }
					});
				} else {
					final String items[] = {getString(R.string.share), getString(R.string.view), getString(R.string.edit), getString(R.string.comment), getString(R.string.delete)};
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
					        builder.setTitle(R.string.actions);
					        builder.setIcon(android.R.drawable.ic_dialog_info); 
					        builder.setItems(items, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	app.setSelectedPublishedBlogPost(blogPost);
				                    switch (which) {
				                    	case 0: 
				                    		share(app.getSelectedPublishedBlogPost()); break;
				                    	case 1: 
				                    		viewPublishedBlogPost(app.getSelectedPublishedBlogPost()); break;
				                    	case 2: 
				                    		editPublishedBlogPost(app.getSelectedPublishedBlogPost()); break;
				                    	case 3: 
				                    		 commentPublishedBlogPost(); break;
				                    	case 4: 
				                    		deletePublishedBlogPost(app.getSelectedPublishedBlogPost(), position); break;
				                    }
				                }
				            }).show();  
					    }
					});
				}

				TextView title = (TextView) v.findViewById(R.id.title);
				TextView created = (TextView) v.findViewById(R.id.created);
			    ImageButton btn = (ImageButton) v.findViewById(R.id.btnDelete);
				
				// The published field is an RFC 3339 string; its parsed millisecond value feeds
				// the Calendar used for local date and time formatting.
				DateTime dateTime = DateTime.parseRfc3339(blogPost.getEntry().published);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(dateTime.value);

				title.setText(trimTitle(blogPost.getTitle()));
				// Drafts get a yellow title and a hidden share button; INVISIBLE keeps the
				// button's space so the row layout does not shift.
				if(blogPost.getEntry().isDraft()) {
					// draft
					title.setTextColor(Color.YELLOW);
					btn.setVisibility(View.INVISIBLE);
				} else {
					// A recycled row may have shown a draft.
					title.setTextColor(created.getTextColors());
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							share(blogPost);
						}
					});
				}
				// The third format argument is "(draft)" for drafts and empty otherwise.
				created.setText(getString(R.string.published_created, DateFormat.getDateFormat(ctx).format(cal.getTime()), DateFormat.getTimeFormat(ctx).format(cal.getTime()), 
						(blogPost.getEntry().isDraft() ? "(draft)" : "")));
				
				return v;
			}
			
			/** Trims the given title */
			private CharSequence trimTitle(String title) {
				// Titles over 20 characters become their first 17 plus "...", still 20 long; a
				// 25-character title is cut to 17, while a 20-character one is kept.
				if(title!=null&&title.length()>20){
					return title.substring(0, 17) + "...";
				}
				return title;
			}
		}
		
		/**
		 * Shows a progress dialog, then loads the page at startIndex off the UI thread; the
		 * handler or showException closes the dialog.
		 */
		private void fetchPublishedBlogPosts() {
			progressDialog = ProgressDialog.show(this, 
					getText(R.string.wait),
					getText(R.string.loading_publ_posts));
			app.getCommunicatorThreadPool().execute(new Runnable() {
				
				public void run() {
					try {
						// The new page replaces the shared one before the handler is told, so the
						// adapter built there reads the new data.
						app.setPublishedBlogPosts(BloggerUtil.getPublishedPosts(account, blog, startIndex, MAX_RESULT));
						handler.sendEmptyMessage(1);
					} catch(Exception ex) {
						// Any failure, including an invalid password, ends in an alert; the
						// previous page stays stored.
						showException(ex);
					}
				}
			});
		}
		
	    @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
	        super.onListItemClick(l, v, position, id);
	        // A tap on the row opens the post; per-row click listeners from getView may handle
	        // taps first.
	        viewPublishedBlogPost(app.getPublishedBlogPosts().getBlogPosts().get(position));
	    }

	    @Override
		protected void onStart() {
			super.onStart();
			// Each start opens an analytics session that onStop ends.
			FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
		}
	    
	    @Override
	    protected void onStop() {
	    	super.onStop();
	    	FlurryAgent.onEndSession(this);
	    	// Dismissed here so a dialog is not left showing while the activity is stopped.
	    	if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
	    }

	    /**
	     * Passes the post's view URL as an extra and records the post as selected in the
	     * application.
	     */
	    private void viewPublishedBlogPost(BlogPost bp) {
	    	app.setSelectedPublishedBlogPost(bp);
	    	Bundle data = new Bundle();
			data.putString(Constants.EXTRAS_KEY_VIEW_URL, bp.getViewUrl());
			Intent intent = new Intent(this, ViewPublishedPostActivity.class);
			intent.putExtras(data);
	    	// Request code 0 is the one onActivityResult handles.
	    	startActivityForResult(intent, 0);
	    }

	    /**
	     * Sends the title as subject and the view URL as text through the system chooser, so any
	     * app accepting plain text can take it.
	     */
	    public void share(BlogPost post) {
			Intent intent = new Intent(Intent.ACTION_SEND);  
	        intent.setType("text/plain");  
	    
	        //Add data to the intent, the receiving app will decide  
	        //what to do with it.  
	        intent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle());  
	        intent.putExtra(Intent.EXTRA_TEXT, post.getViewUrl());  

	        startActivity(Intent.createChooser(intent, getString(R.string.share)));  
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    	// Only results from the view screen, request 0, are handled.
	    	switch(requestCode) {
	    
	    		case 0:
	    			// A negative result moves the page start back by one page before resetting the
	    			// application state; a result of 1 only resets it.
	    			if(resultCode < 0) {
	    				startIndex = startIndex - MAX_RESULT;
	    				app.reset();
	    			} else if(resultCode == 1) {
	    				app.reset();
	    			}
	    			break;
	    	}
	    	
	    }
	    
	    /**
	     * The edit screen reads the post from the application, so it must be stored before
	     * starting.
	     */
	    private void editPublishedBlogPost(BlogPost blogPost) {
			app.setSelectedPublishedBlogPost(blogPost);
			Intent intent = new Intent(this, EditPublishedPostActivity.class);
			startActivity(intent);
		}
	    
	    private void commentPublishedBlogPost() {
	    	// Requires a selected post, set by the row action dialog before this is called.
	    	final BlogPost bp = app.getSelectedPublishedBlogPost();
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setTitle(getText(R.string.comment) + " - " + bp.getTitle());
	        final EditText txtComment = new EditText(this);
	        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	        	      ViewGroup.LayoutParams.FILL_PARENT,
	        	      ViewGroup.LayoutParams.WRAP_CONTENT);
	        txtComment.setLayoutParams(params);
	        builder.setView(txtComment);
	        builder.setPositiveButton(getText(R.string.post), new DialogInterface.OnClickListener() {  
	    		public void onClick(DialogInterface dialog, int which) {  
	    			
	    			Toast.makeText(PublishedPostsListActivity.this, 
	    					getString(R.string.posting_comment, bp.getTitle()), 
	    					Toast.LENGTH_LONG).show();
	    			
		    		app.getCommunicatorThreadPool().execute(new Runnable() {
						
						public void run() {
							try {
								// The comment text is read when the pool task runs, after the
								// dialog's OK button.
								BloggerUtil.publishComment(account, blog.getBlogId(), bp.getPostId(), txtComment.getText().toString());
							} catch(Throwable ex) {
								showException(ex);
							}
						}
					});
	    		}  
	        });
	        builder.show();
	    }
	    
	    /**
	     * Asks for confirmation, deletes on the pool thread, then updates the list on the UI
	     * thread.
	     */
	    private void deletePublishedBlogPost(final BlogPost blogPost, final int position) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setTitle(getString(R.string.delete_post, blogPost.getTitle()));
	        builder.setMessage(getString(R.string.delete_post_msg, blogPost.getTitle()));
	        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {  
	    		public void onClick(DialogInterface dialog, int which) {  
	    			
	    			Toast.makeText(PublishedPostsListActivity.this, 
	    					getString(R.string.deleting_post, blogPost.getTitle()), 
	    					Toast.LENGTH_SHORT).show();
	    			
	    			app.getCommunicatorThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							try {
								// Nothing local changes unless this call returns without throwing.
								BloggerUtil.deleteBlogPost(account, blogPost);
							
								// The list and title are changed only on the UI thread, through
								// the handler.
								handler.post(new Runnable() {
									
									public void run() {
										// When removeBlogPost returns true the page start moves
										// back by one page and that page is fetched; otherwise the
										// list is rebuilt from the shortened page.
										if(app.getPublishedBlogPosts().removeBlogPost(position)) {
											startIndex = startIndex - MAX_RESULT;
											fetchPublishedBlogPosts();
										} else {
											setListAdapter(new Adapter(PublishedPostsListActivity.this));
							    			doSetTitle();
										}
									}
								});
							} catch(Exception ex) {
								showException(ex);
							}
						}
					});
	    			// Closes the confirmation at once; the delete goes on in the background.
	    			dialog.dismiss();
	    		}  
	        });
	        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {  
	    		public void onClick(DialogInterface dialog, int which) {  
	    			dialog.dismiss();
	    		}  
	        });
	        builder.show();
	    }
	    
	    @Override
	   	public boolean onPrepareOptionsMenu(Menu menu) {
	   		super.onPrepareOptionsMenu(menu);
	   		// Menu order follows insertion, so refresh always comes first, then newer and older
	   		// when they apply.
	   		int order = 0;
	   		menu.add(Menu.NONE, MENU_REFRESH, order++, R.string.refresh).setIcon(android.R.drawable.ic_menu_rotate);
	   		// Newer and older items appear only when a page is held and reports posts in that
	   		// direction.
	   		if(app.getPublishedBlogPosts()!=null&&app.getPublishedBlogPosts().hasNewerPosts()) {
	   			menu.add(Menu.NONE, MENU_NEWER_POSTS, order++, R.string.newer_posts).setIcon(android.R.drawable.ic_media_rew);
	   		}
	   		if(app.getPublishedBlogPosts()!=null&&app.getPublishedBlogPosts().hasOlderPosts()) {
	   			menu.add(Menu.NONE, MENU_OLDER_POSTS, order++, R.string.older_posts).setIcon(android.R.drawable.ic_media_ff);
	   		}
	   		return true;
	   	}
	   	
	   	@Override
	   	public void onOptionsMenuClosed(Menu menu) {
	   		super.onOptionsMenuClosed(menu);
	   		// The menu is rebuilt in each onPrepareOptionsMenu call, so clearing it here stops
	   		// items being added twice.
	   		menu.clear();
	   	}
	   	
	   	@Override
	   	public boolean onMenuItemSelected(int featureId, MenuItem item) {

	   		switch(item.getItemId()) {
	   			case MENU_REFRESH:
	   				// Refresh asks for the password again when one is needed, as in onResume.
	   				if(AppUtil.needBloggerPassword(this)) {
	   		    		// show the password dialog
	   		    		LinearLayout ll = new LinearLayout(this);
	   					ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	   							ViewGroup.LayoutParams.WRAP_CONTENT));
	   					ll.setOrientation(LinearLayout.VERTICAL);
	   					final EditText pwd = new EditText(this);
	   					pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
	   					pwd.setHint(R.string.blogger_pwd);
	   					ll.addView(pwd);
	   					AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   					builder.setView(ll);
	   					builder.setTitle(R.string.lblPassword);
	   					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	   						public void onClick(DialogInterface dialog, int which) {
	   							String bloggerPwd = pwd.getText().toString();
	   							account.setPassword(bloggerPwd);
	   							fetchPublishedBlogPosts();
	   						}
	   					});
	   					builder.show();
	   		    	} else {
	   		    		fetchPublishedBlogPosts();
	   		    	}
	   				break;
	   			case MENU_OLDER_POSTS:
	   				// Example: from startIndex 1, older posts fetches from 26.
	   				startIndex = startIndex + MAX_RESULT;
	   				fetchPublishedBlogPosts();
	   				break;
	   			case MENU_NEWER_POSTS:
	   				// Only offered when the page reports newer posts, so the start stays at 1 or
	   				// above in that path.
	   				startIndex = startIndex - MAX_RESULT;
	   				fetchPublishedBlogPosts();
	  		}

	   		// Every item counts as handled, even ids not matched above.
	   		return true;
	   	}
	   	
	   	/**
		 * Method invoked when an unchecked exception was thrown
		 */
		public void uncaughtException(Thread thread, Throwable ex) {
			// What this screen cannot show goes on; another thread's is shown on the UI thread.
			if (!AppUtil.passOnUncaughtException(this, previousHandler, thread, ex)) {
				showException(ex);
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Puts the earlier default handler back so later uncaught exceptions do not reach this
			// destroyed activity.
			AppUtil.restoreUncaughtExceptionHandler(this, previousHandler);
		}
}
