package ks.cm.antivirus.utils;

/** Display options for ImageLoader (none needed yet). */
public class DisplayOptions {
}
