/*
 * Orders Long values as unsigned 64-bit numbers by comparing bytes from most to least significant;
 * null sorts before any value.
 */
package tornetix.util;

import java.util.Comparator;

public class UnsignedLongComparator implements Comparator<Long> {
	@Override
	public int compare(Long a, Long b) {
		if ((null == a) && (null == b)) return 0;
		if (null == a) return -1;
		if (null == b) return 1;
		
		for (int i = 7; 0 <= i; --i) {
			int aByte = getByte(a, i);
			int bByte = getByte(b, i);
			
			if (aByte != bByte) return Integer.compare(aByte, bByte);
		}
		
		return 0;
	}
	
	private static int getByte(long value, int index) {
		// The unsigned shift and mask give a byte from 0 to 255, so -1 yields 255 at every index
		// and sorts above 1.
		return (int) ((value  >>>  (index*8))  &  0xffL);
	}
}
