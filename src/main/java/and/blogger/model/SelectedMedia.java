package and.blogger.model;

import android.net.Uri;

import java.io.Serializable;

public class SelectedMedia implements Serializable {
	
	private static final long serialVersionUID = -2981436427470138412L;
	
	private final Integer id;
	
	/**
	 * Kept as its text, since a Uri is not Serializable and the drafts and history that hold this
	 * media are.
	 */
	private final String uri;
	
	private int rotation = 0;
	
	private MediaType mediaType = MediaType.Picture;
	
	/**
	 * Rotation is stored unchecked; rotate wraps to 0 only from exactly 3.
	 */
	public SelectedMedia(int id, Uri uri, int rotation) {
		this.id = id;
		this.uri = uri.toString();
		this.rotation = rotation;
		// Derived once from the URI, so the Picture default above is always overwritten.
		mediaType = MediaType.resolveFromUri(uri);
	}
	
	public SelectedMedia(int id, Uri uri) {
		this(id, uri, 0);
	}
	
	public Uri getUri() {
		return Uri.parse(uri);
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public MediaType getMediaType() {
		return mediaType;
	}
	
	public Integer getId() {
		return id;
	}
	
	// cycles through four quarter-turn steps (0..3)
	public void rotate() {
		if (rotation == 3) {
			rotation = 0;
		}
		else {
			rotation++;
		}
	}
	
}
