/*
 * Carries a notification's title and body, set once through the constructor and never changed.
 */
package com.igaworks.adpopcorn.cores.notification;

public class APNotificationMessageModel {

	private final String title;
	private final String body;

	public APNotificationMessageModel(String title, String body) {
		this.title = title;
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
