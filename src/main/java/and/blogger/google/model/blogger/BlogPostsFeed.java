/*
 * Feed of blog posts with the openSearch paging values; its static helpers call the Feed versions
 * with this class and the Blogger namespace dictionary and cast the results.
 */
package and.blogger.google.model.blogger;

import and.blogger.google.model.Feed;

import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;
import com.google.api.data.blogger.v2.atom.BloggerAtom;

import java.io.IOException;
import java.util.List;

public class BlogPostsFeed extends Feed {

	@Key("openSearch:itemsPerPage") public int itemsPerPage;
	
	@Key("openSearch:startIndex") public int startIndex;
	
	@Key("entry") public List<BlogPostEntry> blogs;
	
	public static BlogPostsFeed executeGet(final GoogleTransport transport, final GoogleUrl url) throws IOException {
		return (BlogPostsFeed) executeGet(transport, url, BlogPostsFeed.class);
	}
	
	public static BlogPostEntry executeInsert(final GoogleTransport transport, final GoogleUrl url, final BlogPostEntry entry) throws IOException {
		// The cast holds because Feed.executeInsert parses the reply into the class of the entry
		// passed in.
		return (BlogPostEntry) executeInsert(transport, url, BloggerAtom.NAMESPACE_DICTIONARY, entry);
	}

}
