// Stand-in for the Getui push SDK's constants: the "action" value that carries a client id.
package com.igexin.sdk;

public class PushConsts {
	public static final int GET_CLIENTID = 10002;
}
