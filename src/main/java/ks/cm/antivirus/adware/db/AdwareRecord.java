package ks.cm.antivirus.adware.db;

import java.util.List;

/**
 * One adware entry: the number of ad types it shows, the ';'-separated harm lines and the ad
 * SDKs it carries.
 */
public class AdwareRecord {
	/**
	 * Parsed from the second asset field; the other two fields follow in order.
	 */
	public int typeNumber;
	public String description;
	public List<String> sdkNames;
}
