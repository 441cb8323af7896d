/*
 * Serializable, immutable record of a post kept in history: an id, title, text, labels, a creation
 * Date and media keyed by integer. The media map and the Date are stored and returned by
 * reference, so changing them through a getter changes the record.
 */
package and.blogger.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class HistoryBlogPost implements Serializable {
	
	private static final long serialVersionUID = 611771376709590736L;
	
	private final long id;
	
	private final String title;
	
	private final String text;
	
	private final Map<Integer, SelectedMedia> media;
	
	private final String labels;
	
	private final Date created;
	
	public HistoryBlogPost(long id, String title, String text, Map<Integer, SelectedMedia> media, String labels,
			Date created) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.media = media;
		this.labels = labels;
		this.created = created;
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
	
	public String getLabels() {
		return labels;
	}
	
	public Date getCreated() {
		return created;
	}
	
}
