/*
 * Sends one binary HTTP POST when executed, for example from the command thread, and reports
 * failures through an optional callback. Constructors that take a String encode it as UTF-8, and
 * constructors that take a byte array keep the array as given. execute writes the body, reads the
 * response to its end and disconnects in every case. The callback is reached only through
 * reportError, so a successful post produces no callback.
 */
package co.brivalix.sdkthread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpPostCommand implements SDKThreadCommand {
    private String url;
    private byte[] body;
    private ThreadResultCallback callback;

    public HttpPostCommand(String urlString, String body){
        this.url = urlString;
        this.body = body.getBytes(StandardCharsets.UTF_8);
        this.callback = null;
    }

    public HttpPostCommand(String urlString, String body, ThreadResultCallback callback){
        this.url = urlString;
        this.body = body.getBytes(StandardCharsets.UTF_8);
        this.callback = callback;
    }

    public HttpPostCommand(String urlString, byte[] body){
        this.url = urlString;
        this.body = body;
        this.callback = null;
    }

    public HttpPostCommand(String urlString, byte[] body, ThreadResultCallback callback){
        this.url = urlString;
        this.body = body;
        this.callback = callback;
    }

    /**
     * Passes the URL, the reason text and the body decoded with the platform default charset; with
     * no callback the error is dropped.
     */
    private void reportError(String reason) {
        if(this.callback != null)
            this.callback.onResult(this.url, reason, new String(this.body));
    }

    @Override
    public void execute() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The length is the byte count, not the character count: a String body of "é" becomes
            // two UTF-8 bytes.
            connection.setRequestProperty("Content-Length", Integer.toString(this.body.length));
            OutputStream out = connection.getOutputStream();

            out.write(this.body);
            out.flush();
            out.close();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // Each line arrives without its line ending, and '\r' is appended in its place.
            while((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
        }
        catch(MalformedURLException mue) {
            this.reportError("InvalidURL");
        }
        catch(IOException ioe) {
            this.reportError("Unable to open connection");
        }
        finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
