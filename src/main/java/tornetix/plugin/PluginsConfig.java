/*
 * Builds a list of named plugin types from an XML config file and an optional plugin archive, then
 * passes it to a subclass's update. updateConfig opens the archive if one is set. loadEntries
 * loads the archive's classes through PluginUtils, with the plugin base type's loader as parent.
 * It reads the name and class attributes of each plug-in element, resolves the class first among
 * archive classes and then by Class.forName, and requires it to be a subtype of pluginClass. The
 * archive is closed once update returns or throws, so update must not keep the ZipFile.
 */
package tornetix.plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import tornetix.xml.XmlUtils;

import org.w3c.dom.Element;

public abstract class PluginsConfig<T> {
	public static class UpdateException extends Exception {
		public UpdateException() {
			super();
		}

		public UpdateException(String message) {
			super(message);
		}
		
		public UpdateException(Throwable cause) {
			super(cause);
		}
	}
	
	private static final String NAME_ATTRIBUTE = "name";
	private static final String CLASS_ATTRIBUTE = "class";
	
	/**
	 * Pairs a configured plugin name with its resolved class; prototype is a type, not an
	 * instance.
	 */
	protected static class PluginConfigEntry<U> {
		public final String pluginName;
		public final Class<? extends U> prototype;
		
		PluginConfigEntry(String name, Class<? extends U> prototype) {
			this.pluginName = name;
			this.prototype = prototype;
		}
	}

	private Class<T> pluginClass;
	private File configFile;
	private File pluginFile;

	/**
	 * Without a plugin archive, every configured class must be reachable through Class.forName.
	 */
	protected PluginsConfig(Class<T> pluginClass, File configFile) {
		this(pluginClass, configFile, null);
	}
	
	protected PluginsConfig(Class<T> pluginClass, File configFile, File pluginFile) {
		this.pluginClass = pluginClass;
		this.configFile = configFile;
		this.pluginFile = pluginFile;
	}
	
	public Class<T> getPluginClass() {
		return this.pluginClass;
	}
	
	public File getConfigFile() {
		return this.configFile;
	}
	
	public File getPluginFile() {
		return this.pluginFile;
	}

	public void updateConfig() throws IOException, UpdateException {
		ZipFile zipFile = null;

		// A configured but missing archive fails before anything is opened or parsed.
		if (pluginFile != null && !pluginFile.exists()) {
			throw new UpdateException("no such plugin file: " + pluginFile.getAbsolutePath());
		}

		try {
			zipFile = (pluginFile == null)? null: new ZipFile(pluginFile);
			
			List<PluginConfigEntry<T>> entries = loadEntries(zipFile);
			update(zipFile, entries);
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}
	
	/**
	 * zipFile is null when no plugin archive is configured; entries follow the order of plug-in
	 * elements in the config file.
	 */
	protected abstract void update(ZipFile zipFile, List<PluginConfigEntry<T>> entries) throws UpdateException;
	
	private List<PluginConfigEntry<T>> loadEntries(ZipFile zip) throws IOException, UpdateException {
		List<Class<?>> classes = (zip == null)? new ArrayList<Class<?>>(): PluginUtils.loadClasses(pluginClass.getClassLoader(), Arrays.asList(zip));
		Map<String, Class<?>> classesByName = new HashMap<>();
		for (Class cls : classes) {
			// Keyed by binary name, so lookups must use the same name form that the config's class
			// attribute holds.
			classesByName.put(cls.getName(), cls);
		}
		
		Element root = XmlUtils.getRootElement(configFile);

		List<PluginConfigEntry<T>> entries = new ArrayList<>();
		Set<String> names = new HashSet<>();
		for (Element element : XmlUtils.getElements(root, "plug-in")) {
			String pluginName = element.getAttribute(NAME_ATTRIBUTE);
			String className = element.getAttribute(CLASS_ATTRIBUTE);
			// Names must be unique across all plug-in elements; the first repeat aborts the whole
			// update.
			if (names.contains(pluginName)) {
				throw new UpdateException("duplicated plugin name: " + pluginName);
			}
			names.add(pluginName);

			if (pluginName == null || className == null) {
				throw new UpdateException();
			}

			// Archive classes take precedence over same-named classes reachable by Class.forName,
			// which uses this class's own loader.
			Class<?> clazz = classesByName.get(className);
			if (clazz == null) {
				try {
					clazz = Class.forName(className);
				} catch (ClassNotFoundException e) {
					throw new UpdateException("no such class: " + className);
				}
			}
			if (clazz == null) {
				throw new UpdateException("no such class: " + className);
			}
			// The message carries identity hashes of both loaders because a same-named base type
			// loaded by a different loader is not assignable.
			if (!pluginClass.isAssignableFrom(clazz)) {
				throw new UpdateException("invalid type: " + className + " [class-loader]plugin-class:" + System.identityHashCode(pluginClass.getClassLoader()) + ",prototype:" + System.identityHashCode(clazz.getClassLoader()));
			}
			
			// asSubclass gives the Class its plugin type without an unchecked cast.
			entries.add(new PluginConfigEntry(pluginName, clazz.asSubclass(pluginClass)));
		}

		return entries;
	}

}
