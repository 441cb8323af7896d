/*
 * Builds YouTube data feed URLs.
 */
package and.blogger.google.model.youtube;

import com.google.api.client.googleapis.GoogleUrl;

public class YouTubeUrl extends GoogleUrl {
	
	public YouTubeUrl(String encodedUrl) {
		super(encodedUrl);
	}
	
	public static YouTubeUrl fromRelativePath(String relativePath) {
		// The relative path is appended after feeds/api/, so "videos" gives .../feeds/api/videos.
		YouTubeUrl result = new YouTubeUrl("http://gdata.youtube.com/feeds/api/");
		result.appendRawPath(relativePath);
		return result;
	}
	
}
