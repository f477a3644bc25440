/*
 * Base for parsed VAST ads, holding the Ad element's id and sequence plus fields the subclasses
 * fill. create chooses InlineAd or AdWrapper from the child element's name and returns null for
 * any other name. It then reads the Ad element's attributes again after construction.
 */
package co.brivalix.vast;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class VastAd {
    public static final String AD_TAG = "Ad";

    public String id;
    public int sequence;
    public String adSystem;
    public String adSystemVersion;
    public ImpressionTracker impression;
    public String errorUrl;

    public static VastAd create(Node element, Node adElement) throws VASTException {
        VastAd ad;
        switch(element.getNodeName()) {
            case InlineAd.ELEMENT_NAME:
                ad = new InlineAd(element, adElement);
                break;
            case "Wrapper":
                ad = new AdWrapper(element, adElement);
                break;
            default:
                return null;

        }

        ad.parseAttributes(adElement);
        return ad;
    }

    public VastAd(Node node) {
        this.parseAttributes(node);
    }

    private void parseAttributes(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        Node next = null;
        // Defaults are reset first, so a missing id gives "" and a missing sequence gives 0.
        this.id = "";
        this.sequence = 0;
        for(int i = 0; i < attributes.getLength(); i++) {

            next = attributes.item(i);

            switch(next.getNodeName()) {
                case "sequence":
                    // A non-numeric sequence throws NumberFormatException out of parsing.
                    this.sequence = Integer.parseInt(next.getNodeValue());
                    break;
                case "id":
                    this.id = next.getNodeValue();
                    break;
            }
        }
    }
}
