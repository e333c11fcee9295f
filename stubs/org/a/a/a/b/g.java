// Stand-in for the billing library's purchase (obfuscated name kept): a sku and its developer payload.
package org.a.a.a.b;

public class g {
	private final String sku;
	private final String payload;

	public g(String sku, String payload) {
		this.sku = sku;
		this.payload = payload;
	}

	public String c() { return sku; }
	public String d() { return payload; }
}
