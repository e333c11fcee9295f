// Stand-in for the billing library's listener interfaces (obfuscated names kept).
package org.a.a.a.b;

public class d {
	//Consume finished
	public interface a_2 { void a(g purchase, org.a.a.a.b.e result); }
	//Purchase finished
	public interface c { void a(org.a.a.a.b.e result, g purchase); }
	//Setup finished
	public interface d_2 { void a(org.a.a.a.b.e result); }
	//Inventory query finished
	public interface e { void a(org.a.a.a.b.e result, f inventory); }
}
