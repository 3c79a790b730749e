/*
 * Reads and writes the 20-byte little-endian header at the start of recorded audio files, and
 * converts between ints and little-endian byte arrays. Each getter opens the file, seeks to a
 * fixed offset and decodes one field; it prints the stack trace and returns 0 if the file cannot
 * be opened or read. writeHead or MakeFileHeader produce the header, and writeLength later patches
 * its length field in place. verifyFile and getDispDuration check the verify and version fields
 * before using the rest.
 */
package com.example.soundproject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *  文件格式 
 *  char [4], uid  
 *  char [4], seqid 默认为0
 *  char [2], verify
 *  char [1], version 默认版本1
 *  char [1], encrypttype 默认0
 *  char [1], codedtype 
 *  char [1], 扩展类型算法  默认0
 *  char [2], frameSize
 *  char [4], 音频文件时间长度 默认0
 */
public class MediaFileUtil {

	/**
	 * Each offset is the previous offset plus its width, ending at HEAD_LENGTH 20.
	 */
	public static final int UID_OFFSET = 0;
	public static final int UID_BYTE = 4;
	public static final int SEQID_OFFSET = 4;
	public static final int SEQID_BYTE = 4;
	public static final int VERIFY_OFFSET = 8;
	public static final int VERIFY_BYTE = 2;
	public static final int VERSION_OFFSET = 10;
	public static final int VERSION_BYTE = 1;
	public static final int ENCRYPT_OFFSET = 11;
	public static final int ENCRYPT_BYTE = 1;
	public static final int CODEC_OFFSET = 12;
	public static final int CODEC_BYTE = 1;
	public static final int EXTEND_OFFSET = 13;
	public static final int EXTEND_BYTE = 1;
	public static final int FRAMESIZE_OFFSET = 14;
	public static final int FRAMESIZE_BYTE = 2;
	public static final int LENGTH_OFFSET = 16;
	public static final int LENGTH_BYTE = 4;

	public static final int HEAD_LENGTH = 20;   //20 bytes

	public static final int DEFAULT_SEQ_ID = 0;
	/**
	 * Marker written to the verify field; verifyFile and getDispDuration reject a file whose field
	 * differs.
	 */
	public static final int VERIFY_VAL = 0xAAAA;
	public static final int VERSION_VAL = 1;
	public static final int ENCRYPT_TYPE_VAL = 0;
	public static final int EXTEND_VAL = 0;
	
	/**
	* 获取文件中uid数据
	* @param filename音频文件名
	* @return
	*/
	public static final int getUid(String filename){
		
		int uid = 0;
		File f = new File(filename);  
		
		byte[] dw = new byte[UID_BYTE]; 
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(f,"r");
			raf.seek(UID_OFFSET); 
			raf.read(dw);  
			// Decoded as a little-endian int, so all 32 bits count and the result may be negative.
			uid = byte4ToInt(dw);
			raf.close();  	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return uid;
	}
	
	/**
	 * 获取文件中verify数据
	 * @param filename音频文件名
	 * @return
	*/
	public static final int getVerify(String filename){
		
		int verify= 0;
		File f = new File(filename);  
		
		byte[] dw = new byte[VERIFY_BYTE]; 
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(f,"r");
			raf.seek(VERIFY_OFFSET); 
			raf.read(dw);  
			// Decoded unsigned as 0 to 65535, so it can equal VERIFY_VAL.
			verify = byte2ToInt(dw);
			raf.close();  	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return verify;
	}
	
	public static final int getCodec(String filename){
		int codec = 0;
		File f = new File(filename);
		// try-with-resources closes the file on every path, and readByte throws at end of file, so
		// a file shorter than 13 bytes gives 0.
		try (RandomAccessFile raf = new RandomAccessFile(f,"r")) {
			raf.seek(CODEC_OFFSET); 
			codec = byteToInt(raf.readByte());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return codec;
	}
	public static final int getframeSize(String filename){
		File f = new File(filename);  
		
		// dw starts zeroed, so a failed open or a short read leaves zeros in the unread bytes.
		byte[] dw = new byte[FRAMESIZE_BYTE]; 
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(f,"r");
			raf.seek(FRAMESIZE_OFFSET); 
			raf.read(dw);  
			raf.close();  	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return byte2ToInt(dw);
	}
	
	
	
	/**
	 * 获取文件中音频时间信息
	 * @param filename音频文件名
	 * @return
	 */
	public static final int getLength(String filename){
			int length= 0;
			File f = new File(filename);  
			
			byte[] dw = new byte[LENGTH_BYTE]; 
			RandomAccessFile raf;
			try {
				raf = new RandomAccessFile(f,"r");
				raf.seek(LENGTH_OFFSET); 
				raf.read(dw);  
				length = byte4ToInt(dw);
				raf.close(); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return length;
	}
	
	/**
	 * 获取文件中版本信息
	 * @param filename音频文件名
	 * @return
	 */
	public static final int getVersion(String filename){
		int v = 0;
		File f = new File(filename);
		try (RandomAccessFile raf = new RandomAccessFile(f,"r")) {
			raf.seek(VERSION_OFFSET); 
			// Read unsigned, giving 0 to 255.
			v= byteToInt(raf.readByte());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return v;
		
		
	}
	
	/**
	 * 写音频文件的头部
	 * @param fOut 
	 * @param uid
	 * @param codec
	 * @throws IOException
	 */
	public static final void writeHead(FileOutputStream fOut, int uid, int codec, int framesize) throws IOException{
		
		byte[] uidToByte = intTo4Bytes(uid);
		
		byte[] seqidToByte = intTo4Bytes(DEFAULT_SEQ_ID);
		byte[] verifyToByte = intTo2Bytes(VERIFY_VAL);
		byte version = intToByte(VERSION_VAL);
		byte encrypt = intToByte(ENCRYPT_TYPE_VAL);
		byte codecByte = intToByte(codec);
		byte extend = intToByte(EXTEND_VAL);
		byte[] frameSizebyte = intTo2Bytes(framesize);
		
		byte[] length = new byte[LENGTH_BYTE];	
		
		fOut.write(uidToByte);
		fOut.write(seqidToByte);
		fOut.write(verifyToByte);
		fOut.write(version);
		fOut.write(encrypt);
		fOut.write(codecByte);
		fOut.write(extend);
		fOut.write(frameSizebyte);
		fOut.write(length);	
	}
	
	/**
	 * Same fields as writeHead but without the length, so the array is 4+4+2+1+1+1+1+2 = 16 bytes.
	 */
	public static final byte[] MakeFileHeader(int uid,int codec, int framesize){
		byte[] uidToByte = intTo4Bytes(uid);
		byte[] seqidToByte = intTo4Bytes(DEFAULT_SEQ_ID);
		byte[] verifyToByte = intTo2Bytes(VERIFY_VAL);
		byte version = intToByte(VERSION_VAL);
		byte encrypt = intToByte(ENCRYPT_TYPE_VAL);
		byte codecByte = intToByte(codec);
		byte extend = intToByte(EXTEND_VAL);
		byte[] frameSizebyte = intTo2Bytes(framesize);
		byte[] header = new byte[uidToByte.length+seqidToByte.length+verifyToByte.length+1+1+1+1+frameSizebyte.length];
		int pos = 0;
		System.arraycopy(uidToByte, 0, header, pos, uidToByte.length);
		pos += uidToByte.length;
		System.arraycopy(seqidToByte, 0, header, pos, seqidToByte.length);
		pos += seqidToByte.length;
		System.arraycopy(verifyToByte, 0, header, pos, verifyToByte.length);
		pos += verifyToByte.length;
		header[pos] = version;
		pos++;
		header[pos] = encrypt;
		pos++;
		header[pos] = codecByte;
		pos++;
		header[pos] = extend;
		pos++;
		System.arraycopy(frameSizebyte, 0, header, pos, frameSizebyte.length);
		pos += frameSizebyte.length;
		return header;
}
	
	/**
	 * 将时间信息写入文件
	 * @param filename 音频文件名
	 * @param length 
	 */
	public static final void writeLength(String filename,int length){
		if (filename == null)
			return;
		File f = new File(filename);  
		RandomAccessFile raf;
		try {
			// Mode "rw" creates the file if it is absent; only the 4 bytes at LENGTH_OFFSET are
			// overwritten.
			raf = new RandomAccessFile(f,"rw");
			byte[] dw = intTo4Bytes(length);

			raf.seek(LENGTH_OFFSET); 
			raf.write(dw);  
			raf.close();  	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取文件时长，毫秒单位
	 * @param filename
	 * @return
	 */
	public static final int getDuration(String filename){
		return filename == null ? 0 : getLength(filename);
	}
	
	
	/**
	 * 获取显示所需要的文件时长  秒单位
	 * @param filename
	 * @return
	 */
	public static final String getDispDuration(String filename){
		if (filename == null)
			return "";
		int verify = getVerify(filename);
		if (verify != VERIFY_VAL)   //校验失败，直接返回
			return "";
		// Rounds to whole seconds and then splits them: 125400 gives 125 seconds, shown as "
		// 02:05  ". Minutes above 99 print more digits.
		int seconds = Math.round(getDuration(filename) / 1000.0f);
		int minute = seconds / 60;
		int second = seconds - minute * 60;
		return String.format("  %02d:%02d  ", minute, second);
	}
	
	/**
	 * 校验采用的策略：判断文件长度，verify，版本
	 * @param filename
	 * @return   true为校验成功，false校验失败
	 * 
	 */
	public static final boolean verifyFile(String filename){

		if (filename == null)
			return false;
		
		File f = new File(filename);
		
		// A file shorter than the header cannot hold its fields.
		if (f.length() < HEAD_LENGTH)
			return false;
		
		int verify = getVerify(filename);
		if (verify != VERIFY_VAL)
			return false;
						
		int version = getVersion(filename);
		// Any version up to VERSION_VAL passes, including 0.
		if (version > VERSION_VAL)
			return false;
		
		// the codec is read but does not affect the result
		getCodec(filename);
		
		return true;
	}
	
	
	
	
	
	public static final byte[] intTo4Bytes(int i){		
		byte[] b = new byte[4]; 		
		// Least significant byte first: 0x01020304 gives 04 03 02 01.
		b[0] = (byte) (i & 0xFF); 		
		b[1] = (byte) ((i >> 8) & 0xFF); 		
		b[2] = (byte) ((i >> 16) & 0xFF); 		
		b[3] = (byte) ((i >> 24) & 0xFF); 		
		return b;		
	}
	
	public static final int byte4ToInt(byte[] b){		
		// Masking after each shift removes the sign extension of Java bytes, so {0xFF,0,0,0} gives
		// 255, not -1. The top mask keeps bit 31, so {0,0,0,0x80} gives Integer.MIN_VALUE.
		return ( ( b[0] << 0)  & 0x000000FF) | 
				( ( b[1] << 8)  & 0x0000FF00) |		
				( ( b[2] << 16) & 0x00FF0000) | 		
				( ( b[3] << 24) & 0xFF000000);	
	}
	
	public static final byte[] intTo2Bytes(int i){		
		byte[] b = new byte[2]; 		
		b[0] = (byte) (i & 0xFF); 		
		b[1] = (byte) ((i >> 8) & 0xFF);		
		return b;		
	}
	
	public static final int byte2ToInt(byte[] b){		
		return ( ( b[0] << 0)  & 0x000000FF) | 		
				( ( b[1] << 8)  & 0x0000FF00);			
	}
	
	public static final byte intToByte(int i){		
		// Keeps the low 8 bits, so 300 becomes 44.
		return (byte) (i & 0xFF); 				
	}
	
	public static final int byteToInt(byte b){		
		return b & 0xFF;		
	}
	
	public static final byte[] toMediaProto(int ProtoVer, int ServerMode, int MediaProto) {	
		byte[] bytes = new byte[4];		
		// The byte compound assignments keep only the low 8 bits. ProtoVer 1, ServerMode 2 and
		// MediaProto 3 give byte 0 = 0x21 and byte 1 = 3, while bytes 2 and 3 stay zero. Any
		// ProtoVer bits above the fourth share bits with ServerMode.
		bytes[0] |= ProtoVer & 0xFF;
		bytes[0] |= ServerMode << 4;
		bytes[1] |= MediaProto;		
		return bytes;
	}
	
}
