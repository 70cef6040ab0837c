// Stand-in for the 91 platform SDK: the end of its initialisation.
package com.nd.commplatform;

public abstract class OnInitCompleteListener {
	protected abstract void onComplete(int ndFlag);
}
