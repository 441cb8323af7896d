/*
 * Serializable, immutable holder of a post's title, text, media and labels. Each value is a plain
 * string, and each getter returns it unchanged.
 */
package and.blogger.model;

import java.io.Serializable;

public class FailedBlogPost implements Serializable {
	
	private static final long serialVersionUID = -5765821535309143449L;
	
	private final String title;
	
	private final String text;
	
	private final String media;
	
	private final String labels;
	
	public FailedBlogPost(String title, String text, String media, String labels) {
		this.title = title;
		this.text = text;
		this.media = media;
		this.labels = labels;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getText() {
		return text;
	}
	
	public String getMedia() {
		return media;
	}
	
	public String getLabels() {
		return labels;
	}
	
}
