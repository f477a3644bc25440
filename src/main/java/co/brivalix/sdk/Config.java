/*
 * Holds the SDK's default configuration as one JSON document embedded in the code. A single
 * SDKConfig object holds several parts: a validity period and scene location, compression and
 * encryption switches, an ad channel, an analytics channel that lists named events, and an error
 * channel that lists named errors. Each event and error names the data blobs to attach to it.
 * Nothing in this file parses the document.
 */
package co.brivalix.sdk;

/**
 * Declares only the static constant below, with no methods and no constructor of its own, so the
 * text is all there is to it.
 */
public class Config
{
    /**
     * Every part is a string literal, so this is a compile-time constant that the compiler copies
     * into each class that reads it; those classes need recompiling when it changes. The only
     * whitespace is tabs, with no newlines, and a dropped quote, comma or bracket in any fragment
     * breaks the JSON. Several keys contain spaces ("Use Compression", "Data Blobs", "Log Odds")
     * and must be matched exactly. Most flags and numbers are quoted strings such as "True" or
     * "6", but SendAdAnalyticsEvents is a bare JSON boolean, so a reader must accept both forms.
     */
    public static final String json =
    "{" +
        "\t\"SDKConfig\":" +
        "\t{" +
            "\t\t\"ValidFor\" : \"00:15:00\"," +
            "\t\t\"SceneURL\" : \"http://test.sdk-vendor.example/test_export.isf\"," +
            "\t\t" +
            "\t\t\"Use Compression\" :\"True\"," +
            "\t\t\"Use Encryption\" : \"False\"," +
            "\t\t" +
            "\t\t\"AdChannel\" :" +
            "\t\t{" +
                "\t\t\t\"URL\" : \"http://ads.sdk-vendor.example/adserver/request-vast.php?pubid=\"," +
                "\t\t\t\"MaxWrapperDepth\" : \"6\"," +
                "\t\t\t\"SendAdAnalyticsEvents\" : true" +
            "\t\t}," +
            "\t\t" +
            "\t\t\"AnalyticsChannel\" :" +
            "\t\t{" +
                "\t\t\t\"URL\" : \"http://203.0.113.10:9200/analytics/signal/sdkvendor?ic=1&ie=0\"," +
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
                    "\t\t\t\t" +
                    "\t\t\t\t{" +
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
                "\t\t\t\"URL\" : \"error.sdk-vendor.example\"," +
                "\t\t\t\"Errors\" :" +
                "\t\t\t[" +
                    "\t\t\t\t{" +
                        "\t\t\t\t\t\"Name\" : \"Error A\"," +
                        "\t\t\t\t\t\"Log Local\" : \"False\"," +
                        "\t\t\t\t\t\"Log Remote\" : \"True\"," +
                        "\t\t\t\t\t\"Log Odds\" : \"0.2\"," + "" +
                        "\t\t\t\t\t\"Data Blobs\" :" +
                        "\t\t\t\t\t[" +
                            "\t\t\t\t\t\t\"Blob W\"" +
                        "\t\t\t\t\t]" +
                    "\t\t\t\t}" +
                "\t\t\t]" +
            "\t\t}" +
            "\t\t" +
        "\t\t}" +
    "}";
}
