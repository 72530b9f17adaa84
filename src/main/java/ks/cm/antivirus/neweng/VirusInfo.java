package ks.cm.antivirus.neweng;

import ks.cm.antivirus.virusinfo.db.LabelDatabase;

/**
 * The virus a result matched; no name means none.
 */
public class VirusInfo {
	private final String virusName;

	public VirusInfo(String virusName) {
		this.virusName = virusName;
	}

	public boolean isValid() {
		return virusName != null;
	}

	public boolean isVirus() {
		// Any non-null name counts as a virus; the name itself is not checked.
		return isValid();
	}

	public String getVirusName() {
		return virusName;
	}

	/** Root exploits (the Towelroot case) carry the "Exploit" label, e.g. Android.Exploit.Towelroot. */
	public boolean isRootExploit() {
		// Calling equalsIgnoreCase on the literal gives false when the label key is null.
		return "exploit".equalsIgnoreCase(LabelDatabase.getLabelKey(virusName));
	}
}
