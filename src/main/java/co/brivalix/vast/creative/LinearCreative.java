/*
 * Builds a linear creative from a Linear element: duration in milliseconds, media files, tracking
 * events and an optional skip offset. Tracking events are split by whether they carry a threshold
 * into progressTrackings and eventTrackings, which VASTResponse reads for progress and named
 * events. getMediaUrl and getMediaType choose a media file by the preference order of
 * SUPPORTED_TYPES rather than by document order.
 */
package co.brivalix.vast.creative;

import co.brivalix.vast.EventTracker;
import co.brivalix.vast.InlineAd;
import co.brivalix.vast.MediaFile;
import co.brivalix.vast.TimeParser;
import co.brivalix.vast.VASTException;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinearCreative extends Creative
{
    /**
     * Order is preference: an mp4 file wins over any 3gp or webm file, wherever it appears.
     */
    private static final String[] SUPPORTED_TYPES = {
        "video/mp4",
        "video/3gp",
        "video/webm",
    };

    /**
     * Every tracker of this creative; eventTrackings and progressTrackings split the same objects
     * between them.
     */
    public ArrayList trackings;
    public ArrayList eventTrackings;
    public ArrayList progressTrackings;

    public ArrayList mediaFiles;

    public InlineAd parent;

    public boolean hasSkipOffset;
    /**
     * Meaningful only when hasSkipOffset is true; otherwise it stays at 0.
     */
    public int skipOffsetMs;

    public int duration;

    protected LinearCreative(Node node, InlineAd parent) throws VASTException {
        this.parent = parent;
        this.trackings = new ArrayList();
        this.eventTrackings = new ArrayList();
        this.progressTrackings = new ArrayList();

        this.mediaFiles = new ArrayList();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            switch (child.getNodeName())
            {
                case "Duration":
                    // If several Duration elements appear, the last one sets the value.
                    this.duration = TimeParser.parseTime(child.getTextContent());
                    break;
                case "MediaFiles":
                    this.parseMediaFiles(child);
                    break;
                case "TrackingEvents":
                    this.parseTrackingEvents(child);
            }
        }

        // Must run after the loop, because a percentage offset is scaled by duration, which would
        // still be 0 before it.
        parseSkipOffset(node);



    }


    /**
     * Uses parent.id, so parent must be non-null when TrackingEvents are present.
     */
    private void parseTrackingEvents(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node tracking = children.item(i);
            if (tracking.getNodeName().equals("Tracking")) {
                EventTracker tracker = new EventTracker(tracking, parent.id, this);
                this.trackings.add(tracker);
                if (tracker.hasThreshold()) {
                    this.progressTrackings.add(tracker);
                } else {
                    this.eventTrackings.add(tracker);
                }
            }
        }

    }


    /**
     * A MediaFile that fails to build aborts construction of the whole creative.
     */
    private void parseMediaFiles(Node node) throws VASTException {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node mediaf = children.item(i);
            if (mediaf.getNodeName().equals("MediaFile")) {
                mediaFiles.add(new MediaFile(mediaf));
            }
        }
    }


    private void parseSkipOffset(Node node) {
        String offset = TimeParser.getAttribute(node, "skipoffset");
        if (offset != null) {
            this.hasSkipOffset = true;
            if (offset.contains("%")) {
                // For "25%" with a 20000 ms duration this gives 25 / 100 * 20000 = 5000 ms; the
                // cast drops any fraction.
                this.skipOffsetMs = (int) (Float.parseFloat(offset.replace("%", "")) / 100f * duration);
                System.out.println("SkipMS:" + this.skipOffsetMs);
            } else {
                // A clock value such as "00:00:05" gives 5000 ms.
                this.skipOffsetMs = TimeParser.parseTime(offset);
                System.out.println("SkipMS:" + this.skipOffsetMs);
            }
        } else {
            this.hasSkipOffset = false;
        }
    }


    /**
     * Files listed as webm then mp4 return the mp4 URL. Type matching is exact and case-sensitive,
     * and no match throws.
     */
    public String getMediaUrl() throws VASTException {
        for (int i = 0; i < SUPPORTED_TYPES.length; i++) {
            String supported = SUPPORTED_TYPES[i];
            for (int ii = 0; ii < mediaFiles.size(); ii++) {
                MediaFile file = (MediaFile) mediaFiles.get(ii);
                if (file.type.equals(supported)) {
                    return file.url;
                }
            }
        }
        throw new VASTException("No creative found in linear element", null);
    }


    /**
     * Walks the same order as getMediaUrl, so it reports the type of the file that method returns.
     */
    public String getMediaType() throws VASTException {
        for (int i = 0; i < SUPPORTED_TYPES.length; i++) {
            String supported = SUPPORTED_TYPES[i];
            for (int ii = 0; ii < mediaFiles.size(); ii++) {
                MediaFile file = (MediaFile) mediaFiles.get(ii);
                if (file.type.equals(supported)) {
                    return file.type;
                }
            }
        }
        throw new VASTException("No creative found in linear element", null);
    }
}
