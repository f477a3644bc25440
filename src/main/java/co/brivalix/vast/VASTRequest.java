/*
 * Resolves a VAST ad by following wrapper responses until an inline ad arrives. resolveAds builds
 * the first URL and then, for each URL, opens it with a tracking cookie, parses the XML and hands
 * the document to VastParser. Wrappers are collected and their target URL is fetched next. The
 * inline ad is returned together with the collected wrappers in a VASTResponse. Failures are
 * thrown through rethrow, so checked exceptions escape without being declared.
 */
package co.brivalix.vast;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.creative.LinearCreative;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class VASTRequest {

    private static final String DEFAULT_URL = "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dredirectlinear&correlator=";
    private static final String URL_FORMAT = "%s%s";

    /**
     * try-with-resources closes the stream on every path; any IOException, including one from
     * closing, becomes a parse-error VASTException.
     */
    private static VastAd fetchAd(String url) throws VASTException {
        try (InputStream stream = VASTRequest.openStream(url)) {
            Document doc = VASTRequest.parseDocument(stream);
            return VastParser.parse(doc);
        } catch (IOException e) {
            throw new VASTException("Vast parse error", e, 100);
        }
    }

    /**
     * Example with a maximum wrapper depth of 2: fetches happen at depths 0, 1 and 2. If all three
     * return wrappers, depth reaches 3 and the depth error is thrown, so at most maxDepth + 1
     * documents are fetched.
     */
    public static VASTResponse resolveAds(String baseUrl, String correlator) {
        // VASTExceptions are passed on to the caller without being declared
        try {
            List wrappers = new ArrayList();
            List visitedUrls = new ArrayList();

            String url = VASTRequest.formatUrl(baseUrl, correlator);
            boolean allowsChain = true;
            int maxDepth = BrivalixSDK.GetCurrentConfiguration().getMaxWrapperDepth();
            int depth = 0;

            do {
                // Repeating any earlier URL fails at once, which stops wrapper cycles such as A to
                // B to A.
                if (visitedUrls.contains(url)) {
                    throw new MissingVastException("Loop detected in VAST wrapper", 300);
                }

                visitedUrls.add(url);

                VastAd response;
                try {
                    response  = VASTRequest.fetchAd(url);
                } catch (VASTException e) {
                    // Fetch failures go to onError and BrivalixSDK.HandleError, then propagate
                    // unchanged.
                    VASTRequest.onError(e);
                    BrivalixSDK.HandleError(e);
                    throw e;
                }

                if (response == null) {
                    MissingVastException noAd = new MissingVastException("No Ad", 303);
                    VASTRequest.onError(noAd);
                    throw noAd;
                }

                if (response instanceof InlineAd) {
                    InlineAd inline = (InlineAd)response;
                    if (inline == null) {
                        throw new MissingVastException("No inline response", 300);
                    }
                    return new VASTResponse(inline, wrappers);
                }

                // This check comes after the inline check, so a wrapper that disallows chaining
                // still permits a final inline ad but not another wrapper.
                if (!allowsChain) {
                    throw new MissingVastException("Wrapper blocked by previous wrapper", 300);
                }

                AdWrapper wrapper = (AdWrapper)response;
                wrappers.add(wrapper);
                allowsChain = wrapper.allowsChain;
                ++depth;
                url = wrapper.url;
            } while (depth <= maxDepth);

            throw new MissingVastException("Wrapper blocked by max wrapper depth", 302);
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable itself, so callers receive checked exceptions
            // unwrapped even though there is no throws clause.
            throw rethrow(thrown);
        }
    }

    private static String getTrackingId() {
        // Hyphens are removed from the tracking id before it is sent as the OAID cookie value.
        return BrivalixSDK.Ads.GetTrackingInfo().getId().replace("-", "");
    }

    private static Document parseDocument(InputStream stream) throws VASTException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        // With namespace awareness off, element names keep any prefix exactly as written.
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        try
        {
            // A feature the factory does not support raises ParserConfigurationException, which is
            // ignored so that parsing still runs with the factory defaults.
            factory.setFeature("http://xml.org/sax/features/namespaces",
                    false);
            factory.setFeature("http://xml.org/sax/features/validation",
                    false);
        }

        catch (ParserConfigurationException ignored) {

        }

        // Keep the parser from resolving external entities
        try
        {
            factory.setFeature("http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities",
                    false);
        }

        catch (ParserConfigurationException ignored) {

        }


        try {
            db = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new VASTException("Vast parse error", e, 100);
        }
        try {
            return db.parse(stream);
        } catch (SAXException e) {
            throw new VASTException("Vast parse error", e, 100);
        } catch (IOException e) {
            throw new VASTException("Vast parse error", e, 100);
        }
    }

    private static void onError(VASTException v) {
    }


    private static InputStream openStream(String url) throws VASTException {

        InputStream stream  = null;

        try {
            URL urlObj = new URL(url);

            URLConnection connection = urlObj.openConnection();
            // The header has to be set before getInputStream, which sends the request.
            connection.setRequestProperty("Cookie", "OAID=" + getTrackingId());


            stream = connection.getInputStream();

            return new BufferedInputStream(stream);

        } catch (MalformedURLException e) {
            throw new VASTException("Invalid VAST server URL", e, 301);
        } catch (IOException e) {
            throw new VASTException("Invalid VAST server URL", e, 301);
        }
    }

    private static String formatUrl(String baseUrl, String correlator) {
        // URL_FORMAT only joins the two strings, so the correlator is appended as given; the
        // default URL ends in correlator=, so the correlator becomes that parameter's value.
        return String.format(URL_FORMAT, baseUrl, correlator);
    }

    public static void main(String[] args) {
        VASTResponse response = null;
        try {
            // resolveAds throws VASTException without declaring it
            if (false) {
                // The unreachable throw makes the checked VASTException legal in the catch clause
                // below.
                throw (VASTException) null;
            }
            response = resolveAds(DEFAULT_URL, "");
        } catch(VASTException v) {
            v.printStackTrace();
            return;
        }

        // This line expects the first selected creative to be linear and to have at least one
        // media file.
        LinearCreative creative = (LinearCreative) response.getInlineAd().nextCreative();
        System.out.println("Found ad:" + ((MediaFile) creative.mediaFiles.get(0)).url);

        System.out.println("Finished");

    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is unchecked, so the
     * original Throwable is thrown as it is. The return type lets callers write throw
     * rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
