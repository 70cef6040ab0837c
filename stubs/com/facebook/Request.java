// Stand-in for the Facebook SDK's Request: only its callback type.
package com.facebook;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}
}
