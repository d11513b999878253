/*
 * Stores byte arrays as files in one directory, naming each by the MD5 hex of its content plus a
 * hex counter, and reads them back by that id. Both operations synchronize on the instance.
 */
package tornetix.storage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import tornetix.io.IoUtils;
import tornetix.misc.BinaryStringUtils;
import tornetix.misc.Md5;

public class Catalog {
	private final File repositoryDir;

	public Catalog(File repositoryDir) {
		this.repositoryDir = repositoryDir;
		IoUtils.assertAsDirectory(this.repositoryDir);
	}

	public synchronized String store(byte[] data) throws IOException {
		String hash = BinaryStringUtils.getHexExpression(Md5.hash(data));

		// Tries "<hash>-0" first. Identical content already there returns that id, so storing the
		// same bytes twice yields one file. Different bytes under the same hash move on to "-1",
		// "-2" and so on.
		for (int i = 0;; i++) {
			String id = hash + "-" + Integer.toString(i, 16);
			File file = new File(repositoryDir, id);
			if (!file.exists()) {
				IoUtils.writeFile(file, data);
				return id;
			}
			else if (Arrays.equals(data, IoUtils.readFile(file))) {
				return id;
			}
		}
	}

	public synchronized byte[] retrieve(String id) throws IOException {
		File file = new File(repositoryDir, id);
		// Ids that resolve outside the directory, such as "../x", or to the directory itself
		// return null instead of reading.
		if (!isInsideRepository(file)) {
			return null;
		}
		return (!file.isFile())? null: IoUtils.readFile(file);
	}

	private boolean isInsideRepository(File file) throws IOException {
		File base = repositoryDir.getCanonicalFile();
		File target = file.getCanonicalFile();
		return !target.equals(base) && target.toPath().startsWith(base.toPath());
	}
}
