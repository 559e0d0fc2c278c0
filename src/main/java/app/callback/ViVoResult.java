/*
 * ResultKey that stores sid as primary and callbackURL as owner, and also keeps the package name
 * and extras.
 */
package app.callback;

import app.common.IoUtils;

/**
 * ViVo结果
 */
public class ViVoResult extends ResultKey {

	private final String extraOne;
	private final String extraTwo;

	public ViVoResult(String sid, String callbackURL, String packageName, String extras) {
		super(sid, callbackURL);
		this.extraOne = packageName;
		this.extraTwo = extras;
	}

	/**
	 * Equal only when all four strings match: the two key fields through sameKeyAs, then both
	 * extras.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		if (!(other instanceof ViVoResult)) {
			return false;
		}
		ViVoResult that = (ViVoResult) other;
		return sameKeyAs(that) && IoUtils.isEqual(this.extraOne, that.extraOne) && IoUtils.isEqual(this.extraTwo, that.extraTwo);
	}

	@Override
	public String toString() {
		return String.format("[ResultForViVo: %s]", super.toString());
	}
}
