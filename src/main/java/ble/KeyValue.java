/*
 * Mutable pair of strings, both starting as empty strings.
 */
package ble;

public final class KeyValue {

	public String first = "";
	public String second = "";

	public KeyValue() {
	}

	public KeyValue(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
