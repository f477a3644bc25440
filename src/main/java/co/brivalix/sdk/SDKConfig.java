/*
 * Builds the SDK's runtime settings by streaming a JSON document through a chain of section
 * parsers that fill the fields of one instance; the document is either downloaded for a publisher
 * id or embedded as a string. The root parser hands the SDKConfig object to parseSdkSection, which
 * passes the ad, analytics and error channels to their own parsers. Analytics events and error
 * entries are built by their own classes from the same reader and stored by name. Unknown keys are
 * skipped at every level, so extra or differently spelled keys leave defaults in place. After
 * parsing, callers read settings through getters, ask whether an analytics event is enabled and
 * which data blobs it carries, and check expiry against the ValidFor period.
 */
package co.brivalix.sdk;

import android.util.JsonReader;
import android.util.JsonToken;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.AnalyticsEventConfig;
import co.brivalix.errorhandling.ErrorConfig;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.vast.TimeParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKConfig {

    /**
     * The publisher id is appended to this prefix as it stands to form the download URL; for
     * example, id abc gives .../analytics/config/abc.
     */
    private static final String configBaseUrl = "http://config.vrads.example:80/analytics/config/";





    private static final String placeholderA = "";
    private static final String placeholderB = "";
    private static final String placeholderC = "";





    /**
     * Only invalidate changes this, and nothing in the class sets it back to true.
     */
    private boolean valid = true;
    /**
     * Set from ValidFor at parse time. It stays null when the key is absent, which isExpired
     * treats as no time limit.
     */
    public Date validUntil;
    private String sceneUrl;

    /**
     * No parser case sets this, so it keeps true; the embedded bodies' "Use Compression" key is
     * skipped as unknown.
     */
    private boolean useCompression = true;
    private String adUrl;
    private String analyticsUrl;
    private String errorUrl;

    /**
     * Maps an event name to its AnalyticsEventConfig. A later entry with the same name replaces
     * the earlier one.
     */
    private HashMap analyticsEvents = new HashMap();
    /**
     * Maps an error name to its ErrorConfig, with the same rule that a duplicate name replaces the
     * earlier entry.
     */
    private HashMap errorConfigs = new HashMap();

    /**
     * Read from AdChannel; it stays 0 when that key is missing.
     */
    private int maxWrapperDepth;
    /**
     * No parser case sets this, so it stays false even when the JSON carries "Use Encryption".
     */
    private boolean useEncryption;

    /**
     * Defaults to false; only a JSON boolean under AdChannel's SendAdAnalyticsEvents changes it.
     */
    private boolean sendAdAnalyticsEvents ;

    /**
     * Used only by createDefault. It gives empty URLs rather than null, a depth of 0, no ValidFor
     * (so the config never expires unless invalidated), and empty event and error maps.
     */
    private SDKConfig() {
        adUrl = "";
        analyticsUrl = "";
        errorUrl = "";
    }

    /**
     * Consumes the whole root object, reading only the SDKConfig key and skipping any sibling
     * value. The string fields are not preset here, so a URL missing from the JSON stays null,
     * unlike with createDefault. I/O errors become SdkStateException with the cause kept.
     */
    private SDKConfig(final JsonReader reader) throws SdkStateException {
        try {

            // Root object
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "SDKConfig":
                        parseSdkSection(reader);
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

        } catch (final IOException ex) {
            throw new SdkStateException("Could not parse root config", ex);
        }
    }

    /**
     * Sends a GET to configBaseUrl plus the publisher id, wraps the response body in a UTF-8
     * JsonReader, then parses it through the private constructor. A 412 status raises
     * SdkInitException. Other connection or read failures are wrapped in SDKException, while parse
     * failures come out of the constructor as SdkStateException.
     */
    public static SDKConfig download(final String publisherId) throws SDKException {
        JsonReader reader;
        try {

            final URL url = new URL(configBaseUrl + publisherId);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // This check runs before getInputStream because HttpURLConnection throws an
            // IOException from that call for error statuses. That exception would otherwise fold
            // the 412 case into the generic download error.
            if (urlConnection.getResponseCode() == 412)
                throw new SdkInitException("Invalid publisher id");
            
            final InputStream in = urlConnection.getInputStream();
            final BufferedInputStream buffer = new BufferedInputStream(in);
            reader = new JsonReader(new InputStreamReader(buffer, "UTF-8"));

        } catch (final MalformedURLException ex) {
            throw new SDKException("Could not download SDK configuration", ex);
        } catch (final IOException ex) {
            throw new SDKException("Could not download SDK configuration", ex);
        }

        return new SDKConfig(reader);
    }

    /**
     * Reads the object under SDKConfig one key at a time, in any order. A repeated scalar key
     * overwrites the earlier value, and a repeated channel object is parsed again into the same
     * fields and maps.
     */
    private void parseSdkSection(final JsonReader reader) throws SdkStateException {
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "ValidFor":
                        // The parsed duration is added to the current time in milliseconds, so
                        // expiry counts from when the JSON is parsed, not from first use.
                        final long duration = TimeParser.parseTime(reader.nextString());
                        validUntil = new Date(duration + System.currentTimeMillis());
                        break;
                    case "SceneURL":
                        sceneUrl = reader.nextString();
                        break;
                    case "AdChannel":
                        parseAdSection(reader);
                        break;
                    case "AnalyticsChannel":
                        parseAnalyticsSection(reader);
                        break;
                    case "ErrorChannel":
                        parseErrorSection(reader);
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

        } catch (final IOException ex) {
            throw new SdkStateException("Could not parse root config", ex);
        }
    }

    /**
     * Fills adUrl, maxWrapperDepth and sendAdAnalyticsEvents from the AdChannel object and skips
     * any other key.
     */
    private void parseAdSection(final JsonReader reader) throws SdkStateException {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                case "URL":
                    adUrl = reader.nextString();
                    break;
                case "MaxWrapperDepth":
                    // Android's JsonReader.nextInt also accepts a quoted integer, which is how the
                    // embedded bodies give MaxWrapperDepth as "6".
                    maxWrapperDepth = reader.nextInt();
                    break;
                case "SendAdAnalyticsEvents":
                    // Needs a JSON boolean literal, as in the embedded bodies; a quoted value such
                    // as "True" is not a boolean token.
                    sendAdAnalyticsEvents = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (final IOException ex) {
            throw new SdkStateException("Could not parse ad section", ex);
        }
    }

    /**
     * Reads the analytics URL and the optional Events list. Events may be an array or JSON null,
     * and null leaves the event map unchanged.
     */
    private void parseAnalyticsSection(final JsonReader reader) throws SdkStateException {
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "URL":
                        analyticsUrl = reader.nextString();
                        break;
                    case "Events":
                        // Peeking first lets a null list pass, because beginArray in
                        // parseAnalyticsEvents would fail on a null token.
                        if (reader.peek() != JsonToken.NULL) {

                            parseAnalyticsEvents(reader);
                        } else {
                            reader.nextNull();
                        }
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

        } catch (final IOException ex) {
            throw new SdkStateException("Could not parse analytics section", ex);
        }
    }

    /**
     * Each AnalyticsEventConfig is built from the shared reader and must consume exactly one array
     * element. Otherwise the hasNext loop and endArray lose their place in the stream.
     */
    private void parseAnalyticsEvents(final JsonReader reader) throws SdkStateException {
        try {

            reader.beginArray();
            while (reader.hasNext()) {
                final AnalyticsEventConfig eventConfig = new AnalyticsEventConfig(reader);
                // Keyed by the config's name field, which isEventEnabled and getEventBlobs later
                // match against an event's eventType.
                analyticsEvents.put(eventConfig.name, eventConfig);
            }
            reader.endArray();

        } catch (final IOException ex) {
            throw new SdkStateException("Could not parse analytics section", ex);
        }
    }

    /**
     * Has the same shape as the analytics section: a URL plus an optional Errors array, with JSON
     * null accepted and skipped.
     */
    private void parseErrorSection(final JsonReader reader) throws SdkStateException {
        try {

            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "URL":
                        errorUrl = reader.nextString();
                        break;
                    case "Errors":
                        if (reader.peek() != JsonToken.NULL)
                            parseErrorList(reader);
                        else
                            reader.nextNull();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

        } catch (final IOException ex) {
            throw new SdkStateException("Could not parse error config", ex);
        }
    }

    /**
     * Each ErrorConfig reads one element from the shared reader and is stored by its name, with a
     * later entry replacing an earlier one.
     */
    private void parseErrorList(final JsonReader reader) throws SdkStateException {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                final ErrorConfig errorConfig = new ErrorConfig(reader);
                errorConfigs.put(errorConfig.name, errorConfig);
            }
            reader.endArray();
        } catch (final IOException ex) {
            throw new SdkStateException("Could not parse analytics section", ex);
        }
    }

    /**
     * Parses an embedded JSON body instead of downloading one, so no network or publisher id is
     * needed. The tab characters are only whitespace to the reader.
     */
    public static SDKConfig loadTestConfig() throws SdkStateException {
        final String body = "{" +
                "\t\"SDKConfig\":\t{" +
                "\t\t\"ValidFor\" : \"00:15:00\"," +
                "\t\t\"SceneURL\" : \"http://test.vrads.example/test_export.isf\"," +
                "\t\t" +
                "\t\t\"Use Compression\" :\"True\"," +
                "\t\t\"Use Encryption\" : \"False\"," +
                "\t\t" +
                "\t\t\"AdChannel\" :" +
                "\t\t{" +
                "\t\t\t\"URL\" : \"http://asfe.vrads.example/adserver/request-vast.php?pubid=\"," +
                "\t\t\t\"MaxWrapperDepth\" : \"6\"," +
                "\t\t\t\"SendAdAnalyticsEvents\" : true" +
                "\t\t}," +
                "\t\t" +
                "\t\t\"AnalyticsChannel\" :" +
                "\t\t{" +
                "\t\t\t\"URL\" : \"http://203.0.113.10:9200/analytics/signal/vrads?ic=1&ie=0\"," +
                "\t\t\t\"Events\" : " +
                "\t\t\t[" +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"AdView\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t" +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t]" +
                "\t\t\t\t" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"AdViewFinished\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"ComfortWidget\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"ComfortData\"," +
                "\t\t\t\t\t\t\"Device\"," +
                "\t\t\t\t\t\t\"PerformanceData\"," +
                "\t\t\t\t\t\t\"GameState\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"HMDRemoval\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"ComfortData\"," +
                "\t\t\t\t\t\t\"HMDRemoval\"," +
                "\t\t\t\t\t\t\"PerformanceData\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"SessionStart\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"Device\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"SessionEnd\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\t\t\t\"SessionData\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"AdEvent\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"AdEventData\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"Error\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"ErrorEventData\"," +
                "\t\t\t\t\t\t\"GameState\"," +
                "\t\t\t\t\t\t\"Device\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}" +
                "\t\t\t]" +
                "\t\t}," +
                "\t\t" +

                "\t\t\"ErrorChannel\" :" +
                "\t\t{" +
                "\t\t\t\"URL\" : \"error.vrads.example\"," +
                "\t\t\t\"Errors\" :" +
                "\t\t\t[" +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"Error A\"," +
                "\t\t\t\t\t\"Log Local\" : \"False\"," +
                "\t\t\t\t\t\"Log Remote\" : \"True\"," +
                "\t\t\t\t\t\"Log Odds\" : \"0.2\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"Blob W\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}" +
                "\t\t\t]" +
                "\t\t}" +
                "\t\t\t" +
                "\t}}";

        final InputStream bis = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        // InputStreamReader without a charset decodes with the platform default, while the bytes
        // were written as UTF-8. The two match on Android, where the default is UTF-8.
        final JsonReader reader = new JsonReader(new InputStreamReader(bis));

        return new SDKConfig(reader);
    }

    /**
     * Builds a config from an embedded body through the same private constructor and reader setup
     * as loadTestConfig.
     */
    public static SDKConfig loadSampleConfig() throws SdkStateException {
        final String body = "{" +
                "\t\"SDKConfig\":\t{" +
                "\t\t\"ValidFor\" : \"00:15:00\"," +
                "\t\t\"SceneURL\" : \"http://test.vrads.example/test_export.isf\"," +
                "\t\t" +
                "\t\t\"Use Compression\" :\"True\"," +
                "\t\t\"Use Encryption\" : \"False\"," +
                "\t\t" +
                "\t\t\"AdChannel\" :" +
                "\t\t{" +
                "\t\t\t\"URL\" : \"http://asfe.vrads.example/adserver/request-vast.php?pubid=\"," +
                "\t\t\t\"MaxWrapperDepth\" : \"6\"," +
                "\t\t\t\"SendAdAnalyticsEvents\" : true" +
                "\t\t}," +
                "\t\t" +
                "\t\t\"AnalyticsChannel\" :" +
                "\t\t{" +
                "\t\t\t\"URL\" : \"http://203.0.113.10:9200/analytics/signal/vrads?ic=1&ie=0\"," +
                "\t\t\t\"Events\" : " +
                "\t\t\t[" +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"AdView\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t" +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t]" +
                "\t\t\t\t" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"AdViewFinished\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"ComfortWidget\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"ComfortData\"," +
                "\t\t\t\t\t\t\"Device\"," +
                "\t\t\t\t\t\t\"PerformanceData\"," +
                "\t\t\t\t\t\t\"GameState\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"HMDRemoval\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"ComfortData\"," +
                "\t\t\t\t\t\t\"HMDRemoval\"," +
                "\t\t\t\t\t\t\"PerformanceData\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"SessionStart\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"Device\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"SessionEnd\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\t\t\t\"SessionData\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"AdEvent\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"AdEventData\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}," +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"Error\"," +
                "\t\t\t\t\t\"Enabled\" : \"True\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"ErrorEventData\"," +
                "\t\t\t\t\t\t\"GameState\"," +
                "\t\t\t\t\t\t\"Device\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}" +
                "\t\t\t]" +
                "\t\t}," +
                "\t\t" +

                "\t\t\"ErrorChannel\" :" +
                "\t\t{" +
                "\t\t\t\"URL\" : \"error.vrads.example\"," +
                "\t\t\t\"Errors\" :" +
                "\t\t\t[" +
                "\t\t\t\t{" +
                "\t\t\t\t\t\"Name\" : \"Error A\"," +
                "\t\t\t\t\t\"Log Local\" : \"False\"," +
                "\t\t\t\t\t\"Log Remote\" : \"True\"," +
                "\t\t\t\t\t\"Log Odds\" : \"0.2\"," +
                "\t\t\t\t\t\"Data Blobs\" :" +
                "\t\t\t\t\t[" +
                "\t\t\t\t\t\t\"Blob W\"" +
                "\t\t\t\t\t]" +
                "\t\t\t\t}" +
                "\t\t\t]" +
                "\t\t}" +
                "\t\t\t" +
                "\t}}";

        final InputStream bis = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        final JsonReader reader = new JsonReader(new InputStreamReader(bis));

        return new SDKConfig(reader);
    }

    /**
     * Returns settings built without any JSON. Every analytics event counts as enabled because the
     * event map is empty.
     */
    public static SDKConfig createDefault() {
        return new SDKConfig();
    }

    /**
     * Returns the live map, so callers see the parsed entries directly and can change them.
     */
    public Map getErrorConfigs() {
        return errorConfigs;
    }

    /**
     * An event type absent from the config counts as enabled, and a listed one follows its enabled
     * flag. With the embedded bodies, a type such as Foo gets true from the null lookup, while
     * AdView gets its parsed Enabled value.
     */
    public boolean isEventEnabled(final AnalyticsEvent evt) {
        final AnalyticsEventConfig eventConfig = (AnalyticsEventConfig) analyticsEvents.get(evt.eventType);
        return eventConfig == null || eventConfig.enabled;
    }

    public String getAdUrl() {
        return adUrl;
    }

    /**
     * Also stores the result on evt.dependencies. For a listed event that is the config's own list
     * object, so a change through either reference shows in both.
     */
    public List getEventBlobs(final AnalyticsEvent evt) {
        final AnalyticsEventConfig eventConfig = (AnalyticsEventConfig) analyticsEvents.get(evt.eventType);
        // An event that the config does not list goes out without blobs
        evt.dependencies = eventConfig == null ? new ArrayList() : eventConfig.dataBlobs;
        return evt.dependencies;
    }

    public int getMaxWrapperDepth() {
        return maxWrapperDepth;
    }

    /**
     * Null unless the parsed JSON had SceneURL, and always null for createDefault.
     */
    public String getSceneUrl() {
        return sceneUrl;
    }

    /**
     * An empty string for createDefault, and null if the parsed JSON lacked the analytics URL.
     */
    public String getAnalyticsUrl() {
        return analyticsUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public boolean getUseCompression() {
        return useCompression;
    }

    public boolean getUseEncryption() {
        return useEncryption;
    }

    public boolean getSendAdAnalyticsEvents() { return sendAdAnalyticsEvents; }

    // Expired once invalidated or once the valid-for period has passed; without a ValidFor only
    // once invalidated
    public boolean isExpired() {
        return !valid || (validUntil != null && new Date(System.currentTimeMillis()).after(validUntil));
    }

    /**
     * Makes isExpired return true from now on, whatever validUntil says; no method in the class
     * undoes this.
     */
    public void invalidate() {
        valid = false;
    }
}
