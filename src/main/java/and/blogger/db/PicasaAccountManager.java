/*
 * Reads and replaces the picasa row of the account table through DatabaseHelper. close() releases
 * the helper.
 */
package and.blogger.db;

import and.blogger.model.PicasaAccount;

import android.content.Context;

/**
 * Stores the separate Picasa account.
 */
public class PicasaAccountManager {
	
	private final DatabaseHelper helper;
	
	public PicasaAccountManager(final Context ctx) {
		this.helper = new DatabaseHelper(ctx);
	}
	
	public PicasaAccount getAccount() {
		final String[] account = helper.readAccount("picasa");
		return account == null ? null : new PicasaAccount(account[0], account[1]);
	}
	
	/**
	 * Replaces any earlier picasa row, since service is the key.
	 */
	public void createAccount(final String username, final String password) {
		helper.saveAccount("picasa", username, password);
	}
	
	public void close() {
		helper.close();
	}
}
