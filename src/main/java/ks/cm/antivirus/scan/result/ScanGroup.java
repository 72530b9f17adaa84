package ks.cm.antivirus.scan.result;

/**
 * A titled group of item strings.
 */
public class ScanGroup {
    public String title;
    public String[] items;
}
