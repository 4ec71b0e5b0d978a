/*
 * Serializable data holder for a recommended app; id, name and description come from Item. Every
 * value here, price and index included, is text, so ordering by index or adding prices needs
 * parsing first, for example with StringUtils.parseInt.
 */
package cn.jalvetix.matrix.model.item;

/**
 * A recommended app: logo and download url, price, description and list position.
 */
public class AppItem extends Item {

	private static final long serialVersionUID = 1L;

	private String logo;

	private String url;

	private String price;

	private String desc;

	private String index;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
