/*
 * Wraps the single media:content element of a feed entry's media group.
 */
package and.blogger.google.model.picasa;

import com.google.api.client.util.Key;

public class MediaGroup {
	
	@Key("media:content")
	public MediaContent content;
	
}
