package ks.cm.antivirus.adware.sdk.cloud.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDKs found in an app.
 */
public class AdSdkInfo {
	private final List<String> sdkNames;

	public AdSdkInfo(List<String> sdkNames) {
		// The list is kept as given, so the caller's later changes show through.
		this.sdkNames = sdkNames;
	}

	/** A copy the caller may change. */
	public List<String> getSdkNames() {
		return new ArrayList<String>(sdkNames);
	}

	public boolean isValid() {
		// An empty list means no SDK was found.
		return !sdkNames.isEmpty();
	}
}
