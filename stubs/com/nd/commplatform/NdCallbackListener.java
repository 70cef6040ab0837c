// Stand-in for the 91 platform SDK: the callback of an asynchronous call.
package com.nd.commplatform;

public abstract class NdCallbackListener<T> {
	public abstract void callback(int responseCode, T result);
}
