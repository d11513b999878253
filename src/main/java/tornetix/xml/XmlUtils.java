/*
 * Provides static helpers that parse XML from a file or a stream into a DOM and return its root
 * element, and that find descendant elements by tag name. Checked exceptions from I/O and parsing
 * are wrapped in RuntimeException. The file variant opens a stream, passes it to the stream parser
 * with validation on, and closes the stream itself.
 */
package tornetix.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils {
    //---------------------------------------------------------------------------
    // operations
    //---------------------------------------------------------------------------

    private XmlUtils() {
    	// this class will not be instantiated.
    }

    public static Element getRootElement(File file) {
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            return getRootElement(in);
        } catch (IOException e) {
            // Only opening the file can throw IOException here, because the stream parser wraps
            // its own exceptions.
            throw new RuntimeException("loading file failed.", e);
        } finally {
        	if (null != in) {
	        	try {
					in.close();
				} catch (IOException e) {
					// An exception thrown from finally replaces any result or exception from the
					// try block.
					throw new RuntimeException(e);
				}
        	}
        }
    }

    public static Element getRootElement(InputStream in) {
    	return getRootElement(in, true);
    }

    public static Element getRootElement(InputStream in, boolean isValidating) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation checks the document against its DTD when enabled.
            factory.setValidating(isValidating);
            // do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            DocumentBuilder builder = factory.newDocumentBuilder();
            // The stream is not closed here; closing is left to the caller.
            Document doc = builder.parse(new InputSource(new BufferedInputStream(in)));

            return doc.getDocumentElement();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static Element getSingleElement(Element parent, String tagName) {
    	NodeList nodes = parent.getElementsByTagName(tagName);
		if (0 == nodes.getLength()) return null;
		// A second match anywhere among the descendants is an error, not only among direct
		// children.
		if (1 < nodes.getLength()) throw new RuntimeException("too many tags (expecting single element): " + tagName);
		return (Element) nodes.item(0);
    }

    public static Element[] getElements(Element parent, String tagName) {
    	NodeList nodes = parent.getElementsByTagName(tagName);
		// The array holds exactly the matches in document order, and is empty when nothing
		// matches.
		Element[] elements = new Element[nodes.getLength()];
		for (int i = 0;  i < elements.length;  ++i) {
			elements[i] = (Element) nodes.item(i);
		}
		return elements;
    }
}
