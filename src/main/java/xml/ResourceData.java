package xml;

import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The catalogue of hosted data tracks (resources/tracks.xml): for each collection ("atlas", "encode")
 * its URL root, reference genome, and folders and files. The system property
 * &lt;collection&gt;.url (e.g. -Datlas.url=http://localhost:8000/atlas/) sets another URL root.
 */
public class ResourceData {
	protected Element m_Root;

	public ResourceData() {
		try {
			InputStream in = ResourceData.class.getResourceAsStream("/resources/tracks.xml");
			m_Root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the track catalogue: " + e.getMessage());
		}
	}

	protected Element getCollection(String name) {
		NodeList collections = m_Root.getElementsByTagName("collection");
		for (int i = 0; i < collections.getLength(); i++) {
			Element c = (Element) collections.item(i);
			if (c.getAttribute("name").equals(name)) {
				return c;
			}
		}
		return null;
	}

	public String getUrlRoot(String name) {
		return System.getProperty(name + ".url", getCollection(name).getAttribute("url"));
	}

	public String getReference(String name) {
		return getCollection(name).getAttribute("reference");
	}

	/**
	 * The collection's folders and files as a tree; its path below the root is a track's address
	 */
	public DefaultMutableTreeNode getTree(String name) {
		return getTree(getCollection(name));
	}

	protected DefaultMutableTreeNode getTree(Element e) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(e.getAttribute("name"));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				node.add(getTree((Element) n));
			}
		}
		return node;
	}
}
