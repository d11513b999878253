/*
 * Reads a small XML file through Xml and checks element and attribute access: plain getters return
 * null for absent items, getNonNull variants throw XmlException, integer getters parse values, and
 * getSingleElement rejects a tag that occurs more than once.
 */
package tornetix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the same fixture into the temporary folder for each test; calling this twice in one
	 * test would fail, since TemporaryFolder.newFile refuses an existing name.
	 */
	Xml.Elem root() throws Exception {
		File file = folder.newFile("cfg.xml");
		Files.write(file.toPath(), "<cfg port=\"80\" name=\"x\" size=\"big\"><item id=\"1\"/><item id=\"2\"/><sub/></cfg>".getBytes(StandardCharsets.UTF_8));
		return new Xml(file).getRoot();
	}

	@Test
	public void readsElementsAndAttributes() throws Exception {
		Xml.Elem root = root();
		assertEquals("cfg", root.getName());
		assertEquals("x", root.getNonNullAttr("name"));
		List<Xml.Elem> items = root.getSubElems("item");
		assertEquals(2, items.size());
		assertEquals(Integer.valueOf(2), items.get(1).getNonNullIntAttr("id"));
		assertEquals("sub", root.getNonNullSubElem("sub").getName());
		assertNull(root.getSubElem("none"));
	}

	@Test
	public void optionalIntegerAttributeIsNullWhenAbsentAndRefusedWhenNotANumber() throws Exception {
		Xml.Elem root = root();
		assertEquals(Integer.valueOf(80), root.getIntAttr("port"));
		assertNull(root.getIntAttr("timeout"));
		// "size" holds a non-number and "timeout" is absent, so the optional getter must refuse
		// the first and the mandatory getter the second.
		for (String attr : new String[] {"size", "timeout"}) {
			try {
				if (attr.equals("size")) root.getIntAttr(attr); else root.getNonNullIntAttr(attr);
				fail(attr);
			} catch (Xml.XmlException e) {
				// expected
			}
		}
	}

	@Test
	public void mandatoryAndSingleElementsAreEnforced() throws Exception {
		Xml.Elem root = root();
		try {
			root.getNonNullSubElem("none");
			fail();
		} catch (Xml.XmlException e) {
			// The message is the element name followed by "is mandatory.".
			assertEquals("none is mandatory.", e.getMessage());
		}
		try {
			// The root has two item children, so asking for exactly one fails.
			XmlUtils.getSingleElement(root.getDomElement(), "item");
			fail();
		} catch (RuntimeException e) {
			assertEquals("too many tags (expecting single element): item", e.getMessage());
		}
	}
}
