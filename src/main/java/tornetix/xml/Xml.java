/*
 * Wraps a DOM element tree in Elem objects, adding lookups of child elements and attributes that
 * either return null or throw XmlException for missing or malformed values. An Xml is built from a
 * file or an existing root element, and getRoot gives the starting Elem. Each lookup wraps the
 * returned DOM elements in new Elem objects. Child lookups go through XmlUtils and use
 * getElementsByTagName, which searches all descendants, not only direct children.
 */
package tornetix.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Xml {
	//---------------------------------------------------------------------------
	// nested types
	//---------------------------------------------------------------------------

	public static class XmlException extends RuntimeException {
		public XmlException(String message) {
			super(message);
		}
	}
	
	public static class Elem {
		//---------------------------------------------------------------------------
		// state variables
		//---------------------------------------------------------------------------
		
		private final Element element;

		
		//---------------------------------------------------------------------------
		// operations
		//---------------------------------------------------------------------------
		
		public Elem(Element elem) {
			this.element = elem;
		}

		public Element getDomElement() {
			return element;
		}
		
		public String getName() {
			return element.getNodeName();
		}
		
		public Elem getSubElem(String tagName) {
			// If more than one descendant matches, XmlUtils throws a plain RuntimeException, not
			// an XmlException.
			Element sub = XmlUtils.getSingleElement(this.element, tagName);
			return sub == null ? null : new Elem(sub);
		}
		
		public Elem getNonNullSubElem(String tagName) {
			Elem sub = getSubElem(tagName);
			if (null == sub) throw new XmlException(tagName + " is mandatory.");
			return sub;
		}
		
		public List<Elem> getSubElems(String tagName) {
			List<Elem> elems = new ArrayList<Xml.Elem>();
			for (Element e : XmlUtils.getElements(this.element, tagName)) {
				elems.add(new Elem(e));
			}
			return elems;
		}
		
		public boolean hasAttr(String attrName) {
			return element.hasAttribute(attrName);
		}
		
		public String getAttr(String attrName) {
			// DOM returns an empty string rather than null for a missing attribute, so hasAttr is
			// the way to detect absence.
			return element.getAttribute(attrName);
		}
		
		public String getNonNullAttr(String attrName) {
			String value = getAttr(attrName);
			// An empty value counts as missing, so attr="" also fails.
			if (null == value  ||  value.equals("")) throw new XmlException(getName() + "." + attrName + " is mandatory.");
			return value;
		}
		
		public Integer getIntAttr(String attrName) {
			// A missing attribute gives null; one that is present but empty reaches
			// Integer.valueOf and fails as an invalid number.
			return parseInt(hasAttr(attrName) ? getAttr(attrName) : null, attrName);
		}
		
		public Integer getNonNullIntAttr(String attrName) {
			return parseInt(getNonNullAttr(attrName), attrName);
		}
		
		private Integer parseInt(String value, String attrName) {
			try {
				// For example, "42" gives 42, while "4x" throws an XmlException naming the element
				// and the attribute.
				return value == null ? null : Integer.valueOf(value);
			} catch (NumberFormatException e) {
				throw new XmlException("invalid number format: "
						+ getName() + "." + attrName + ", " + value);
			}
		}
	}

	
	//---------------------------------------------------------------------------
	// state variables
	//---------------------------------------------------------------------------
	
	private final Elem root;

	
	//---------------------------------------------------------------------------
	// operations
	//---------------------------------------------------------------------------
	
	public Xml(File file) {
		// Parses the file with validation on.
		this(XmlUtils.getRootElement(file));
	}
	
	public Xml(Element root) {
		this.root = new Elem(root);
	}
	
	public Elem getRoot() {
		return root;
	}
}
