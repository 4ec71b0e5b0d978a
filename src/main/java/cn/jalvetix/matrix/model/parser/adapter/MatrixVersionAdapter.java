/*
 * Holds the version reply's fields as strings set one by one, beside the inherited code and
 * message.
 */
package cn.jalvetix.matrix.model.parser.adapter;

/**
 * The newest client version: its number, whether it must be installed, why, what is new and the APK url.
 */
public class MatrixVersionAdapter extends DefaultBasicAdapter {

	private static final long serialVersionUID = 1L;

	/**
	 * The version as text; comparing it with the installed version is left to callers.
	 */
	private String version;

	/**
	 * Kept as text, not a boolean, so callers compare it as a string. It is null if never set.
	 */
	private String forceUpdate;

	private String reason;

	private String desc;

	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
