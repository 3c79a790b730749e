/*
 * Reorders incoming packets by sequence index in a fixed-size ring and hands them out one per
 * call, holding output back until enough have arrived. putFrame maps each packet's seq to an index
 * with AudioProfile.getSeq and drops late or duplicate packets. A packet landing too far ahead
 * first drops frames from the head to make room. getFrame returns a prefetch frame while filling,
 * the next stored frame once prefetch frames are held, and an empty frame, restarting prefetch,
 * when the ring runs dry. The public methods are synchronized, so they can be called from
 * different threads.
 */
package com.example.soundproject;

import android.util.Log;

public class DummyJitterBuffer implements IJitterBuffer {
	private void mylog(String content) {
		Log.d(TAG, content);
	}

	/**
	 * Ring of maxCount slots. head is the array slot of the oldest entry and origin its sequence
	 * index. size counts from head to the furthest filled slot, gaps included.
	 */
	private class FrameList {

		private int head;
		private int size;
		private int maxCount = 0;
		private ChatQualityVoiceRes contents[] = null;
		private int[] frameType = null;
		/**
		 * Stays INVALID_OFFSET until the first put into an empty list sets origin.
		 */
		private int origin = INVALID_OFFSET;
		private int discardedNum = 0;
		
		public FrameList(int maxCount) {
			this.maxCount = maxCount;
			contents = new ChatQualityVoiceRes[maxCount];
			frameType = new int[maxCount];
			reset();
		}

		public void reset() {
			head = 0;
			origin = INVALID_OFFSET;
			size = 0;
			discardedNum = 0;
			for (int i = 0; i < maxCount; i++) {
				frameType[i] = 0;// PJMEDIA_JB_NORMAL_EMPTY
			}
		}
		public int getEffSize() {
			return size - discardedNum;
		}
		
		public int getOrigin() {
			return origin;
		}

		/**
		 * Skips discarded slots at the head, then hands out the head slot and advances head and
		 * origin together, so origin stays the index of the head slot.
		 */
		public boolean get(Data data) {
			if (size == 0) {
				return false;
			}
			while (frameType[head] == PJMEDIA_JB_DISCARDED_FRAME) {
				mylog("Too Many, remove head: " + head);
				removeHead(1);
			}
			if (size == 0) {
				return false;
			}
			mylog("Get Frame, size:" + size + " head pos:" + head);
			data.setType(frameType[head]);
			data.setValue(contents[head]);
			frameType[head] = 0;
			origin++;
			head = (head + 1) % maxCount;
			size--;
			return true;
		}

		/**
		 * Drops up to n entries from the head, clearing slots in two runs when they wrap: with
		 * maxCount 12, head 10 and n 4, slots 10–11 and then 0–1 are cleared and head becomes 2.
		 */
		public int removeHead(int n) {
			if (n > size) {
				n = size;
			}
			if (n == 0) {
				return n;
			}
			int next = head + n;
			int left = 0;
			int right = 0;
			if (next > maxCount) {
				left = maxCount - head;
				right = n - left;
			} else {
				left = n;
			}
			int i = 0;
			for (i = head; i < head + left; i++) {
				if (frameType[i] == PJMEDIA_JB_DISCARDED_FRAME) {
					assert discardedNum > 0;
					discardedNum --;
				}
				frameType[i] = 0;
			}
			if (right != 0) {
				for (i = 0; i < right; i++) {
					if (frameType[i] == PJMEDIA_JB_DISCARDED_FRAME) {
						assert discardedNum > 0;
						discardedNum --;
					}					
					frameType[i] = 0;
				}
			}

			origin += n;
			head = (head + n) % maxCount;
			size -= n;
			return n;
		}

		/**
		 * Returns PJ_ETOOMANY when the frame is too far ahead, PJ_EEXISTS when its slot is taken,
		 * PJ_SUCCESS when a normal frame is stored, and PJ_EIGNORED otherwise.
		 */
		public int put_at(int index, ChatQualityVoiceRes frame, int frametype) {
			// An empty list re-anchors origin at the incoming index, so the first packet after a
			// drain lands at head.
			if (size == 0) {
				mylog("reset Origin =" + index);
				assert discardedNum == 0;
				origin = index;
			}
			// For example, head 5, origin 100 and index 104 give curPos 4 and slot 9; size grows
			// to 5 if the list ended earlier.
			int curPos = index - origin;
			if (curPos >= maxCount) {
				// A jump of more than 3000 indexes ahead empties the ring and restarts it at this
				// packet.
				if (curPos > 3000) {
					mylog("far jump, reset the buffer");
					reset();
					origin = index;
					curPos = 0;
				} else {
					mylog("Too many");
					return PJ_ETOOMANY;
				}
			}
			int newPos = (head + curPos) % maxCount;
			if (newPos > frameType.length) {
				return PJ_EIGNORED;
			}

			if (frameType[newPos] != 0) {
				return PJ_EEXISTS;
			}
			frameType[newPos] = frametype;
			contents[newPos] = frame;
			if (origin + size <= index) {
				size = curPos + 1;
			}
			if (frametype == PJMEDIA_JB_NORMAL_FRAME) {
				mylog("Put Frame, size " + size + " head pos:" + head);
				return PJ_SUCCESS;
			}
			return PJ_EIGNORED;
		}

	}

	private int jbStatus;

	private int prefetch;
	private String TAG;
	private FrameList framelist;

	private int maxCount;
	private static int JB_STATUS_PROCESSING = 1;
	private static int JB_STATUS_PREFETCHING = 2;
	private static int PJMEDIA_JB_DISCARDED_FRAME = 1 << 10;
	private int discard;
	@SuppressWarnings("unused")
	private int lost;
	private int empty;

	/**
	 * 
	 * @param jbsize
	 *            max number of frames in jitter buffer.
	 * @param prefetch
	 *            number of frames to wait before the first one is delivered
	 * @param tag
	 *            for debug
	 */
	public DummyJitterBuffer(int jbsize, int prefetch, String tag) {
		this.framelist = new FrameList(jbsize);
		this.TAG = tag;
		this.prefetch = prefetch;
		this.maxCount = jbsize;
		reset();
	}

	/**
	 * reset the buffer.
	 */
	@Override
	public synchronized void reset() {
		jbStatus = JB_STATUS_PREFETCHING;
		framelist.reset();
	}

	@Override
	public synchronized void putFrame(ChatQualityVoiceRes frame) {
		// put new frame

		int ref = AudioProfile.getSeq(frame.seq);

		// Packets older than the head index are counted as discarded and dropped.
		if (ref < framelist.getOrigin()) {
			discard++;
			return;
		}
		int ret = framelist.put_at(ref, frame, PJMEDIA_JB_NORMAL_FRAME);
		// Drops just enough head frames for the packet to fit: origin 100, maxCount 12 and ref 115
		// give left 15 - 12 + 1 = 4, after which origin is 104 and the packet fits at offset 11.
		while (ret == PJ_ETOOMANY) {
			// when buffer full, core algorithm.
			int left = ref - framelist.getOrigin() - maxCount + 1;
			assert left > 0;
			int removed = framelist.removeHead(left);
			ret = framelist.put_at(ref, frame, PJMEDIA_JB_NORMAL_FRAME);
			discard += removed;
		}
		int size = framelist.getEffSize();
		// Any other result, such as a taken slot, counts as discarded.
		if (ret != PJ_SUCCESS) {
			discard++;
			return;
		} else {
			if (jbStatus == JB_STATUS_PREFETCHING) {
				mylog("PUT prefetch_cnt:" + size
						+ "/" + prefetch);
				// Output starts once the held frames reach prefetch, e.g. 6 of 12 for Speex.
				if (size >= prefetch) {
					jbStatus = JB_STATUS_PROCESSING;
				}
			}

		}

	}

	/**
	 * statistic when getFrame
	 */
	@Override
	public synchronized Data getFrame() {
		// A zero prefetch frame means still prefetching. A zero empty frame means the list ran
		// dry, and prefetching starts over.
		Data data = new Data();
		// get a frame
		if (jbStatus == JB_STATUS_PREFETCHING) {
			data.setType(PJMEDIA_JB_ZERO_PREFETCH_FRAME);
			empty ++;
			return data;
		}

		boolean res;
		synchronized (framelist) {
			res = framelist.get(data);
		}
		if (res) {
			// lost counts only frames stored as missing; putFrame stores every packet as normal.
			if (data.type == PJMEDIA_JB_MISSING_FRAME) {
				lost ++;
			}
		} else {
			if (prefetch != 0) {
				mylog("PREFETCHING...");
			}
			jbStatus = JB_STATUS_PREFETCHING;
			data.setType(PJMEDIA_JB_ZERO_EMPTY_FRAME);
			empty ++;
			return data;
		}
		return data;
	}
}
