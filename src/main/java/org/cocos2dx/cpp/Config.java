package org.cocos2dx.cpp;

public class Config {
	//Store product ids (sku's)
	public static final String hints_5_id = "hints_5";
	public static final String hints_20_id = "hints_20";
	public static final String hints_60_id = "hints_60";
	public static final String unlock_all_packs = "unlock_all_packs";
	public static final String unlock_all_levels = "unlock_all_levels";
	public static final String pack_1 = "pack_1";
	public static final String pack_2 = "pack_2";
	public static final String pack_3 = "pack_3";
	public static final String pack_4 = "pack_4";
	public static final String pack_5 = "pack_5";
	public static final String pack_6 = "pack_6";
	public static final String pack_7 = "pack_7";
	public static final String pack_8 = "pack_8";
	public static final String pack_9 = "pack_9";
	public static final String pack_10 = "pack_10";

	//The store's public key is the publisher's own: it is not in the sources
	public static final String base64EncodedPublicKey = "";

	//Hints in a new save file
	public static final int defaultHints = 5;
}
