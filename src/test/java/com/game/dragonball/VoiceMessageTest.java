/*
 * Feeds a synthetic 500 Hz tone into the library's voice recorder through a shadowed AudioRecord
 * source. It then checks the file's header and Speex frame layout, plays the file back through the
 * shadowed AudioTrack, and checks that the captured PCM still carries the tone.
 */
package com.game.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.soundproject.MediaFileUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
	/** Amplitude of the hz component of 8 kHz 16-bit PCM. */
	public static double amplitude(byte[] pcm, int hz) {
		double re = 0, im = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// Samples are little-endian, and i counts bytes, so sample i/2 is at phase
			// 2π·hz·(i/2)/8000, which is written here as π·hz·i/8000.
			double s = (short) (pcm[i] & 0xff | pcm[i + 1] << 8), w = Math.PI * hz * i / 8000;
			re += s * Math.cos(w);
			im += s * Math.sin(w);
		}
		// A tone of height A sums to about A·N/2 over N = length/2 samples, so scaling by 4/length
		// gives back about A; the 8000-high output of tone() reads near 8000.
		return Math.hypot(re, im) * 4 / pcm.length;
	}

	/** Fills pcm with a 500 Hz tone, 8000 high, going on from sample t. */
	public static int tone(byte[] pcm, int t) {
		for (int i = 0; i < pcm.length; i += 2, t++) {
			// π·t/8 repeats every 16 samples, which at 8000 samples a second is 500 Hz; returning
			// t keeps the phase continuous from one read to the next.
			short s = (short) (8000 * Math.sin(Math.PI * t / 8));
			pcm[i] = (byte) s;
			pcm[i + 1] = (byte) (s >> 8);
		}
		return t;
	}

	@Test
	public void recordedToneIsPlayedBack() throws Exception {
		CountDownLatch fed = new CountDownLatch(25);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			int t;

			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				byte[] pcm = new byte[size];
				t = tone(pcm, t);
				System.arraycopy(pcm, 0, b, off, size);
				fed.countDown();
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.yy").getPath();
		DragonballLib lib = DragonballLib.GetInstance();
		lib.StartYYRecord(file);
		assertTrue(fed.await(10, TimeUnit.SECONDS));
		lib.StopYYRecord();

		byte[] data = Files.readAllBytes(new File(file).toPath());
		int n = data.length - 20;
		assertTrue(MediaFileUtil.verifyFile(file));
		assertEquals(21, MediaFileUtil.getCodec(file));
		assertEquals(20, MediaFileUtil.getframeSize(file));
		assertTrue(n >= 24 * 80 && n % 80 == 0);
		assertEquals(n, MediaFileUtil.getLength(file));
		// At 8 kbps the payload is 1000 bytes a second, so n/1000 is the length in seconds; for
		// example, n = 2400 rounds to "  00:02  ".
		assertEquals(String.format("  00:%02d  ", Math.round(n / 1000f)), MediaFileUtil.getDispDuration(file));
		// each 20-byte frame opens with Speex narrowband mode 3 (8 kbps)
		for (int i = 20; i < data.length; i += 20)
			assertEquals(0x18, data[i] & 0xf8);

		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.write(pcm, 0, pcm.length));
		lib.PlayYYSound(file);
		// Each 20-byte frame decodes to 160 samples, which is 320 PCM bytes, so n·16 means the
		// whole file has played; each step moves the shadow clock 70 ms, for at most 100 steps.
		for (int i = 0; i < 100 && played.size() < n * 16; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(70));
			Thread.sleep(5);
		}
		lib.StopYYSound();
		byte[] pcm = played.toByteArray();
		assertTrue(amplitude(pcm, 500) > 2000);
		assertTrue(amplitude(pcm, 1500) < amplitude(pcm, 500) / 10);
	}
}
