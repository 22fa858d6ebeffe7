package com.igaworks.adpopcorn.cores.listview;

public class APListJsonParser {

	/** The label shown before a campaign's reward, in the device language. */
	public String rewardInfo1 = APLocationData.getString("rewardInfo1");
}
