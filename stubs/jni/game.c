/* Stand-in for the native game (libgame.so): it takes the login URL and writes it to stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_InvokeHelper_ThirdLogin(JNIEnv *env, jclass cls, jstring url)
{
	const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
	fprintf(stderr, "ThirdLogin: %s\n", chars);
	fflush(stderr);
	(*env)->ReleaseStringUTFChars(env, url, chars);
}
