/*
 * Stand-in for libyycodec, the maker's voice codec, which can't be had. It implements the native
 * methods of com.example.soundproject.AudioPlayer and Encoder and hands the coding on to Debian's
 * libraries: Speex (narrowband, 20 ms frames at 8 kHz), opencore AMR-WB and faad2 (AAC+).
 * nativePointer holds 1 + the index of the codec's slot in the table below, 0 for none.
 */
#include <jni.h>
#include <string.h>
#include <speex/speex.h>
#include <opencore-amrwb/dec_if.h>
#include <neaacdec.h>

enum { SPEEX_MODE_8 = 0, AACPLUS = 1, AMRWB = 3, SPEEX_MODE_4 = 21, SPEEX_MODE_2 = 23, ENCODER = -1 };

typedef struct {
	int used, type, frameSize, freq, channels, maxGain;
	void *st;
	SpeexBits bits;
} Codec;

static Codec slots[256];
static int aec, aec2;

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

static Codec *slotOf(JNIEnv *env, jobject obj)
{
	int i = (*env)->GetIntField(env, obj, field(env, obj, "nativePointer", "I"));
	return i > 0 && slots[i - 1].used ? &slots[i - 1] : NULL;
}

static void closeCodec(Codec *c)
{
	if (c->st == NULL)
		return;
	if (c->type == ENCODER)
		speex_encoder_destroy(c->st);
	else if (c->type == AMRWB)
		D_IF_exit(c->st);
	else if (c->type == AACPLUS)
		NeAACDecClose(c->st);
	else
		speex_decoder_destroy(c->st);
	if (c->type != AMRWB && c->type != AACPLUS)
		speex_bits_destroy(&c->bits);
	c->st = NULL;
}

static void freeSlot(JNIEnv *env, jobject obj)
{
	Codec *c = slotOf(env, obj);
	if (c != NULL) {
		closeCodec(c);
		c->used = 0;
	}
	(*env)->SetIntField(env, obj, field(env, obj, "nativePointer", "I"), 0);
}

/* Takes a free slot for obj, freeing the one it had. */
static Codec *newSlot(JNIEnv *env, jobject obj, int type)
{
	int i;
	freeSlot(env, obj);
	for (i = 0; i < 256 && slots[i].used; i++)
		;
	if (i == 256)
		return NULL;
	memset(&slots[i], 0, sizeof slots[i]);
	slots[i].used = 1;
	slots[i].type = type;
	(*env)->SetIntField(env, obj, field(env, obj, "nativePointer", "I"), i + 1);
	return &slots[i];
}

static int openDecoder(Codec *c)
{
	static const int rates[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000 };
	unsigned char config[2];
	unsigned long rate;
	unsigned char channels;
	int i = 0;

	switch (c->type) {
	case SPEEX_MODE_8:
	case SPEEX_MODE_4:
	case SPEEX_MODE_2:
		c->st = speex_decoder_init(&speex_nb_mode);
		speex_bits_init(&c->bits);
		break;
	case AMRWB:
		c->st = D_IF_init();
		break;
	case AACPLUS:
		/* AudioSpecificConfig of raw AAC frames: AAC LC at freq; faad adds SBR, doubling the rate. */
		while (i < 11 && rates[i] != c->freq)
			i++;
		config[0] = 2 << 3 | i >> 1;
		config[1] = (i & 1) << 7 | c->channels << 3;
		c->st = NeAACDecOpen();
		if (NeAACDecInit2(c->st, config, 2, &rate, &channels) < 0)
			closeCodec(c);
		break;
	}
	return c->st != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_example_soundproject_AudioPlayer_prepare(JNIEnv *env, jobject obj,
		jint type, jint frameSize, jint freq, jint channels, jint bits, jint profile)
{
	Codec *c = newSlot(env, obj, type);
	if (c == NULL)
		return JNI_FALSE;
	c->frameSize = frameSize;
	c->freq = freq;
	c->channels = channels;
	if (openDecoder(c))
		return JNI_TRUE;
	freeSlot(env, obj);
	return JNI_FALSE;
}

/* Decodes each frame of the package into result and calls callback(len) for it. Returns the
 * number of frames decoded. */
JNIEXPORT jint JNICALL Java_com_example_soundproject_AudioPlayer_decode(JNIEnv *env, jobject obj,
		jbyteArray input, jint size)
{
	Codec *c = slotOf(env, obj);
	jbyteArray result = (*env)->GetObjectField(env, obj, field(env, obj, "result", "[B"));
	jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "callback", "(I)I");
	int step, off, len, done = 0;
	short pcm[320];
	unsigned char frame[64];
	jbyte *in;

	if (c == NULL)
		return 0;
	step = c->type == AACPLUS ? size : c->frameSize;
	in = (*env)->GetByteArrayElements(env, input, NULL);
	for (off = 0; step > 0 && off + step <= size; off += step) {
		void *out = pcm;
		NeAACDecFrameInfo info;
		len = 0;
		if (c->type == AMRWB) {
			memset(frame, 0, sizeof frame);
			memcpy(frame, in + off, step < 64 ? step : 64);
			D_IF_decode(c->st, frame, pcm, _good_frame);
			len = 640;
		} else if (c->type == AACPLUS) {
			out = NeAACDecDecode(c->st, &info, (unsigned char *) in + off, step);
			if (out != NULL && info.error == 0)
				len = info.samples * 2;
		} else {
			speex_bits_read_from(&c->bits, (char *) in + off, step);
			if (speex_decode_int(c->st, &c->bits, pcm) == 0)
				len = 320;
		}
		if (len == 0)
			continue;
		if (len > (*env)->GetArrayLength(env, result))
			len = (*env)->GetArrayLength(env, result);
		(*env)->SetByteArrayRegion(env, result, 0, len, out);
		(*env)->CallIntMethod(env, obj, callback, len);
		if ((*env)->ExceptionCheck(env))
			break;
		done++;
	}
	(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
	return done;
}

JNIEXPORT void JNICALL Java_com_example_soundproject_AudioPlayer_reset(JNIEnv *env, jobject obj)
{
	Codec *c = slotOf(env, obj);
	if (c == NULL)
		return;
	if (c->type == AMRWB || c->type == AACPLUS) {
		closeCodec(c);
		openDecoder(c);
	} else
		speex_decoder_ctl(c->st, SPEEX_RESET_STATE, NULL);
}

JNIEXPORT void JNICALL Java_com_example_soundproject_AudioPlayer_nativeDelete(JNIEnv *env, jobject obj)
{
	freeSlot(env, obj);
}

/* Opens a Speex narrowband encoder; returns the bytes of one encoded 20 ms frame, or -1. */
JNIEXPORT jint JNICALL Java_com_example_soundproject_Encoder_prepare(JNIEnv *env, jobject obj,
		jint rate, jint channels, jint bits, jint quality)
{
	Codec *c;
	int bitrate;

	if (rate != 8000 || channels != 1 || bits != 16 || quality < 0 || quality > 10)
		return -1;
	c = newSlot(env, obj, ENCODER);
	if (c == NULL)
		return -1;
	c->st = speex_encoder_init(&speex_nb_mode);
	speex_bits_init(&c->bits);
	speex_encoder_ctl(c->st, SPEEX_SET_QUALITY, &quality);
	speex_encoder_ctl(c->st, SPEEX_GET_BITRATE, &bitrate);
	return (bitrate / 50 + 7) / 8;
}

/* Encodes the 320-byte frames of pcm into result from bufIdx on; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_example_soundproject_Encoder_encode(JNIEnv *env, jobject obj,
		jbyteArray pcm, jint size)
{
	Codec *c = slotOf(env, obj);
	jfieldID bufIdx = field(env, obj, "bufIdx", "I");
	jbyteArray result = (*env)->GetObjectField(env, obj, field(env, obj, "result", "[B"));
	int idx = (*env)->GetIntField(env, obj, bufIdx);
	int off, i, n, written = 0;
	short frame[160];
	char out[64];

	if (c == NULL)
		return 0;
	c->maxGain = 0;
	for (off = 0; off + 320 <= size; off += 320) {
		(*env)->GetByteArrayRegion(env, pcm, off, 320, (jbyte *) frame);
		for (i = 0; i < 160; i++)
			if (frame[i] > c->maxGain || -frame[i] > c->maxGain)
				c->maxGain = frame[i] < 0 ? -frame[i] : frame[i];
		speex_bits_reset(&c->bits);
		if (!speex_encode_int(c->st, frame, &c->bits))
			continue;
		n = speex_bits_write(&c->bits, out, sizeof out);
		if (idx + n > (*env)->GetArrayLength(env, result))
			break;
		(*env)->SetByteArrayRegion(env, result, idx, n, (jbyte *) out);
		idx += n;
		written += n;
	}
	(*env)->SetIntField(env, obj, bufIdx, idx);
	return written;
}

JNIEXPORT jint JNICALL Java_com_example_soundproject_Encoder_getmaxgain(JNIEnv *env, jobject obj)
{
	Codec *c = slotOf(env, obj);
	return c != NULL ? c->maxGain : 0;
}

JNIEXPORT jint JNICALL Java_com_example_soundproject_Encoder_enableaec(JNIEnv *env, jobject obj, jboolean flag)
{
	aec = flag;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_example_soundproject_Encoder_enableaec2(JNIEnv *env, jclass cls, jboolean flag)
{
	aec2 = flag;
	return 0;
}

JNIEXPORT void JNICALL Java_com_example_soundproject_Encoder_nativeDelete(JNIEnv *env, jobject obj)
{
	freeSlot(env, obj);
}
