package co.brivalix.vast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A VAST Extension of a known type. Only SceneExtension.SCENE_TYPE is understood; other
 * Extension elements are skipped.
 */
public abstract class Extension {

    public abstract String getType();

    /**
     * Only direct children of extensions are examined. An Extension of any other type adds
     * nothing, so the list may be empty.
     */
    public static List parseAll(Node extensions) {
        List out = new ArrayList();
        NodeList childNodes = extensions.getChildNodes();
        for(int i = 0; i < childNodes.getLength(); i++) {
            Node element = childNodes.item(i);
            if(element.getNodeName().equals("Extension")
                    && SceneExtension.SCENE_TYPE.equals(TimeParser.getAttribute(element, "type"))) {
                out.add(new SceneExtension(element));
            }
        }
        return out;
    }
}
