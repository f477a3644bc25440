/*
 * Shared base for parsed creatives. parse reads the id, sequence, AdID and apiFramework attributes
 * of a Creative element and builds a concrete creative from its children. Only a Linear child
 * produces one, so a Creative holding only NonLinearAds or CompanionAds makes parse return null.
 */
package co.brivalix.vast.creative;

import co.brivalix.vast.InlineAd;
import co.brivalix.vast.TimeParser;
import co.brivalix.vast.VASTException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Creative
{
    public String id;

    public int sequence;
    public String adId;
    public String apiFramework;

    public static Creative parse(Node node, InlineAd parent) throws VASTException {
        String id = TimeParser.getAttribute(node, "id");
        // An absent sequence attribute becomes 0; a non-numeric one throws VASTException.
        int sequence = TimeParser.getIntAttribute(node, "sequence");
        String adId = TimeParser.getAttribute(node, "AdID");
        String apiFramework = TimeParser.getAttribute(node, "apiFramework");
        Creative creative = null;
        NodeList itr = node.getChildNodes();
        for (int i = 0; i < itr.getLength(); i++) {
            Node child = itr.item(i);
            switch (child.getNodeName())
            {
                case "Linear":
                    // With several Linear children, the last one wins.
                    creative = new LinearCreative(child, parent);
                    break;
                case "NonLinearAds":
                    break;
                case "CompanionAds":
                    break;
            }
        }
        if (creative != null) {
            creative.id = id;
            creative.sequence = sequence;
            creative.adId = adId;
            creative.apiFramework = apiFramework;
        }
        return creative;
    }
}
