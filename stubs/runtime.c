/*
 * Stand-in for the native runtime that embeds the JVM and commands the switches; that runtime is
 * not part of this project. These are the JNI functions of MapleSystem's native methods: each
 * prints one line of what the Java side handed to the runtime, and the register calls hand out
 * increasing ids.
 */
#include <jni.h>
#include <stdio.h>

static jlong next_vid = 1;

/* Prints the line's start, then the string, then the line's end. */
static void print_str(JNIEnv *env, const char *before, jstring s, const char *after)
{
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	printf("%s%s%s", before, chars, after);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

/* type is NULL for sets and maps. */
static jlong register_state(JNIEnv *env, const char *what, jstring key, jstring type, jint spec)
{
	printf("RUNTIME: register %s ", what);
	print_str(env, "", key, " ");
	if (type != NULL)
		print_str(env, "of type ", type, " ");
	printf("spec=%d -> vid %ld\n", (int)spec, (long)next_vid);
	fflush(stdout);
	return next_vid++;
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeSendFrame(JNIEnv *env, jclass cls,
		jbyteArray payload, jobjectArray outPorts)
{
	jsize n = (*env)->GetArrayLength(env, payload);
	jbyte *bytes = (*env)->GetByteArrayElements(env, payload, NULL);
	printf("RUNTIME: sendFrame ");
	for (jsize i = 0; i < n; i++)
		printf("%02x", (unsigned char)bytes[i]);
	(*env)->ReleaseByteArrayElements(env, payload, bytes, JNI_ABORT);
	printf(" to");
	jclass portClass = (*env)->FindClass(env, "maple/core/SwitchPort");
	jfieldID switchID = (*env)->GetFieldID(env, portClass, "switchID", "J");
	jfieldID portID = (*env)->GetFieldID(env, portClass, "portID", "I");
	for (jsize i = 0; i < (*env)->GetArrayLength(env, outPorts); i++) {
		jobject port = (*env)->GetObjectArrayElement(env, outPorts, i);
		printf(" %ld:%d", (long)(*env)->GetLongField(env, port, switchID),
				(int)(*env)->GetIntField(env, port, portID));
	}
	printf("\n");
	fflush(stdout);
}

JNIEXPORT jlong JNICALL Java_maple_core_MapleSystem_nativeRegisterVariable(JNIEnv *env, jclass cls,
		jstring key, jstring type, jint spec)
{
	return register_state(env, "variable", key, type, spec);
}

JNIEXPORT jlong JNICALL Java_maple_core_MapleSystem_nativeRegisterSet(JNIEnv *env, jclass cls,
		jstring key, jint spec)
{
	return register_state(env, "set", key, NULL, spec);
}

JNIEXPORT jlong JNICALL Java_maple_core_MapleSystem_nativeRegisterMap(JNIEnv *env, jclass cls,
		jstring key, jint spec)
{
	return register_state(env, "map", key, NULL, spec);
}

/* The calls that name a vid and a string. */
static void print_vid_str(JNIEnv *env, const char *call, jlong vid, jstring s)
{
	printf("RUNTIME: %s vid %ld ", call, (long)vid);
	print_str(env, "", s, "\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeRecordChanged(JNIEnv *env, jclass cls,
		jlong vid, jstring key)
{
	print_vid_str(env, "recordChanged", vid, key);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeRegisterCounter(JNIEnv *env, jclass cls,
		jstring key, jint cid)
{
	print_str(env, "RUNTIME: registerCounter ", key, "");
	printf(" as %d\n", (int)cid);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeMapPut(JNIEnv *env, jclass cls,
		jlong vid, jstring key, jstring value)
{
	printf("RUNTIME: mapPut vid %ld ", (long)vid);
	print_str(env, "", key, " = ");
	print_str(env, "", value, "\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeMapDelete(JNIEnv *env, jclass cls,
		jlong vid, jstring key)
{
	print_vid_str(env, "mapDelete", vid, key);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeWriteVariableAsync(JNIEnv *env, jclass cls,
		jlong vid, jstring value)
{
	print_vid_str(env, "writeVariable", vid, value);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeInsertSetAsync(JNIEnv *env, jclass cls,
		jlong vid, jstring key)
{
	print_vid_str(env, "insertSet", vid, key);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeDeleteSetAsync(JNIEnv *env, jclass cls,
		jlong vid, jstring key)
{
	print_vid_str(env, "deleteSet", vid, key);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeDeleteCounter(JNIEnv *env, jclass cls,
		jint counterId)
{
	printf("RUNTIME: deleteCounter %d\n", (int)counterId);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_maple_core_MapleSystem_nativeRegisterTimer(JNIEnv *env, jclass cls,
		jlong timerID, jlong delay)
{
	printf("RUNTIME: registerTimer %ld after %ld\n", (long)timerID, (long)delay);
	fflush(stdout);
}
