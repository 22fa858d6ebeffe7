/*
 * The constructor copies each value out of the JSON object once into a final field, so later edits
 * to the object do not reach the model, and the getters only return those copies. Missing keys
 * never throw: the opt calls give "", 0 or false instead.
 */
package com.igaworks.adpopcorn.cores.listview;

import org.json.JSONObject;

/**
 * One campaign of the offerwall list, read from its JSON object; each field under its getter's
 * name.
 */
public class ApListJsonArrayModel {

	private final String imageUrl;
	private final String campaignName;
	private final String campaignInfo;
	private final String campaignRewardInfo;
	private final String campaignType;
	private final int badgeType;
	private final boolean isSNSType;
	private final String tag;
	private final String linkedUrl;
	private final boolean isComplete;
	private final String popupMessage;
	private final int remainDay;
	private final int completeCount;
	private final String earnRewardString;

	public ApListJsonArrayModel(JSONObject campaign) {
		imageUrl = campaign.optString("ImageUrl");
		campaignName = campaign.optString("CampaignName");
		campaignInfo = campaign.optString("CampaignInfo");
		campaignRewardInfo = campaign.optString("CampaignRewardInfo");
		campaignType = campaign.optString("CampaignType");
		// optInt also accepts a number written as a string, such as "3", and gives 0 when the key
		// is absent or the value is not numeric.
		badgeType = campaign.optInt("BadgeType");
		// optBoolean also accepts the strings "true" and "false"; anything else gives false.
		isSNSType = campaign.optBoolean("IsSNSType");
		tag = campaign.optString("Tag");
		linkedUrl = campaign.optString("LinkedUrl");
		isComplete = campaign.optBoolean("IsComplete");
		popupMessage = campaign.optString("PopupMessage");
		// Only RemainDay has a default of -1, so a missing value differs from a campaign with 0
		// days left: {} gives -1, while {"RemainDay":0} gives 0.
		remainDay = campaign.optInt("RemainDay", -1);
		completeCount = campaign.optInt("CompleteCount");
		earnRewardString = campaign.optString("EarnRewardString");
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public String getCampaignInfo() {
		return campaignInfo;
	}

	public String getCampaignRewardInfo() {
		return campaignRewardInfo;
	}

	public String getCampaignType() {
		return campaignType;
	}

	public int getBadgeType() {
		return badgeType;
	}

	public boolean getIsSNSType() {
		return isSNSType;
	}

	public String getTag() {
		return tag;
	}

	public String getLinkedUrl() {
		return linkedUrl;
	}

	public boolean getIsComplete() {
		return isComplete;
	}

	public String getPopupMessage() {
		return popupMessage;
	}

	public int getRemainDay() {
		return remainDay;
	}

	public int getCompleteCount() {
		return completeCount;
	}

	public String getEarnRewardString() {
		return earnRewardString;
	}
}
