/*
 * Extends the list adapter with version and count strings.
 */
package cn.jalvetix.matrix.model.parser.adapter;

/**
 * A list reply that also states its data version and its total count.
 */
public class ItemAdapter<E> extends BasicAdapter<E> {

	private static final long serialVersionUID = 1L;

	private String version;

	/**
	 * Kept as the text received, separate from size(), which counts only the elements actually
	 * added.
	 */
	private String count;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
