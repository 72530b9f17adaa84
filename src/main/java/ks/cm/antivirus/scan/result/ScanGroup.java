package ks.cm.antivirus.scan.result;

/**
 * A label: its type text and its detail lines.
 */
public class ScanGroup {
    public String type;
    public String[] details;
}
