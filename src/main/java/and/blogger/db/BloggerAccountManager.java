package and.blogger.db;

import and.blogger.model.BloggerAccount;

import android.content.Context;

/**
 * Stores the one Blogger account.
 */
public class BloggerAccountManager {
	
	private final DatabaseHelper helper;
	
	public BloggerAccountManager(final Context ctx) {
		this.helper = new DatabaseHelper(ctx);
	}
	
	/**
	 * Returns the stored account, or null when none was saved.
	 */
	public BloggerAccount getAccount() {
		final String[] account = helper.readAccount("blogger");
		return account == null ? null : new BloggerAccount(account[0], account[1]);
	}
	
	/**
	 * Replaces the stored account; an empty password means it is not remembered.
	 */
	public BloggerAccount createBloggerAccount(final String username, final String password) {
		helper.saveAccount("blogger", username, password);
		return new BloggerAccount(username, password);
	}
	
	public void close() {
		helper.close();
	}
}
