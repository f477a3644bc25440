/*
 * Static helpers that convert VAST clock strings to and from milliseconds and read typed
 * attributes off DOM nodes. The attribute readers fall back to a default, null or zero when the
 * attribute is absent, and the numeric ones wrap parse failures in VASTException.
 */
package co.brivalix.vast;

import org.w3c.dom.Node;

public class TimeParser
{
    /**
     * Splits on colons and dots, so "01:02:03.250" gives 1, 2, 3 and 250, and
     * ((1*60+2)*60+3)*1000+250 = 3723250 ms; the fourth field is read as a plain integer count of
     * milliseconds, and fewer than three fields throws.
     */
    public static int parseTime(String timeString) {
        String[] parts = timeString.split(":|\\.");
        int hours = Integer.parseInt(parts[0]);
        int minutes = Integer.parseInt(parts[1]);
        int seconds = Integer.parseInt(parts[2]);
        int millis = 0;
        if (parts.length >= 4) {
            millis = Integer.parseInt(parts[3]);
        }
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + millis;
    }


    /**
     * Any present value other than "true", ignoring case, yields false; only an absent attribute
     * yields defaultValue.
     */
    public static Boolean getBooleanAttribute(Node node, String name, Boolean defaultValue) {
        Node attrNode = node.getAttributes().getNamedItem(name);
        return attrNode != null ? attrNode.getNodeValue().toLowerCase().equals("true") : defaultValue;
    }


    /**
     * Inverse of parseTime: 3723250 ms gives 250 ms, 3 s, 2 min and 1 h, formatted as
     * "01:02:03.250"; hours are not wrapped at 24.
     */
    public static String formatTime(int durationMs) {
        int millis = (durationMs % 1000);
        durationMs /= 1000;
        int seconds = durationMs % 60;
        durationMs /= 60;
        int mins = durationMs % 60;
        durationMs /= 60;
        int hours = durationMs;

        return String.format("%02d:%02d:%02d.%03d", hours, mins, seconds, millis);
    }


    public static String getAttribute(Node node, String name) {
        Node attrNode = node.getAttributes().getNamedItem(name);
        return attrNode != null ? attrNode.getNodeValue() : null;
    }


    /**
     * An absent attribute yields 0, which cannot be told apart from an explicit zero.
     */
    public static int getIntAttribute(Node node, String name) throws VASTException {
        int ret = 0;
        Node attrNode = node.getAttributes().getNamedItem(name);
        if (attrNode != null) {
            try {
                ret = Integer.parseInt(attrNode.getNodeValue());
            } catch (NumberFormatException exception) {
                throw new VASTException("Could not parse int from " + name + " in " + node.getNodeName(), exception);
            }
        }
        return ret;
    }


    public static float getFloatAttribute(Node node, String name) throws VASTException {
        float ret = 0;
        Node attrNode = node.getAttributes().getNamedItem(name);
        if (attrNode != null) {
            try {
                ret = Float.parseFloat(attrNode.getNodeValue());
            } catch (NumberFormatException exception) {
                throw new VASTException("Could not parse float from " + name + " in " + node.getNodeName(), exception);
            }
        }
        return ret;
    }
}
