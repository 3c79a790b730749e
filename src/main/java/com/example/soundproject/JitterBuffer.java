/*
 * Adaptive jitter buffer. putFrame stores each frame in a circular FrameList at an index derived
 * from its sequence number, and getFrame takes frames out in index order, returning filler types
 * while prefetching or empty. Each switch between putting and getting runs update, which measures
 * the burst just ended and lets calculateJitter raise or lower effLevel and, when enabled, the
 * prefetch target. When the buffer holds several effective levels, putFrame marks some frames
 * discarded so that get skips them and the backlog drains. putFrame, getFrame and reset are
 * synchronized.
 */
package com.example.soundproject;

import android.util.Log;

public class JitterBuffer implements IJitterBuffer{

    /**
     * Operation kinds stored in lastOp; update only acts when the kind changes, so a run of puts
     * or gets counts as one burst.
     */
    private static int JB_OP_INIT = -1;
    private static int JB_OP_PUT = 1;
    private static int JB_OP_GET = 2;

    private static int JB_STATUS_INITIALIZING = 0;
    private static int JB_STATUS_PROCESSING = 1;
    private static int JB_STATUS_PREFETCHING = 2;

    /**
     * Marks a stored frame to be skipped by FrameList.get; it is distinct from every IJitterBuffer
     * frame type.
     */
    private static int PJMEDIA_JB_DISCARDED_FRAME = 1024;

	private FrameList framelist = null;
	private int jbStatus = 0;
	private int discard = 0;
	private int lost = 0;
	private int empty = 0;

	/**
	 * level counts what the current burst added; effLevel is the smoothed burst size that prefetch
	 * follows.
	 */
	private int level = 0;
	private int effLevel = 0;
	/**
	 * Stays 0 until setFixed or setAdaptive is called; while it is 0, calculateJitter updates
	 * effLevel but never changes prefetch.
	 */
	private int initPrefetch = 0;
	private int prefetch = 0;
	private int minPrefetch = 0;
	private int maxPrefetch = 0;
	private String TAG = "";

	private int maxCount = 0;
	/**
	 * A burst longer than this is not fed to calculateJitter.
	 */
	private int maxBurst = 0;
	/**
	 * Index of the last frame marked discarded, used to space discards apart.
	 */
	private int lastDiscardSeq = 0;
	private int lastOp = 0;
	/**
	 * Consecutive measured bursts below effLevel.
	 */
	private int stableHist = 0;
	private int initCycleCnt = 0;
	/**
	 * Largest level seen since effLevel last shrank.
	 */
	private int maxHistLevel = 0;

	/**
	 * A circular array of maxCount slots in which slot (head + k) % maxCount holds index origin +
	 * k. A frameType of 0 marks an empty slot, and since 0 equals PJMEDIA_JB_MISSING_FRAME, a gap
	 * comes back as a missing frame.
	 */
	private class FrameList {

		private ChatQualityVoiceRes[] contents = null;
		private int[] frameType = null;
		private int origin = INVALID_OFFSET;
		private int head = 0;
		/**
		 * The span from origin to the highest stored index plus one, including gaps and discarded
		 * slots.
		 */
		private int size = 0;
		/**
		 * Slots in the span stored with a non-normal type; putFrame only uses the discarded type.
		 */
		private int discardedNum = 0;
		private int maxCount = 0;

		public FrameList(int capacity) {
			maxCount = capacity;
			contents = new ChatQualityVoiceRes[capacity];
			frameType = new int[capacity];
			reset();
		}

		public void reset() {
			head = 0;
			origin = INVALID_OFFSET;
			size = 0;
			discardedNum = 0;
			for (int i = 0; i< maxCount;i++)
				frameType[i] = 0;
		}

		public int getSize() {
			return size;
		}

		/**
		 * The number of frames the consumer will actually receive.
		 */
		public int getEffSize() {
			return size - discardedNum;
		}

		public int getOrigin() {
			return origin;
		}

		public boolean get(Data data) {
			if (size == 0)
				return false;
			// removeHead zeroes each slot it clears, so the loop stops at the first live or empty
			// slot, even when it drains the list.
			while (frameType[head] == PJMEDIA_JB_DISCARDED_FRAME)
				removeHead(1);
			if (size == 0) {
				return false;

			} else {
				data.setType(frameType[head]);
				data.setValue(contents[head]);
				// clear the buffer
				frameType[head] = 0;
				// a frame has been taken, so origin advances by one
				origin++;
				head = (head + 1) % maxCount;
				size--;
				return true;
			}

		}

		/**
		 * Clamps count to size, then clears slots in up to two runs because the span may wrap. For
		 * example, maxCount 10, head 8 and count 4 give dist_to_end 2, so slots 8-9 and then 0-1
		 * are cleared, and head becomes 2.
		 */
		public int removeHead(int count) {
			int cnt = 0;
			int i = 0;
			if (count > size) {
				Log.d(TAG,"count > size, so actually we should remove all in buffer");
				count = size;
			}
			if (count == 0)
				return count;
			int dist_to_end = head + count - maxCount;
			if (dist_to_end > 0) {  /* Remove until the end of the buffer */
				cnt = count - dist_to_end;
			} else {
				cnt = count;
			}

			for (i = head; i < head + cnt; ++i) {
				if (frameType[i] == PJMEDIA_JB_DISCARDED_FRAME) {
					assert (discardedNum > 0);
					discardedNum--;
				}
				frameType[i] = 0;
			}
			if (dist_to_end > 0) {
				/* Remove remaining frames at the start of the buffer */
				for (i = 0; i < dist_to_end; ++i) {
					if (frameType[i] == PJMEDIA_JB_DISCARDED_FRAME) {
						assert (discardedNum > 0);
						discardedNum--;
					}
					frameType[i] = 0;
				}
			}
			origin += count;
			head = (head + count) % maxCount;
			size -= count;
			return (count);
		}

		/**
		 * Returns PJ_ETOOSMALL for a late frame, PJ_ETOOMANY when the index lies beyond the
		 * window, and PJ_EEXISTS for an occupied slot. Otherwise it stores the frame and returns
		 * PJ_SUCCESS for a normal type or PJ_EIGNORED for any other type.
		 */
		public synchronized int put_at(int index, ChatQualityVoiceRes contents, int frametype) {
			int diff = 0;
			int pos = 0;

			/* Check if packet is late */
			if (index < origin) {
				// A frame fewer than 100 indices late is rejected. A bigger backward jump is taken
				// as a restart, and origin moves so that the frame lands just past the span:
				// origin 500, size 3 and index 10 give origin 7 and diff 3.
				if (origin - index < 100) {
					return (PJ_ETOOSMALL);
				}
				origin = index - size;
			}

			/* Set origin to current frame if we reset current origin. */
			if (size == 0) {
				assert (discardedNum == 0);
				origin = index;
			}

			diff = index - origin;
			if (diff >= maxCount) {
				if (diff > 3000) {
					/*
					 * Size is too much. Perhaps frame sequence number has a sudden big jump? 
					 * Anyway, free all frames.
					 */
					Log.d(TAG,"far jump, reset the buffer");
					reset();
					origin = index;
					diff = 0;
					pos = 0;
				} else {
					// Within 3000 of origin the caller must free head slots and retry.
					return PJ_ETOOMANY;
				}
			} else {
				/* pos is the absolute frame position in the buffer */
				pos = (head + diff) % maxCount;
			}
			/* Check if this position has been occupied */
			if (frameType[pos] != 0)
				return PJ_EEXISTS;
			/* Now we can put/overwrite the frame in the position */
			frameType[pos] = frametype;
			this.contents[pos] = contents;

			/* Update size (which is basically index number of the PUT frame). */
			if (origin + size <= index)
				size = diff + 1;

			if (frametype == PJMEDIA_JB_NORMAL_FRAME)
				return PJ_SUCCESS;
			else {
				discardedNum++;
				return PJ_EIGNORED;
			}
		}
	}

	/**
	 * all the value respect to time are counted as packet 
	 */
	public JitterBuffer(int init_count, int jb_ptime, String TAG) {
		framelist = new FrameList(init_count);
		this.TAG = TAG;
		// With init_count 50, maxPrefetch is 40 and prefetch is min(15, 40) = 15. maxBurst is
		// max(2000 / jb_ptime, 37), so jb_ptime 20 gives 100, and jb_ptime must be nonzero.
		prefetch = Math.min(PJMEDIA_JB_DEFAULT_INIT_DELAY, init_count * 4 / 5);
		minPrefetch = 1;
		maxPrefetch = init_count * 4 / 5;
		maxCount = init_count;
		maxBurst = Math.max(MAX_BURST_MSEC / jb_ptime, init_count * 3 / 4);
		lastDiscardSeq = 0;
		reset();
	}

	public void setFixed(int prefetch) {
		// A zero value keeps calculateJitter from touching prefetch and keeps getFrame from
		// entering prefetching.
		minPrefetch = maxPrefetch = this.prefetch = initPrefetch = prefetch;
	}

	public void setAdaptive(int prefetch, int minPrefetch, int maxPrefetch) {
		this.prefetch = initPrefetch = prefetch;
		this.minPrefetch = minPrefetch;
		this.maxPrefetch = maxPrefetch;
	}

	/**
	 * Empties the list and returns to initializing; effLevel, prefetch, lastDiscardSeq and the
	 * counters keep their values.
	 */
	public synchronized void reset() {
		level = 0;
		lastOp = JB_OP_INIT;
		stableHist = 0;
		jbStatus = JB_STATUS_INITIALIZING;
		initCycleCnt = 0;
		maxHistLevel = 0;

		framelist.reset();
	}

	/**
	 * Called on a switch to GET. level then equals what the preceding put burst added, because
	 * update zeroed level after that burst's first put and the switching get added one.
	 */
	private void calculateJitter() {
		int STABLE_HISTORY_LIMIT = 10;

		int curSize = framelist.getEffSize();

		maxHistLevel = Math.max(maxHistLevel, level);

		if (level < effLevel) {
			stableHist++;
			if (stableHist  > STABLE_HISTORY_LIMIT ) {
				// For example, effLevel 12 and maxHistLevel 3 give diff 3, so effLevel becomes 9;
				// the step is at least 1.
				int diff = (effLevel - maxHistLevel) / 3;
				diff = diff < 1 ? 1 : diff;
				effLevel -= diff;
				if (initPrefetch != 0) {
					prefetch = effLevel;
					prefetch = (prefetch < minPrefetch) ? minPrefetch : prefetch;
				}
				maxHistLevel = 0;
				stableHist = 0;
				Log.d(TAG,"JBuffer updated(1): effective level:"+effLevel+" prefetch:"+prefetch+" Current size:"+curSize);
			}
		} else if (level > effLevel) {
			// Jumps straight up to the largest recent burst, capped at four fifths of the
			// capacity.
			effLevel = Math.min(maxHistLevel, maxCount * 4 / 5);
			if((initPrefetch != 0)){
				prefetch = effLevel;
				prefetch = (prefetch > maxPrefetch) ? maxPrefetch : prefetch;
			}
			stableHist = 0;
			Log.d(TAG,"JBuffer updated(2): effective level:"+effLevel+" prefetch:"+prefetch+" Current size:"+curSize);
		} else {
			stableHist = 0;
		}
	}

	public void update(int oper) {
		// Repeated operations of the same kind only accumulate level.
		if (lastOp == oper) {
			return;
		}
		lastOp = oper;

		// While initializing, each switch is counted and level is dropped until INIT_CYCLE
		// switches have passed and the switch is to GET; update itself never changes jbStatus.
		if (jbStatus == JB_STATUS_INITIALIZING) {
			++initCycleCnt;
			if (initCycleCnt >= INIT_CYCLE && oper == JB_OP_GET) {
				level = Math.min(level, maxBurst);
			} else {
				level = 0;
				return;
			}
		}
		if (oper == JB_OP_GET && level <= maxBurst) {
			calculateJitter();
		}
		level = 0;
	}
	public synchronized void putFrame(ChatQualityVoiceRes dec) {
		// the frame index is half the sequence number
		int index = dec.seq / 2;
		int packet_cnt = 0;
		int frametype = PJMEDIA_JB_NORMAL_FRAME;
		int status = 0;
		int curSize = framelist.getEffSize();

		// packet_cnt is how many effective levels the buffer holds. A short level (5 or less) with
		// fewer than 3 of them triggers no discards.
		if (jbStatus == JB_STATUS_PROCESSING) {
			int eff = Math.max(effLevel, level);
			packet_cnt = eff > 0 ? curSize / eff : 0;
			if (eff <= 5 && packet_cnt < 3) {
				packet_cnt = 0;
			}
		} else {
			packet_cnt = 0;
		}
		int discard_period = 0;
		// The fuller the buffer, the shorter the period, so every 7th, 5th or 4th index is marked.
		// For example, effLevel 8 and 20 effective frames give packet_cnt 2 and period 5.
		switch (packet_cnt){
		case 0:
			discard_period = 0;
			break;
		case 1:
			discard_period = 7;
			break;
		case 2:
			discard_period = 5;
			break;
		default:
			discard_period = 4;
		}
		int seqDelta = index - lastDiscardSeq;
		if (discard_period != 0 && (seqDelta >= discard_period)) {
			frametype = PJMEDIA_JB_DISCARDED_FRAME;
			lastDiscardSeq = index;
			Log.d(TAG,"discarding frame:" + index + " curSize:" + curSize + " disc:"
							+ (framelist.getSize() - curSize) + " orig:"
							+ framelist.getOrigin() + " seqDelta:" + seqDelta);
		}
		// A frame behind origin can only be stored as discarded, so it is never played.
		if (index < framelist.getOrigin()) {
			frametype = PJMEDIA_JB_DISCARDED_FRAME;
		}
		status = framelist.put_at(index, dec, frametype);

		// Removing index - origin - maxCount + 1 head slots makes the index the last slot: origin
		// 100, maxCount 50 and index 160 remove 11 slots, giving origin 111 and diff 49. If fewer
		// slots are held, the list empties and put_at restarts it at index.
		while (status == PJ_ETOOMANY) {
			int removeCnt = index - framelist.getOrigin() - maxCount + 1;
			assert (removeCnt > 0);
			int removed = framelist.removeHead(removeCnt);
			status = framelist.put_at(index, dec, frametype);
			discard += removed;
		}
		int newSize = framelist.getEffSize();

		// Only a stored normal frame can end prefetching and add to level. Every other outcome,
		// including PJ_EIGNORED for a discarded frame, counts in discard.
		if(status == PJ_SUCCESS){
			if (jbStatus == JB_STATUS_PREFETCHING) {

				Log.d(TAG,"PUT prefetch_cnt:" + newSize + "/" + prefetch);
				if (newSize >= prefetch) {
					jbStatus = JB_STATUS_PROCESSING;

				}
			}
			// A frame that extends the span past gaps adds its full growth; one that fills a gap
			// adds 1.
			level += newSize > curSize ? (newSize - curSize) : 1;
			update(JB_OP_PUT);
		}else{
			discard++;
		}

	}

	public synchronized Data getFrame() {
		Data data = new Data();
		// While prefetching, a filler is returned without touching the list or level.
		if (jbStatus == JB_STATUS_PREFETCHING) {
			data.setType(PJMEDIA_JB_ZERO_PREFETCH_FRAME);
			empty++;
		} else {
			boolean result = framelist.get(data);
			if (!result) {
				// With prefetch at 0, an empty buffer keeps returning empty fillers instead of
				// waiting to refill.
				if (prefetch != 0) {
					jbStatus = JB_STATUS_PREFETCHING;

				}
				data.setType(PJMEDIA_JB_ZERO_EMPTY_FRAME);
				empty++;
			} else if (data.type == PJMEDIA_JB_MISSING_FRAME) {
				lost++;
			}
			level += 1;
			update(JB_OP_GET);
		}
		return data;
	}
}
