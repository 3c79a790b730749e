/*
 * Records encoded audio to a file. The constructor writes the header, writeData appends chunks and
 * counts them, and closeFile closes the stream and stores the count times
 * AudioProfile.Speex.timeInterval in the header's length field.
 */
package com.example.soundproject;

import java.io.FileOutputStream;

public class RecordFileWriter {

	private FileOutputStream  fOut=null;
	private int recordLength=0;
	private String uri = null;
	
	public RecordFileWriter(String uri,int uid) throws Exception
	{
		this.uri = uri;
		fOut=new FileOutputStream(uri);
		if(fOut!=null)
		{
			// The stream is closed before rethrowing, so a failed header write leaves no open
			// descriptor.
			try {
				MediaFileUtil.writeHead(fOut, uid, AudioProfile.SPEEX_MODE_4,
						AudioProfile.Speex.decodeInputFrameSpeexMode4);
			} catch (Exception e) {
				fOut.close();
				throw e;
			}
			recordLength=0;
		}
	}
	public void writeData(byte[] buffer)
			throws Exception {
				// One read of fOut, so a close on another thread can't null it under this write.
				final FileOutputStream out = fOut;
				if ((out == null) || (buffer == null) ) 
					return;
				synchronized(out) {
					out.write(buffer);
					out.flush();
					// Counts calls, not bytes; closeFile turns the count into a length.
					recordLength ++;
				}
	}
	
	public void closeFile() throws Exception
	{
		if(fOut!=null)
		{
			synchronized(fOut) {
				fOut.close();
				fOut = null;
			}
		}
		// The length is patched by reopening the file by path after the stream is closed. For
		// example, 50 chunks with an interval of 20 store 1000.
		recordLength *= AudioProfile.Speex.timeInterval;
		MediaFileUtil.writeLength(uri, recordLength);
	}
}
