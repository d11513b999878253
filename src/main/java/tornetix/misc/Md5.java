package tornetix.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	private Md5() {
	}

	/** Returns the 16-byte MD5 digest of the data */
	public static byte[] hash(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
