/*
 * Blog post type for the advanced flow, built empty or from title, text, media and labels that are
 * passed to the shared base.
 */
package and.blogger.model;

public class NewAdvancedBlogPost extends AbstractNewBlogPost {
	
	private static final long serialVersionUID = -4302515682957089370L;
	
	public NewAdvancedBlogPost() {
		super();
	}
	
	public NewAdvancedBlogPost(String title, String text, String media, String labels) {
		super(title, text, media, labels);
	}
	
}
