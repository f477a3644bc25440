/*
 * Copies one media file element into public fields: the trimmed text becomes the media URL, and
 * each attribute is read by name through TimeParser helpers.
 */
package co.brivalix.vast;

import org.w3c.dom.Node;

public class MediaFile {
    public String id;
    public String delivery;
    public String type;
    public int width;
    public int height;
    public int bitrate;
    public int minBitrate;
    public int maxBitrate;
    public String codec;
    public Boolean scalable;
    public Boolean maintainAspectRatio;
    public String apiFramework;
    public String url;

    public MediaFile(Node node) throws VASTException {
        this.url = node.getTextContent().trim();
        this.id = TimeParser.getAttribute(node, "id");
        this.delivery = TimeParser.getAttribute(node, "delivery");
        this.type =  TimeParser.getAttribute(node, "type");
        // Width, height and the three bitrates use the integer helper, so their values for absent
        // attributes come from that helper.
        this.width = TimeParser.getIntAttribute(node, "width");
        this.height = TimeParser.getIntAttribute(node, "height");
        this.codec = TimeParser.getAttribute(node, "codec");
        this.bitrate = TimeParser.getIntAttribute(node, "bitrate");
        this.minBitrate = TimeParser.getIntAttribute(node, "minBitrate");
        this.maxBitrate = TimeParser.getIntAttribute(node, "maxBitrate");
        // The two Boolean attributes are read with different third arguments: true for scalable
        // and false for maintainAspectRatio.
        this.scalable = TimeParser.getBooleanAttribute(node, "scalable", true);
        this.maintainAspectRatio = TimeParser.getBooleanAttribute(node, "maintainAspectRatio", false);
        this.apiFramework = TimeParser.getAttribute(node, "apiFramework");
    }

}
