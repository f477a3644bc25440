/*
 * Builds an inline VAST ad from its InLine element and picks which creatives to play. The
 * constructor walks the direct children, filling the text fields, the impression tracker, the
 * creatives and the extensions. It calls selectCreatives only after all creatives are known.
 * nextCreative then hands out the selected creatives in order through a cursor that only
 * selectCreatives resets.
 */
package co.brivalix.vast;

import co.brivalix.vast.creative.Creative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InlineAd extends VastAd {
    public static final String ELEMENT_NAME = "InLine";

    public String adTitle;
    public String description;
    public String advertiser;
    public List extensions = new ArrayList();
    public ArrayList creatives = new ArrayList<Creative>();

    private ArrayList selectedCreatives;
    private int nextIndex;

    /**
     * node is the InLine element and ad is its enclosing Ad element, whose id and sequence
     * attributes the superclass reads.
     */
    public InlineAd(Node node, Node ad) throws VASTException {
        super(ad);
        NodeList childNodes = node.getChildNodes();
        Node element;
        for(int i = 0; i < childNodes.getLength(); i++) {
            element = childNodes.item(i);
            // When a child name repeats, the later element overwrites the earlier value; for
            // example, a second Impression replaces the first tracker.
            switch (element.getNodeName()) {
                case "AdSystem":
                    this.adSystem = element.getTextContent();
                    this.adSystemVersion = TimeParser.getAttribute(element, "version");
                    break;
                case "AdTitle":
                    this.adTitle = element.getTextContent();
                    break;
                case "Description":
                    this.description = element.getTextContent();
                    break;
                case "Error":
                    this.errorUrl = element.getTextContent();
                    break;
                case "Advertiser":
                    this.advertiser = element.getTextContent();
                    break;
                case "Impression":
                    this.impression = new ImpressionTracker(element, this);
                    break;
                case "Creatives":
                    this.parseCreatives(element);
                    break;
                case "Extensions":
                    this.extensions = Extension.parseAll(element);
                    break;
            }
        }

        this.selectCreatives();

    }

    public void onParsed() {
    }

    private void parseCreatives(Node node) throws VASTException {
        Node child;
        Creative creative;
        NodeList childNodes = node.getChildNodes();
        for(int i = 0; i < childNodes.getLength(); i++) {
            child = childNodes.item(i);
            if(child.getNodeName().equals("Creative")) {
                creative = Creative.parse(child, this);
                // Creative.parse can return null, and those Creative elements are skipped.
                if(creative != null)
                    this.creatives.add(creative);
            }
        }
    }

    public Creative nextCreative() {
        // Returns null once every selected creative has been handed out, and on every call after
        // that.
        if(nextIndex >= selectedCreatives.size()) {
            return null;
        }
        else {
            return (Creative) selectedCreatives.get(nextIndex++);
        }
    }

    private void selectCreatives() {
        nextIndex = 0;
        ArrayList prioritized = new ArrayList();
        ArrayList unprioritized = new ArrayList();
        for(Creative creative : (ArrayList<Creative>)this.creatives) {
            if(creative.sequence > 0)
                prioritized.add(creative);
            else
                unprioritized.add(creative);
        }

        Collections.sort(prioritized, new CreativeOrderComparator(this));

        //Is specified sequence valid?
        boolean valid = true;
        // The sorted sequences must be exactly 1, 2, ..., n: {1,2,3} keeps the declared order,
        // while {1,3} and {1,1} both fail at index 1.
        for(int i = 0; i < prioritized.size(); i++) {
            valid = ((Creative)prioritized.get(i)).sequence == i + 1;
            if(!valid) break;
        }

        // A valid order uses only the sequenced creatives and drops the unsequenced ones.
        // Otherwise one unsequenced creative is chosen at random, and if there is none the
        // selection stays empty, so nextCreative returns null at once.
        if( prioritized.size() != 0 &&  valid) {
            //Use the specified order
            selectedCreatives = prioritized;
        }
        else {
            //Use Random
            selectedCreatives = new ArrayList<Creative>();
            if(unprioritized.size() > 0){
                Random random = new Random();
                int randomIndex = random.nextInt(unprioritized.size());
                selectedCreatives.add(unprioritized.get(randomIndex));
            }
        }

    }
}
