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

    public static VastAd create(Node adNode, Node node) throws VASTException {
        VastAd ad;
        switch(adNode.getNodeName()) {
            case InlineAd.ELEMENT_NAME:
                ad = new InlineAd(adNode, node);
                break;
            case "Wrapper":
                ad = new AdWrapper(adNode, node);
                break;
            default:
                return null;

        }

        ad.parseAttributes(node);
        return ad;
    }

    public VastAd(Node node) {
        this.parseAttributes(node);
    }

    private void parseAttributes(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        Node next = null;
        this.id = "";
        this.sequence = 0;
        for(int i = 0; i < attributes.getLength(); i++) {

            next = attributes.item(i);

            switch(next.getNodeName()) {
                case "sequence":
                    this.sequence = Integer.parseInt(next.getNodeValue());
                    break;
                case "id":
                    this.id = next.getNodeValue();
                    break;
            }
        }
    }
}
