/*
 * Immutable record of a post that carries its id, its content fields as strings, a draft flag, a
 * timestamp and a local blog id as a long. It also carries one password each for Blogger, Picasa
 * and YouTube. Every value is fixed by the constructor and is returned unchanged by its getter.
 * The class is not Serializable.
 */
package and.blogger.model;

public class FutureBlogPost {
	
	private final long id;
	
	private final String title;
	
	private final String text;
	
	private final String media;
	
	private final String labels;
	
	private final boolean draft;
	
	private final long timestamp;
	
	private final long blogId;
	
	private final String bpwd; // Blogger password
	
	private final String ppwd; // Picasa password
	
	private final String ypwd; // YouTube password
	
	public FutureBlogPost(long id, String title, String text, String media, String labels, boolean draft,
			long timestamp, long blogId, String bpwd, String ppwd, String ypwd) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.media = media;
		this.labels = labels;
		this.draft = draft;
		this.timestamp = timestamp;
		this.blogId = blogId;
		this.bpwd = bpwd;
		this.ppwd = ppwd;
		this.ypwd = ypwd;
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
	
	public String getMedia() {
		return media;
	}
	
	public String getLabels() {
		return labels;
	}
	
	public boolean isDraft() {
		return draft;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public long getBlogId() {
		return blogId;
	}
	
	/**
	 * The password getter names spell out the abbreviated fields: bpwd, ppwd and ypwd.
	 */
	public String getBloggerPwd() {
		return bpwd;
	}
	
	public String getPicasaPwd() {
		return ppwd;
	}
	
	public String getYouTubePwd() {
		return ypwd;
	}
	
}
