/*
 * Immutable holder of an ad count, fixed at construction.
 */
package ks.cm.antivirus.adware.detail;

public class AdwareDetail {
	private final int adCount;

	public AdwareDetail(int adCount) {
		this.adCount = adCount;
	}

	public int getAdCount() {
		return adCount;
	}
}
