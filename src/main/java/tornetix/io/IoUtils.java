package tornetix.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class IoUtils {
	private IoUtils() {
	}

	/** Makes sure the directory exists, creating it with its parents when absent */
	public static void assertAsDirectory(File dir) {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("not a directory: " + dir.getAbsolutePath());
		}
	}

	public static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void writeFile(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}
}
