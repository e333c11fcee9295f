// Stand-in for the billing library's sku details (obfuscated name kept): the store's JSON for one product.
package org.a.a.a.b;

import org.json.JSONException;
import org.json.JSONObject;

public class i {
	private final String json;

	public i(String json) {
		this.json = json;
	}

	public String b() {
		try {
			return new JSONObject(json).getString("price");
		} catch (JSONException e) {
			return "";
		}
	}

	public String c() { return json; }
}
