/*
 * Serializable, immutable record of a saved draft: a numeric id, title, text, tags and the
 * selected media keyed by integer. The constructor stores the media map by reference, and getMedia
 * returns that same map, so changes made through it show in the draft.
 */
package and.blogger.model;

import java.io.Serializable;
import java.util.Map;

public class AdvancedDraft implements Serializable {
	
	private static final long serialVersionUID = -4067132430220602635L;
	
	public static final String NO_TITLE = "?";
	
	public static String getNoTitle() {
		return NO_TITLE;
	}
	
	private final long id;
	
	private final String title;
	
	private final String text;
	
	private final Map<Integer, SelectedMedia> media;
	
	private final String tags;
	
	public AdvancedDraft(long id, String title, String text, Map<Integer, SelectedMedia> media, String tags) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.media = media;
		this.tags = tags;
	}
	
	public long getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getText() {
		return text;
	}
	
	public Map<Integer, SelectedMedia> getMedia() {
		return media;
	}
	
	public String getTags() {
		return tags;
	}
	
}
