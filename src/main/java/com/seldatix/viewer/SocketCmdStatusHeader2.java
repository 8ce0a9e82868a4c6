/*
 * Builds and parses a 32-byte header with the same field layout and checksum rule as the status
 * header, differing only in its default version value. The constructors sum the version, keyword,
 * length, ids and reserved ints into checkSum once, and getBytes serializes them big-endian.
 * Bytes2Data reloads every field from a received array, and checkHeader recomputes the sum to
 * accept or reject it.
 */
package com.seldatix.viewer;

import java.nio.ByteBuffer;

public class SocketCmdStatusHeader2 {
	private static final String tag = "SocketCmdStatusHeader2";
	byte[] keyword = new byte[4];
	/**
	 * This default is written by getBytes, but Bytes2Data overwrites it with whatever version
	 * arrives.
	 */
	int version = 0x20170329;			// 4
	int dataLength;						// 4
	int sourceId;				// 4
	int targetId;					// 4
	int reserve1;			// 4
	int reserve2;					// 4
	int checkSum;

	SocketCmdStatusHeader2(){
		dataLength = 0;
		sourceId = 0;
		targetId = 0;
		reserve1 = 0;
		reserve2 = 0;
		// The checksum is a plain wrapping int sum, so both ends must add the same seven fields.
		checkSum = version + ByteUtil.byte2Int(keyword) + dataLength + sourceId 
						   + targetId + reserve1 + reserve2;
	}
	
	SocketCmdStatusHeader2(byte[] keyword, int dataLength, int sourceId, int targetId) {
		// The array is stored, not copied, and must be exactly 4 bytes long or the 32-byte buffer
		// layout shifts or overflows.
		this.keyword = keyword;
		this.dataLength = dataLength;
		this.sourceId = sourceId;
		this.targetId = targetId;
		reserve1 = 0;
		reserve2 = 0;
		checkSum = version + ByteUtil.byte2Int(this.keyword)
				 + this.dataLength + this.sourceId
				 + this.targetId + reserve1 + reserve2;
	}
	
	public byte[] getBytes() {
		// Four bytes per int times seven, plus the 4-byte keyword, gives 32 bytes in big-endian
		// order.
		ByteBuffer buffer = ByteBuffer.allocate(32);
		buffer.putInt(version);
		buffer.put(keyword);
		buffer.putInt(dataLength);
		buffer.putInt(sourceId);
		buffer.putInt(targetId);
		buffer.putInt(reserve1);
		buffer.putInt(reserve2);
		buffer.putInt(checkSum);
		return buffer.array();
	}
	
	public void Bytes2Data(byte[] data) {
	
		// Reads use absolute offsets 0 to 28, so data shorter than 32 bytes throws
		// IndexOutOfBoundsException.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		
		int pos = buffer.position();	
		
		this.version = buffer.getInt(pos);
		pos += 4;
		// This writes into the current keyword array, which may be shared with the caller of the
		// constructor.
		this.keyword[0] = buffer.get(pos);
		this.keyword[1] = buffer.get(pos + 1);
		this.keyword[2] = buffer.get(pos + 2);
		this.keyword[3] = buffer.get(pos + 3);	
	
		pos += 4;
		this.dataLength = buffer.getInt(pos);
		
		pos += 4;
		this.sourceId = buffer.getInt(pos);
		
		pos += 4;
		this.targetId = buffer.getInt(pos);
		
		pos += 4;
		this.reserve1 = buffer.getInt(pos);
		
		pos += 4;
		this.reserve2 = buffer.getInt(pos);
		
		pos += 4;
		this.checkSum = buffer.getInt(pos);
	}
	
	public boolean checkHeader() {
		boolean isCheckSumPass = ((version + ByteUtil.byte2Int(keyword) + dataLength
									+ sourceId + targetId + reserve1 + reserve2) == checkSum);
		
		if (isCheckSumPass) {
			return true;
		} else { 
			return false;
		}
	}
}
