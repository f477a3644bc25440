/*
 * Locates the root VAST element among the document's direct children, rejects a version above 3.0
 * with code 102, and returns the first ad that VastAd.create builds from an Ad element's children.
 * A missing root raises MissingVastException, and the absence of any usable Ad raises
 * VASTException; both carry code 101.
 */
package co.brivalix.vast;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastParser
{
    public static final String VAST_ELEMENT = "VAST";

    public static final float MAX_VERSION = 3.0f;



    public VastParser() {

    }


    public static VastAd parse(Document doc) throws VASTException {
        NodeList nodeList = doc.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeName().equals(VAST_ELEMENT)) {
                // An absent version attribute reads as 0 and so passes the check.
                float version = TimeParser.getFloatAttribute(node, "version");
                if (version > MAX_VERSION) {
                    throw new VASTException("Unsupported VAST versionq", null, 102);
                }
                return VastParser.parseAd(node);
            }
        }
        throw new MissingVastException("VAST tag not found in response", 101);
    }


    private static VastAd parseAd(Node vast) throws VASTException {
        NodeList children = vast.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equals("Ad")) {
                VastAd ad;
                NodeList adChildren = child.getChildNodes();
                // Each child of the Ad is tried in document order, and the first non-null result
                // ends the search, so later Ad elements are never examined.
                for (int j = 0; j < adChildren.getLength(); j++) {
                    ad = VastAd.create(adChildren.item(j), child);
                    if (ad != null) {
                        return ad;
                    }
                }
            }

            if (child.getNodeName().equals("Error")) {
                child.getTextContent();
            }
        }
        throw new VASTException("No InLine or wrapper", null, 101);
    }
}
