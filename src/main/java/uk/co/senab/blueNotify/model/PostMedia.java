/*
 * An immutable holder for the media attached to a post or message, filled once by its constructor
 * and read through getters.
 */
package uk.co.senab.blueNotify.model;

import java.io.Serializable;

/**
 * The media attached to a post or message: a picture, a link, its name, description and caption
 */
public class PostMedia implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 3416724912506386213L;

	private final String pictureUrl;
	private final String linkUrl;
	private final String name;
	private final String description;
	private final String caption;
	/**
	 * The media kind as a string, passed through unchanged.
	 */
	private final String type;

	public PostMedia(String pictureUrl, String linkUrl, String name, String description, String caption, String type) {
		this.pictureUrl = pictureUrl;
		this.linkUrl = linkUrl;
		this.name = name;
		this.description = description;
		this.caption = caption;
		this.type = type;
	}

	public final String getPictureUrl() {
		return pictureUrl;
	}

	public final String getLinkUrl() {
		return linkUrl;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final String getCaption() {
		return caption;
	}

	public final String getType() {
		return type;
	}
}
