package ks.cm.antivirus.virusinfo.db;

/**
 * Label of a virus kind: its type text and ';'-separated harm lines.
 */
public class LabelRecord {
	public String type;
	/**
	 * Kept as one string; split on ';' for the lines.
	 */
	public String details;
}
