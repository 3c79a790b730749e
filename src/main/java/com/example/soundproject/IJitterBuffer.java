/*
 * Declares a frame jitter buffer: producers hand decoded packets to putFrame, consumers poll
 * getFrame, and each result comes back wrapped in a Data tagged with a frame type.
 */
package com.example.soundproject;

public  interface IJitterBuffer {
	   /**
	    * Status codes returned when placing a frame into the buffer's frame list.
	    */
	   int PJ_ETOOSMALL = 1;  
	   int PJ_ETOOMANY = 2;  
	   int PJ_EEXISTS = 3;  
	   int PJ_SUCCESS = 4;   
	   int PJ_EIGNORED = 5;  
	   int INVALID_OFFSET = -9999;  
	   int MAX_BURST_MSEC = 2000;
	   int INIT_CYCLE = 10;
	   int PJMEDIA_JB_DEFAULT_INIT_DELAY = 15;
	  
	   /**
	    * Values of Data.type: a real frame, a gap, or a filler returned while prefetching or
	    * empty.
	    */
	   int PJMEDIA_JB_MISSING_FRAME = 0;  
	   int PJMEDIA_JB_NORMAL_FRAME = 1;  
	   int PJMEDIA_JB_ZERO_PREFETCH_FRAME = 2;  
	   int PJMEDIA_JB_ZERO_EMPTY_FRAME = 3; 
	/**
	 * A new Data starts as a normal frame with an empty result object.
	 */
	class Data {
		int type = 0;
		ChatQualityVoiceRes value = null;
		public Data(){
			type = PJMEDIA_JB_NORMAL_FRAME;
			value = new ChatQualityVoiceRes();
		}
		public void setType(int type){
			this.type = type;
		}
		public void setValue(ChatQualityVoiceRes value){
			this.value = value;
		}
	}
	Data getFrame();
	void putFrame(ChatQualityVoiceRes dec);
	void reset();
	
}
