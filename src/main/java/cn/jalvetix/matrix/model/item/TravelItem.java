/*
 * Holds the two ends of a journey as LocationItem values. LocationItem must be Serializable too,
 * or writing a TravelItem into an Intent or saved state fails.
 */
package cn.jalvetix.matrix.model.item;

/**
 * A recent journey: departure (form, sic) and arrival location.
 */
public class TravelItem extends Item {

	private static final long serialVersionUID = 1L;

	private LocationItem form;

	private LocationItem to;

	public LocationItem getForm() {
		return form;
	}

	public void setForm(LocationItem form) {
		this.form = form;
	}

	public LocationItem getTo() {
		return to;
	}

	public void setTo(LocationItem to) {
		this.to = to;
	}
}
