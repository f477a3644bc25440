/*
 * Holds an error URL template taken from a node's trimmed text. fireWithCode stores the code, then
 * buildUrl puts it in place of the error-code macro before the shared macros expand. The base fire
 * sends only once, so codes passed in later calls are never sent.
 */
package co.brivalix.vast;

import co.brivalix.ads.AdSpec;

import org.w3c.dom.Node;

public class ErrorTracker extends Tracker {
    private String template;
    private int errorCode;

    public ErrorTracker(Node node) {
        this.template = node.getTextContent().trim();
    }

    public void fireWithCode(int code, AdSpec ad) {
        this.errorCode = code;
        this.fire(ad);
    }

    @Override
    protected String buildUrl(AdSpec ad) {
        String url = this.template;

        if(url.indexOf(ERROR_CODE_MACRO) >= 0)
            url = url.replace(ERROR_CODE_MACRO, Integer.toString(this.errorCode));

        return expandMacros(url, ad);
    }
}
