// Stand-in for the billing library's result (obfuscated name kept): no store is rebuilt.
package org.a.a.a.b;

public class e {
	private final boolean success;
	private final String message;

	public e(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public String a() { return message; }
	public boolean b() { return success; }
	public boolean c() { return !success; }
}
