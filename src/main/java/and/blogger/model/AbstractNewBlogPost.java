package and.blogger.model;

import java.io.Serializable;

/**
 * A post the editor has not sent yet, as NewBlogPostManager stores it: title, text, the media
 * string made by AppUtil.parseAdvMediaToString, comma-separated labels and the draft it came from.
 */
public abstract class AbstractNewBlogPost implements Serializable {
	
	private static final long serialVersionUID = 2890166231327614536L;
	
	private String title;
	
	private String text;
	
	private String media;
	
	private String labels;
	
	private int draftId;
	
	public AbstractNewBlogPost() {
	}
	
	public AbstractNewBlogPost(String title, String text, String media, String labels) {
		this.title = title;
		this.text = text;
		this.media = media;
		this.labels = labels;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getMedia() {
		return media;
	}
	
	public void setMedia(String media) {
		this.media = media;
	}
	
	public String getLabels() {
		return labels;
	}
	
	public void setLabels(String labels) {
		this.labels = labels;
	}
	
	public void setDraftId(int draftId) {
		this.draftId = draftId;
	}
	
}
