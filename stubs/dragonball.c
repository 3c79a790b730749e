/*
 * Stand-in for libdragonball, the native game engine, which is not rebuilt here.
 * It implements every native method of com.game.dragonball.DragonballLib and does nothing but
 * print one line per call, the method's name and its arguments: to stderr, or appended to the
 * file that the environment variable DRAGONBALL_ENGINE_LOG names when it is set.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *fmt, ...)
{
	const char *path = getenv("DRAGONBALL_ENGINE_LOG");
	FILE *out = path ? fopen(path, "a") : NULL;
	va_list ap;
	va_start(ap, fmt);
	vfprintf(out ? out : stderr, fmt, ap);
	va_end(ap);
	fputc('\n', out ? out : stderr);
	if (out)
		fclose(out);
	else
		fflush(stderr);
}

/* One string argument as text; the caller releases it with done(). */
static const char *str(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void done(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

#define NAME(m) Java_com_game_dragonball_DragonballLib_##m

#define STRING_CALL(m) \
JNIEXPORT void JNICALL NAME(m)(JNIEnv *env, jclass cls, jstring a) \
{ \
	const char *c = str(env, a); \
	say(#m " %s", c); \
	done(env, a, c); \
}

#define PLAIN_CALL(m) \
JNIEXPORT void JNICALL NAME(m)(JNIEnv *env, jclass cls) \
{ \
	say(#m); \
}

#define PAY_CALL(m) \
JNIEXPORT void JNICALL NAME(m)(JNIEnv *env, jclass cls, jint productId, jstring orderId) \
{ \
	const char *c = str(env, orderId); \
	say(#m " %d %s", productId, c); \
	done(env, orderId, c); \
}

#define TOUCH_CALL(m) \
JNIEXPORT void JNICALL NAME(m)(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y, \
		jfloat pressure, jfloat size) \
{ \
	say(#m " %d %g %g %g %g", id, x, y, pressure, size); \
}

STRING_CALL(appCallBackTKN)
STRING_CALL(appRestart)
PLAIN_CALL(appLoginFailed)
PLAIN_CALL(appPause)
PLAIN_CALL(appResume)
PLAIN_CALL(step)
PAY_CALL(appPaySucceed)
PAY_CALL(appPayFailed)
TOUCH_CALL(appTouchDown)
TOUCH_CALL(appTouchMove)
TOUCH_CALL(appTouchUp)

JNIEXPORT void JNICALL NAME(appLoginSucceed)(JNIEnv *env, jclass cls, jstring uid, jstring token)
{
	const char *u = str(env, uid), *t = str(env, token);
	say("appLoginSucceed %s %s", u, t);
	done(env, uid, u);
	done(env, token, t);
}

JNIEXPORT void JNICALL NAME(appCallBackLogout)(JNIEnv *env, jclass cls, jboolean b)
{
	say("appCallBackLogout %s", b ? "true" : "false");
}

JNIEXPORT void JNICALL NAME(appInputSucceed)(JNIEnv *env, jclass cls, jstring text, jint inputId)
{
	const char *c = str(env, text);
	say("appInputSucceed %s %d", c, inputId);
	done(env, text, c);
}

JNIEXPORT void JNICALL NAME(initView)(JNIEnv *env, jclass cls, jobject lib, jobject assets,
		jint w, jint h, jlong session, jstring appPath, jstring dataPath, jstring pngFile)
{
	const char *a = str(env, appPath), *d = str(env, dataPath), *p = str(env, pngFile);
	say("initView %s %s %d %d %lld %s %s %s", lib ? "lib" : "null", assets ? "assets" : "null",
			w, h, (long long) session, a, d, p);
	done(env, appPath, a);
	done(env, dataPath, d);
	done(env, pngFile, p);
}

JNIEXPORT void JNICALL NAME(resizeView)(JNIEnv *env, jclass cls, jint w, jint h)
{
	say("resizeView %d %d", w, h);
}
