/*
 * Holds a draft's photo id, draft id and a path, all as strings with no checks; each is null until
 * its setter runs.
 */
package com.nornelio.entity;

public class Draft {
	private String PhotoId;
	
	private String DraftId;
	
	private String Path;

	public String getPhotoId() {
		return PhotoId;
	}

	public void setPhotoId(String photoId) {
		PhotoId = photoId;
	}

	public String getDraftId() {
		return DraftId;
	}

	public void setDraftId(String draftId) {
		DraftId = draftId;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}
	
	
}
