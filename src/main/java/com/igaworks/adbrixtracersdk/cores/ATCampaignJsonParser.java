package com.igaworks.adbrixtracersdk.cores;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the tracker's answer to a complete call: "Result", and under "Data" the live campaign
 * activities and the popup to show.
 */
public class ATCampaignJsonParser {

	private final String json;
	private boolean result;
	private List<String> campaignActivity;
	private boolean isPopUp;
	private String message;
	private String title;
	private int maxStep;
	private int currentStep;

	public ATCampaignJsonParser(String json) {
		this.json = json;
	}

	public void AnalyzeCampaignActivityResponse() throws JSONException {
		JSONObject response = new JSONObject(json);
		result = response.getBoolean("Result");
		if (response.isNull("Data")) return;

		// "Data" is read as text, so it may be an object or an object written as a string.
		JSONObject data = new JSONObject(response.getString("Data"));
		JSONArray activities = data.optJSONArray("CampaignActivity");
		if (activities != null) {
			campaignActivity = new ArrayList<String>();
			for (int i = 0; i < activities.length(); i++) {
				campaignActivity.add(activities.getString(i));
			}
		}
		isPopUp = data.optBoolean("IsPopUp");
		message = data.optString("Message");
		title = data.optString("Title");
		maxStep = data.optInt("MaxStep");
		currentStep = data.optInt("CurrentStep");
	}

	public boolean getResult() {
		return result;
	}

	public List<String> getCampaignActivity() {
		return campaignActivity;
	}

	public boolean getIsPopUp() {
		return isPopUp;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public int getMaxStep() {
		return maxStep;
	}

	public int getCurrentStep() {
		return currentStep;
	}
}
