// Stand-in for the Facebook SDK's Response: the answer to an install publish.
package com.facebook;

public class Response {
	private final boolean published;
	private final String error;

	Response(boolean published, String error) {
		this.published = published;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: published=" + published + ", error: " + error + "}";
	}
}
