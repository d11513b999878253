/*
 * Tests PluginsConfig.updateConfig with a plugins.xml of name/class entries and a jar holding
 * SamplePlugin's class file and a version entry. The anonymous subclass's update records the jar's
 * version and every entry it receives. Entries may name a class from the jar or from the class
 * path. Duplicate names, unknown classes, classes that are not Runnable and a missing jar must
 * raise UpdateException, and update must never be called for them.
 */
package tornetix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginsConfigTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final List<String> loaded = new ArrayList<>();
	String version;

	/**
	 * The jar holds the compiled SamplePlugin bytes under their package path and a two-line
	 * version entry, of which getVersion is expected to return the first line.
	 */
	File jar() throws Exception {
		File jar = folder.newFile("plugins.jar");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
				InputStream in = SamplePlugin.class.getResourceAsStream("SamplePlugin.class")) {
			out.putNextEntry(new ZipEntry("tornetix/plugin/SamplePlugin.class"));
			out.write(in.readAllBytes());
			out.putNextEntry(new ZipEntry("version"));
			out.write("1.2\nsecond line".getBytes(StandardCharsets.UTF_8));
		}
		return jar;
	}

	void update(File jar, String entries) throws Exception {
		File config = new File(folder.getRoot(), "plugins.xml");
		Files.write(config.toPath(), ("<plugins>" + entries + "</plugins>").getBytes(StandardCharsets.UTF_8));
		// Runnable is the required plugin type, so Thread passes and String is rejected.
		new PluginsConfig<Runnable>(Runnable.class, config, jar) {
			@Override
			protected void update(ZipFile zipFile, List<PluginConfigEntry<Runnable>> entries) {
				version = PluginUtils.getVersion(zipFile);
				for (PluginConfigEntry<Runnable> entry : entries) {
					// The prototype must not be the test's own SamplePlugin class, which shows
					// that it was loaded separately from the jar.
					assertNotSame(SamplePlugin.class, entry.prototype);
					loaded.add(entry.pluginName + "=" + entry.prototype.getName());
				}
			}
		}.updateConfig();
	}

	@Test
	public void updateConfigLoadsPluginsFromJarAndClassPath() throws Exception {
		update(jar(), "<plug-in name=\"sample\" class=\"tornetix.plugin.SamplePlugin\"/><plug-in name=\"thread\" class=\"java.lang.Thread\"/>");
		assertEquals("[sample=tornetix.plugin.SamplePlugin, thread=java.lang.Thread]", loaded.toString());
		assertEquals("1.2", version);
	}

	@Test
	public void updateConfigRefusesBadEntries() throws Exception {
		File jar = jar();
		// Each message is matched as a prefix only.
		String[][] cases = {
				{"<plug-in name=\"a\" class=\"java.lang.Thread\"/><plug-in name=\"a\" class=\"java.lang.Thread\"/>", "duplicated plugin name: a"},
				{"<plug-in name=\"a\" class=\"no.Such\"/>", "no such class: no.Such"},
				{"<plug-in name=\"a\" class=\"java.lang.String\"/>", "invalid type: java.lang.String"}};
		for (String[] c : cases) {
			try {
				update(jar, c[0]);
				fail(c[1]);
			} catch (PluginsConfig.UpdateException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
		try {
			update(new File(folder.getRoot(), "missing.jar"), "");
			fail();
		} catch (PluginsConfig.UpdateException e) {
			assertTrue(e.getMessage().startsWith("no such plugin file: "));
		}
		// No bad configuration reached update, so nothing was recorded.
		assertTrue(loaded.isEmpty());
	}
}

/**
 * An empty Runnable whose class file is copied into the test jar.
 */
class SamplePlugin implements Runnable {
	@Override
	public void run() {
	}
}
