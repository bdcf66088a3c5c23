/*
 * Computes the MD5 digest of a string's bytes, taken in the platform default charset, and returns
 * it as 32 uppercase hex characters, or null if hashing throws.
 */
package pushscreen.guomob.android;

import java.security.MessageDigest;

public class Md5Util {
	public static final String md5(final String s) 
	{
         final char hexDigits[] ={'0', '1', '2', '3', '4','5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F'};       
         try {
        	 byte[] btInput = s.getBytes();
             //获得MD5摘要算法的 MessageDigest 对象
             MessageDigest mdInst = MessageDigest.getInstance("MD5");
             //使用指定的字节更新摘要
             mdInst.update(btInput);
             byte[] md = mdInst.digest();
             //把摘要转换成十六进制的字符串形式
             int j = md.length;
             // Each digest byte becomes two hex characters, so 16 MD5 bytes give 32 characters.
             char str[] = new char[j * 2];
             int k = 0;
             for (int i = 0; i < j; i++) 
             {
	             byte b = md[i];  
	             // The high nibble is written first, so byte 0xA7 gives 'A' then '7'; the mask
	             // drops the sign bits the shift carries in.
	             str[k++] = hexDigits[b >>> 4 & 0xf]; 
	             str[k++] = hexDigits[b & 0xf];   
             }
             return new String(str);
         } catch (Exception e) {
        	 e.printStackTrace();
        	 return null;
         }
	}
}
