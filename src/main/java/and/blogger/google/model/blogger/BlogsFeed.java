/*
 * Feed listing blogs as BlogEntry items; executeGet delegates to Feed.executeGet with this class,
 * so the cast of the parsed result holds.
 */
package and.blogger.google.model.blogger;

import and.blogger.google.model.Feed;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

public class BlogsFeed extends Feed {

	@Key("entry") public List<BlogEntry> blogs;
	
	public static BlogsFeed executeGet(final GoogleTransport transport, final GoogleUrl url) throws IOException {
		return (BlogsFeed) executeGet(transport, url, BlogsFeed.class);
	}

}
