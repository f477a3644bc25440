package co.brivalix.vast;

import org.w3c.dom.Node;

public class SceneExtension extends Extension {
    public static final String SCENE_TYPE = "BrivalixScene";

    public String name;
    public String version;
    public String content;

    public SceneExtension(Node node) {
        this.name = TimeParser.getAttribute(node, "name");
        this.version = TimeParser.getAttribute(node, "version");

        // Trimmed so that the whitespace around the element's text does not become part of the
        // content.
        this.content = node.getTextContent().trim();
    }

    @Override
    public String getType() {
        return SCENE_TYPE;
    }
}
