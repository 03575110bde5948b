/*
 * Holds one cached text value and the signature that AppSettings.getCacheValue must match before
 * returning it.
 */
package Kaixin.Midlet;


final class CacheEntry {
    public String signature = "";
	public String value = "";
}
