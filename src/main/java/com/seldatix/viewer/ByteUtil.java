/*
 * Converts between big-endian byte arrays and int or long values, with the most significant byte
 * first.
 */
package com.seldatix.viewer;

public class ByteUtil {
	 //byte 数组与 int 的相互转换    
    public static byte[] int2Byte(int a) { 
        byte[] b = new byte[4]; 
        for(int i=0;i<4;i++){
        	b[i] = (byte) ((a>>(3-i)*8)&0xff);    
        }
        return b; 
    } 
   
    /**
     * Arrays shorter than four bytes fill the high bytes, e.g. {1, 2} gives 0x01020000.
     */
    public static int byte2Int(byte[] b) {  
        int s = 0;  
        
        for(int i=0;i<b.length;i++){
        	s += ((b[i]&0xff)<<(3-i)*8);
        }
        
        return s;  
    }   
    
    public static long byte2Long(byte[] bytes) {  
        long buff = 0;  
        for (int i = 0; i < bytes.length; i++) {  
          buff = (buff << 8) + (bytes[i] & 255);     
        }  
        return buff;  
    } 
}
