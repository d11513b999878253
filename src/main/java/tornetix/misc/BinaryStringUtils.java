package tornetix.misc;

public class BinaryStringUtils {
	private BinaryStringUtils() {
	}

	/** Returns the bytes as hex, two lowercase digits a byte */
	public static String getHexExpression(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
