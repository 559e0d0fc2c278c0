/*
 * Abstract base holding two strings, primary and owner; sameKeyAs compares both with
 * IoUtils.isEqual, and subclasses build their equality on it.
 */
package app.callback;

import app.common.IoUtils;

public abstract class ResultKey {

	private final String primary;
	private final String owner;

	public ResultKey(String primary, String owner) {
		this.primary = primary;
		this.owner = owner;
	}

	/**
	 * other must not be null, since its fields are read directly.
	 */
	public boolean sameKeyAs(ResultKey other) {
		return IoUtils.isEqual(this.primary, other.primary) && IoUtils.isEqual(this.owner, other.owner);
	}

	@Override
	public String toString() {
		return String.format("[p=%s, o=%s]", this.primary, this.owner);
	}
}
