/*
 * Reads and replaces the youtube row of the account table. AppUtil uses it only when YouTube does
 * not share the Blogger account, and closes it after each call.
 */
package and.blogger.db;

import and.blogger.model.YouTubeAccount;

import android.content.Context;

/**
 * Stores the separate YouTube account.
 */
public class YouTubeAccountManager {
	
	private final DatabaseHelper helper;
	
	public YouTubeAccountManager(final Context ctx) {
		this.helper = new DatabaseHelper(ctx);
	}
	
	public YouTubeAccount getAccount() {
		final String[] account = helper.readAccount("youtube");
		return account == null ? null : new YouTubeAccount(account[0], account[1]);
	}
	
	/**
	 * Overwrites the earlier row, as service is the table's primary key.
	 */
	public void createAccount(final String username, final String password) {
		helper.saveAccount("youtube", username, password);
	}
	
	public void close() {
		helper.close();
	}
}
