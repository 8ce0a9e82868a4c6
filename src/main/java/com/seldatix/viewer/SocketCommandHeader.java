/*
 * Builds and parses a compact 16-byte header holding a version, a 4-byte keyword, a data length
 * and a checksum equal to their int sum. The constructors compute the checksum, getBytes
 * serializes the fields big-endian, Bytes2Data reloads them from a received array, and checkHeader
 * compares the recomputed sum with the stored one.
 */
package com.seldatix.viewer;

import java.nio.ByteBuffer;

public class SocketCommandHeader{
	
	private static final String tag = "SocketCommandHeader";
	byte[] keyword = new byte[4];
	int version = 0x20160311;
	int dataLength;
	int checkSum;

	SocketCommandHeader(){
		dataLength = 0;
		checkSum = version + ByteUtil.byte2Int(keyword) + dataLength;
	}
	
	SocketCommandHeader(byte[] keyword, int dataLength) {
		this.keyword = keyword;
		this.dataLength = dataLength;
		// The sum wraps on int overflow, and the peer must match that behavior.
		checkSum = version + ByteUtil.byte2Int(this.keyword) + this.dataLength;
	}
	
	public byte[] getBytes() {
		// Three ints plus the 4 keyword bytes make 16 bytes, so keyword must be exactly 4 bytes
		// long.
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.putInt(version);
		buffer.put(keyword);
		buffer.putInt(dataLength);
		buffer.putInt(checkSum);
		return buffer.array();
	}
	
	public void Bytes2Data(byte[] data) {
	
		// Absolute reads at offsets 0, 4, 8 and 12 require at least 16 bytes of input.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		
		int pos = buffer.position();	
		
		this.version = buffer.getInt(pos);
		pos += 4;
		this.keyword[0] = buffer.get(pos);
		this.keyword[1] = buffer.get(pos + 1);
		this.keyword[2] = buffer.get(pos + 2);
		this.keyword[3] = buffer.get(pos + 3);	
	
		pos += 4;
		this.dataLength = buffer.getInt(pos);
		
		pos += 4;
		this.checkSum = buffer.getInt(pos);
	
	}
	
	public boolean checkHeader() {
		boolean isCheckSumPass = ((version + ByteUtil.byte2Int(keyword) + dataLength) == checkSum);
		if (isCheckSumPass) {
			return true;
		} else { 
			return false;
		}
	}	
}
