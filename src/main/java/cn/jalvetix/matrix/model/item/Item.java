/*
 * Base data holder that every model item here extends; subclasses add their own fields and
 * accessors.
 */
package cn.jalvetix.matrix.model.item;

import java.io.Serializable;

/**
 * Base of the app's data items: an id, a name and a description. Serializable, so items travel
 * in Intents and saved state.
 */
public class Item implements Serializable {

	/**
	 * A fixed serialVersionUID keeps saved instances readable after compatible changes to the
	 * fields; each subclass declares its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so subclasses may set these fields directly; all three are null until set.
	 */
	protected String id;

	protected String name;

	protected String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
