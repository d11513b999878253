/*
 * Reads plugin archives: it returns the first line of an entry named "version", and it turns the
 * .class entries of one or more zip or jar files into loaded classes. loadClasses gathers bytes
 * from each archive through collectClassBytes, which reads every entry with readEntryBytes. It
 * rejects a class name found in two archives, then builds one in-memory class loader over the
 * combined map and loads each name through it. I/O and loading failures are rethrown as unchecked
 * RuntimeException.
 */
package tornetix.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginUtils {
	
	private PluginUtils() {
	}
	
	/**
	 * Returns null when the archive has no "version" entry, and also when that entry is empty,
	 * because readLine returns null at end of stream. Only the first line is read, decoded with
	 * the platform default charset.
	 */
	public static String getVersion(ZipFile jarFile) {
		ZipEntry entry = jarFile.getEntry("version");
		if (entry == null) {
			return null;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(jarFile.getInputStream(entry)));
			return reader.readLine();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	public static List<Class<?>> loadClasses(final ClassLoader parentClassLoader, List<ZipFile> jarFiles) {
		try {
			final Map<String, byte[]> classBytes = new HashMap<>();
			for (ZipFile jarFile: jarFiles) {
				for (Map.Entry<String, byte[]> entry: collectClassBytes(jarFile).entrySet()) {
					// Duplicates are checked across archives, so the same class name in two
					// archives fails instead of one silently replacing the other.
					if (classBytes.get(entry.getKey()) != null) {
						throw new RuntimeException("duplicated class definitions found: " + entry.getKey());
					}
					classBytes.put(entry.getKey(), entry.getValue());
				}
			}
	
			// All archives share a single loader, so classes from different archives can reference
			// one another.
			ClassLoader loader = createClassLoader(parentClassLoader, classBytes);
			List<Class<?>> classes = new ArrayList<>();
			// The list follows HashMap key order, not the order of the archives or their entries.
			for (String className: classBytes.keySet()) {
				classes.add(loader.loadClass(className));
			}
			return classes;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Map<String, byte[]> collectClassBytes(ZipFile jarFile) {
		Map<String, byte[]> result = new HashMap<>();
		for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry)entries.nextElement();
			String className, entryName = entry.getName();
			if (!entryName.endsWith(".class")) continue;
			
			// Strips the suffix and turns either path separator into dots, e.g. "com/x/Foo.class"
			// becomes "com.x.Foo".
			className = entryName.substring(0, entryName.length() - ".class".length());
			className = className.replace('\\', '.');
			className = className.replace('/', '.');

			byte[] bytes = readEntryBytes(jarFile, entry);
			result.put(className, bytes);
		}
		return result;
	}

	// asks the parent first and falls back to the collected class bytes
	private static ClassLoader createClassLoader(ClassLoader parent, final Map<String, byte[]> classBytes) {
		return new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				try {
					// super.loadClass checks classes already loaded, then the parent, and only
					// then findClass, so parent classes win over archive classes of the same name.
					return super.loadClass(name, resolve);
				} catch (ClassNotFoundException e) {
					Class<?> clazz = findClass(name);
					if (resolve) {
						resolveClass(clazz);
					}
					return clazz;
				}
			}
			
			@Override
			public Class<?> findClass(String name) throws ClassNotFoundException {
				// Only names collected from the archives can be defined here; anything else fails
				// with ClassNotFoundException.
				byte[] bytes = classBytes.get(name);
				if (bytes == null) throw new ClassNotFoundException(name);
				
				return defineClass(name, bytes, 0, bytes.length);
			}
		};
	}

	private static byte[] readEntryBytes(ZipFile jarFile, ZipEntry entry) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(jarFile.getInputStream(entry)));
			// The array is sized from the size recorded for the entry, and readByte throws
			// EOFException, rethrown unchecked, if the stream ends before that many bytes.
			long size = entry.getSize();
			byte[] bytes = new byte[(int)size];
			for (int i = 0; i < size; i++) {
				bytes[i] = in.readByte();
			}
			return bytes;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
