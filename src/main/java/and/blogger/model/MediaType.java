/*
 * Kinds of attachable media, each with a fixed integer id used to convert to and from numbers.
 */
package and.blogger.model;

import android.net.Uri;

public enum MediaType {
	
	Picture(1),
	
	Video(2),
	
	YouTubeClip(3);
	
	private int mediaTypeId;
	
	MediaType(int mediaTypeId) {
		this.mediaTypeId = mediaTypeId;
	}
	
	public int getMediaTypeId() {
		return mediaTypeId;
	}
	
	/**
	 * Scans values() in order. An id other than 1, 2 or 3 throws IllegalStateException.
	 */
	public static MediaType resolveByMediaTypeId(int mediaTypeId) {
		for(MediaType mt : values()) {
			if (mt.getMediaTypeId() == mediaTypeId) {
				return mt;
			}
		}
		throw new IllegalStateException("Invalid MediaType.mediaTypeId : " + mediaTypeId);
	}
	
	public static MediaType resolveFromUri(Uri uri) {
		MediaType mediaType = Picture;
		if (uri.toString().contains("video")) {
			mediaType = Video;
		}
		else if ((uri.getScheme().equals("share"))
				&& uri.getAuthority().equals("youtube")) {
			mediaType = YouTubeClip;
		}
		return mediaType;
	}
	
}
