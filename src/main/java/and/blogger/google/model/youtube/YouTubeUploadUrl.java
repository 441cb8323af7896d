/*
 * Builds YouTube upload URLs under the uploads feed base.
 */
package and.blogger.google.model.youtube;

import com.google.api.client.googleapis.GoogleUrl;

public class YouTubeUploadUrl extends GoogleUrl {
	
	public YouTubeUploadUrl(String encodedUrl) {
		super(encodedUrl);
	}
	
	public static YouTubeUploadUrl fromRelativePath(String relativePath) {
		// The relative path is appended after feeds/api/, so "users/default" gives
		// .../feeds/api/users/default.
		YouTubeUploadUrl result = new YouTubeUploadUrl("http://uploads.gdata.youtube.com/feeds/api/");
		result.appendRawPath(relativePath);
		return result;
	}
	
}
