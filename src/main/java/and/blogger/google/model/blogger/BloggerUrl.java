/*
 * Blogger feed URL whose startIndex and maxResults fields map to the start-index and max-results
 * query parameters.
 */
package and.blogger.google.model.blogger;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

public class BloggerUrl extends GoogleUrl {

	@Key("start-index") public Integer startIndex;

	@Key("max-results") public Integer maxResults;

	public BloggerUrl(final String encodedUrl) {
		super(encodedUrl);
	}

	public static BloggerUrl fromRelativePath(final String relativePath) {
		final BloggerUrl result = new BloggerUrl("https://www.blogger.com/feeds/");
		// The path is appended raw, so callers pass it already encoded.
		result.appendRawPath(relativePath);
		return result;
	}
	
}
