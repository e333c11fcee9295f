// Stand-in for the billing library's inventory (obfuscated name kept): the details and purchases of the queried skus.
package org.a.a.a.b;

import java.util.HashMap;
import java.util.Map;

public class f {
	public final Map<String, i> details = new HashMap<String, i>();
	public final Map<String, g> purchases = new HashMap<String, g>();

	public i a(String sku) { return details.get(sku); }
	public g b(String sku) { return purchases.get(sku); }
}
