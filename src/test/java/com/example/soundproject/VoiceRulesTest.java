/*
 * Robolectric checks of the voice pipeline: AudioPlayer playback, from frames and from a file,
 * measured through ShadowAudioTrack while the test advances the shadow clock; the frame order that
 * two jitter buffers hand out; the media file header; and Encoder result codes. frame and run turn
 * short op lists into strings that can be traced by hand.
 */
package com.example.soundproject;

import static com.game.dragonball.VoiceMessageTest.amplitude;
import static com.game.dragonball.VoiceMessageTest.tone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
	private static ChatQualityVoiceRes frame(int index, byte[] payload) {
		ChatQualityVoiceRes f = new ChatQualityVoiceRes();
		// Sequence numbers step by two per frame, e.g. index 3 is seq 6; run halves them back.
		f.seq = index * 2;
		f.payload = payload;
		return f;
	}

	/** Puts each index, -1 gets a frame; gives the frames got, e.g. "2 1:0 0 3". */
	private static String run(IJitterBuffer jb, int... ops) {
		StringBuilder s = new StringBuilder();
		for (int op : ops) {
			if (op >= 0) {
				jb.putFrame(frame(op, null));
				continue;
			}
			IJitterBuffer.Data d = jb.getFrame();
			// Only type 1 carries a frame; every other type prints as its bare number.
			s.append(d.type == 1 ? "1:" + d.value.seq / 2 : d.type).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void streamPlaysThroughDummyJitterBuffer() throws Exception {
		AudioPlayer ap = new AudioPlayer();
		assertTrue(ap.setupPlayer(AudioProfile.SPEEX_MODE_4));
		Encoder enc = new Encoder(4);
		byte[] pcm = new byte[1280];
		for (int i = 0, t = 0; i < 7; i++) {
			t = tone(pcm, t);
			enc.encodeData(pcm);
			if (i != 2)
				ap.putData(frame(i, enc.result.clone()));
		}
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, b, format) -> played.write(b, 0, b.length));
		ap.play();
		// Each round moves the shadow clock 70 ms and sleeps briefly for the player thread, ending
		// once seven packages are counted or after 50 rounds.
		for (int i = 0; i < 50 && ap.getTotalPackage() < 7; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(70));
			Thread.sleep(5);
		}
		ap.stop();
		ap.release();
		assertEquals(7, ap.getTotalPackage());
		// Index 2 was never put, so one package of seven is missing: 1/7 gives the expected 14.
		assertEquals(14, ap.getMissingRate());
		assertTrue(amplitude(played.toByteArray(), 500) > 2000);
	}

	@Test
	public void localFileDecodesOnlyWhatIsReadAndPlaysAgain() throws Exception {
		File f = File.createTempFile("voice", ".yy");
		Encoder enc = new Encoder(4);
		byte[] pcm = new byte[1280];
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The header's frame size is 20, so the 80 + 80 + 40 bytes written are 10 frames; each
			// 320-byte write, 160 samples, counts as one played frame.
			MediaFileUtil.writeHead(out, 0, AudioProfile.SPEEX_MODE_4, 20);
			for (int i = 0, t = 0; i < 3; i++) {
				t = tone(pcm, t);
				enc.encodeData(pcm);
				out.write(enc.result, 0, i < 2 ? 80 : 40); // the last package holds two frames
			}
		}
		AtomicInteger frames = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, b, format) -> frames.addAndGet(b.length == 320 ? 1 : 0));
		AudioPlayer ap = AudioPlayer.startPlaybackLocalFile(f.getPath());
		playOut(frames, 10);
		assertEquals(10, frames.get());
		// The same player is set up again and replays the file, adding ten more frames.
		assertTrue(ap.setupPlayer(AudioProfile.SPEEX_MODE_4));
		ap.playLocalFile(f.getPath());
		playOut(frames, 20);
		ap.release();
		assertEquals(20, frames.get());
	}

	/**
	 * Runs at least 11 rounds even after the target is reached, sleeping longer, so any surplus
	 * frame would still be counted and break the equality.
	 */
	private static void playOut(AtomicInteger frames, int until) throws InterruptedException {
		for (int i = 0; i < 60; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(70));
			Thread.sleep(frames.get() < until ? 5 : 20);
			if (frames.get() >= until && i > 10)
				break;
		}
	}

	@Test
	public void jitterBuffersKeepOrderAndDropWhatCantPlay() {
		// prefetch, order, duplicate, late, gap, overflow past capacity 4, far jump
		int[] ops = { -1, 0, -1, 2, 1, 1, -1, -1, -1, -1, 0, 3, 5, -1, -1, -1, -1,
				6, 7, 8, 9, 10, 11, -1, -1, -1, -1, 12, 5000, 5001, -1, -1, -1 };
		// The two buffers differ only in the first get on an empty buffer, 2 or 3. Traced: after 6
		// to 11 are put with capacity 4, the gets return 8 to 11, the two oldest dropped; after
		// 12, 5000 and 5001, they return 5000, 5001, then 3, with 12 never handed out.
		String got = " 2 1:0 1:1 1:2 3 1:3 0 1:5 3 1:8 1:9 1:10 1:11 1:5000 1:5001 3";
		assertEquals("2" + got, run(new DummyJitterBuffer(4, 2, "d"), ops));
		assertEquals("3" + got, run(new JitterBuffer(4, 20, "j"), ops));
		// prefetch 1 refills on one frame
		JitterBuffer jb = new JitterBuffer(10, 20, "j");
		jb.setFixed(1);
		// Frame 0 plays at once, the empty buffer then yields 3, and 1 and 2 follow.
		assertEquals("1:0 3 1:1 1:2", run(jb, 0, -1, -1, 1, 2, -1, -1));
	}

	@Test
	public void mediaFileHeader() throws Exception {
		File f = File.createTempFile("voice", ".yy");
		String p = f.getPath();
		try (FileOutputStream out = new FileOutputStream(f)) {
			MediaFileUtil.writeHead(out, -5, 3, 41);
		}
		// The expected 02:05 shows 125400 read as milliseconds and truncated to whole seconds: 125
		// s.
		MediaFileUtil.writeLength(p, 125400);
		assertTrue(MediaFileUtil.verifyFile(p));
		assertEquals(-5, MediaFileUtil.getUid(p));
		assertEquals(3, MediaFileUtil.getCodec(p));
		assertEquals(41, MediaFileUtil.getframeSize(p));
		assertEquals("  02:05  ", MediaFileUtil.getDispDuration(p));
		assertArrayEquals(MediaFileUtil.MakeFileHeader(-5, 3, 41), Arrays.copyOf(Files.readAllBytes(f.toPath()), 16));
		assertArrayEquals(new byte[] { 0x21, 3, 0, 0 }, MediaFileUtil.toMediaProto(1, 2, 3));
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// Changing the version byte to 2, then the verify byte to 0, each fails verification,
			// and the duration becomes empty.
			raf.seek(MediaFileUtil.VERSION_OFFSET);
			raf.write(2);
			assertFalse(MediaFileUtil.verifyFile(p));
			raf.seek(MediaFileUtil.VERIFY_OFFSET);
			raf.write(0);
			assertFalse(MediaFileUtil.verifyFile(p));
			assertEquals("", MediaFileUtil.getDispDuration(p));
			raf.setLength(19);
		}
		assertFalse(MediaFileUtil.verifyFile(p));
		assertFalse(MediaFileUtil.verifyFile(null));
	}

	@Test
	public void encoderResultCodes() {
		Encoder enc = new Encoder(4);
		byte[] pcm = new byte[1280];
		tone(pcm, 0);
		assertEquals(Encoder.ENCODE_SUCCESS, enc.encodeData(pcm));
		assertEquals(8000, enc.maxGain);
		// Half a block, 640 bytes, fails, while 100 zero bytes report silence; mode 11 leaves the
		// encoder not ready.
		assertEquals(Encoder.ENCODE_FAIL, enc.encodeData(new byte[640]));
		assertEquals(Encoder.ENCODE_SILENCE, enc.encodeData(new byte[100]));
		enc.release();
		assertFalse(new Encoder(11).encoderReady);
	}
}
