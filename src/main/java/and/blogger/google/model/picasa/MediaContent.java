/*
 * Holds the type and url XML attributes of a media content element.
 */
package and.blogger.google.model.picasa;

import com.google.api.client.util.Key;

public class MediaContent {
	
	@Key("@type")
	public String type;
	
	@Key("@url")
	public String url;
	
}
