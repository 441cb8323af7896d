/*
 * Builds Picasa Web data URLs; the kinds and max-results fields are sent as query parameters when
 * set.
 */
package and.blogger.google.model.picasa;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

public class PicasaUrl extends GoogleUrl {
	
	@Key
	public String kinds;
	
	@Key("max-results")
	public Integer maxResults;
	
	public PicasaUrl(String url) {
		super(url);
	}
	
	public static PicasaUrl fromRelativePath(String relativePath) {
		// The relative path is appended after the data/ base, so "user/default" gives
		// .../data/user/default.
		PicasaUrl result = new PicasaUrl("http://picasaweb.google.com/data/");
		result.appendRawPath(relativePath);
		return result;
	}
	
}
