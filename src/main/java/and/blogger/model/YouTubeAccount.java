package and.blogger.model;

/**
 * A separate account for YouTube, used instead of the Blogger account when the user chose so.
 */
public class YouTubeAccount extends BloggerAccount {
	
	public YouTubeAccount(String username, String password) {
		super(username, password);
	}
	
}
