/* Stand-in for the game's native library (the cocos2d-x engine and the game's C++ half are not in this repo).
   No game runs, so getScore has no score to give (-1); flowNDKBridgeCpp writes the message it got to stderr. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_flowNDKBridgeCpp(JNIEnv *env, jclass cls, jint message)
{
	fprintf(stderr, "game got message %d\n", (int) message);
	fflush(stderr);
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_cpp_AppActivity_getScore(JNIEnv *env, jclass cls)
{
	return -1;
}
