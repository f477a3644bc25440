/*
 * Holds one error type's reporting settings, parsed from a single JSON object: a name, local and
 * remote logging switches and a logging probability. The constructor consumes that object from the
 * reader's current position. The reader must therefore sit at the object's opening brace, and it
 * is left just past the closing one.
 */
package co.brivalix.errorhandling;

import android.util.JsonReader;

import co.brivalix.sdk.SdkStateException;

import java.io.IOException;
import java.util.ArrayList;

public class ErrorConfig {
    public boolean logLocal;
    public boolean logRemote;
    public float logOdds;
    public ArrayList entries = new ArrayList();
    public String name;

    public ErrorConfig(JsonReader jsonReader) throws SdkStateException {
        String nextName;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                nextName = jsonReader.nextName();
                switch (nextName) {
                    case "Name":
                        name = jsonReader.nextString();
                        break;
                    case "Log Local":
                        // Flags arrive as strings and match "true" in any letter case; any other
                        // text, such as "yes", leaves the flag false.
                        logLocal = jsonReader.nextString().toLowerCase().equals("true");
                        break;
                    case "Log Remote":
                        logRemote = jsonReader.nextString().toLowerCase().equals("true");
                        break;
                    case "Log Odds":
                        logOdds = Float.parseFloat(jsonReader.nextString());
                        break;
                    // Unknown keys are skipped along with their whole value, so extra fields do
                    // not break parsing.
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();

        } catch (IOException e) {
            throw new SdkStateException("Could not parse error config", e);
        }
    }
}
