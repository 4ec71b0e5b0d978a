/*
 * Holds one hotel picture's url and title as text; the url can be passed to
 * DisplayUtils.showNetPicture to show the picture.
 */
package cn.jalvetix.matrix.model.item;

/**
 * A picture of a hotel: its url and title.
 */
public class ImageItem extends Item {

	private static final long serialVersionUID = 1L;

	private String url;

	private String title;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
