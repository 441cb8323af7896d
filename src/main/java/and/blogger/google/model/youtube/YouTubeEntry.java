/*
 * Parsed YouTube feed entry that adds its id to the inherited Entry fields.
 */
package and.blogger.google.model.youtube;

import and.blogger.google.model.Entry;

import com.google.api.client.util.Key;

public class YouTubeEntry extends Entry {
	
	@Key
	public String id;
	
}
