package and.blogger.model;

/**
 * A separate account for Picasa, used instead of the Blogger account when the user chose so.
 */
public class PicasaAccount extends BloggerAccount {
	
	public PicasaAccount(String username, String password) {
		super(username, password);
	}
	
}
