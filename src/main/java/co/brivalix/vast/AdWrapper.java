/*
 * Builds a wrapper ad from a Wrapper element and its enclosing Ad node, which goes to VastAd. Only
 * the Wrapper's direct children are read: the next document's URL, the impression, and tracking
 * events from Creatives, each tracker built with this ad's id. Any other child is ignored.
 */
package co.brivalix.vast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A VAST Wrapper: points at the next VAST document and carries its own impression and tracking
 * events, which fire alongside the inline ad's.
 */
public class AdWrapper extends VastAd {
    public String url;
    public boolean allowsChain;
    public List trackings = new ArrayList();

    public AdWrapper(Node wrapper, Node ad) {
        super(ad);
        // Read from the followAdditionalWrappers attribute, with true passed as the fallback.
        this.allowsChain = TimeParser.getBooleanAttribute(wrapper, "followAdditionalWrappers", true);
        NodeList childNodes = wrapper.getChildNodes();
        Node element;
        for(int i = 0; i < childNodes.getLength(); i++) {
            element = childNodes.item(i);
            // Whitespace text nodes and unknown elements match no case. A repeated VASTAdTagURI or
            // Impression replaces the earlier one, while repeated Creatives elements keep adding
            // to trackings.
            switch (element.getNodeName()) {
                case "VASTAdTagURI":
                    this.url = element.getTextContent().trim();
                    break;
                case "Impression":
                    this.impression = new ImpressionTracker(element, this);
                    break;
                case "Creatives":
                    this.parseTrackings(element);
                    break;
            }
        }
    }

    /**
     * Collects the Tracking elements under Creatives/Creative/Linear/TrackingEvents.
     */
    private void parseTrackings(Node node) {
        NodeList creatives = node.getChildNodes();
        for(int i = 0; i < creatives.getLength(); i++) {
            // Children of Creatives are not checked by name. Text nodes have no children, so they
            // add nothing.
            NodeList linears = creatives.item(i).getChildNodes();
            for(int j = 0; j < linears.getLength(); j++) {
                if(!linears.item(j).getNodeName().equals("Linear")) continue;
                NodeList events = linears.item(j).getChildNodes();
                for(int k = 0; k < events.getLength(); k++) {
                    if(!events.item(k).getNodeName().equals("TrackingEvents")) continue;
                    NodeList trackers = events.item(k).getChildNodes();
                    for(int n = 0; n < trackers.getLength(); n++) {
                        if(trackers.item(n).getNodeName().equals("Tracking"))
                            this.trackings.add(new EventTracker(trackers.item(n), this.id, null));
                    }
                }
            }
        }
    }
}
