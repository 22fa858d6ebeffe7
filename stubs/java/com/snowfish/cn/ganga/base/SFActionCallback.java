/*
 * Stand-in for the payment and sign-in SDK's callback interface (on no registry reached here):
 * the SDK hands its work to the app through it.
 */
package com.snowfish.cn.ganga.base;

public interface SFActionCallback {

	void callback(Runnable runnable);
}
