// Stand-in for the SDK's backend (config service, analytics receiver, ad server, scene host and
// tracking endpoints): one small HTTP server on 127.0.0.1 for runs and tests. It becomes the JVM's
// HTTP proxy, so every URL the SDK names reaches it. Its answers come from the files of its data
// folder:
//   config/{appId}.json   GET .../analytics/config/{appId}   (412 when there is no such file)
//   vast/{pubid}.xml      GET ...?pubid={pubid}               (the ad server's VAST per placement)
//   files/{path}          GET or HEAD of any other path, with Last-Modified (scenes, wrapped VAST);
//                         a scene path (*.isf) with no such file answers 404
// A POST is an analytics message: gunzipped when it is gzip, kept and printed. Any other GET is a
// tracking hit: recorded and answered with an empty 200.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class BackendServer
{
    private final File dataDir;
    private final PrintStream out;
    private HttpServer server;
    /** Every request as "METHOD host/path?query", with " Cookie: ..." when it sends one, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The analytics messages received, as JSON text, in order. */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /** The tracking URLs hit, as "host path?query", in order. */
    public final List<String> trackingHits = Collections.synchronizedList(new ArrayList<String>());

    public BackendServer(File dataDir, PrintStream out)
    {
        this.dataDir = dataDir;
        this.out = out;
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy setting at it. */
    public void start() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String target = host + path + (query == null ? "" : "?" + query);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String request = method + " " + target + (cookie == null ? "" : " Cookie: " + cookie);
        requests.add(request);
        out.println("backend: " + request);
        try
        {
            if (method.equals("POST"))
            {
                receiveMessage(exchange);
            }
            else if (path.contains("/analytics/config/"))
            {
                String appId = path.substring(path.lastIndexOf('/') + 1);
                sendFile(exchange, new File(dataDir, "config/" + appId + ".json"), 412);
            }
            else if (query != null && query.matches("(.*&)?pubid=[^&]*(&.*)?"))
            {
                String pubId = query.replaceAll("(.*&)?pubid=([^&]*)(&.*)?", "$2");
                sendFile(exchange, new File(dataDir, "vast/" + pubId + ".xml"), 404);
            }
            else if (new File(dataDir, "files" + path).isFile() || path.endsWith(".isf"))
            {
                sendFile(exchange, new File(dataDir, "files" + path), 404);
            }
            else
            {
                trackingHits.add(target);
                exchange.sendResponseHeaders(200, -1);
            }
        }
        finally
        {
            exchange.close();
        }
    }

    private void receiveMessage(HttpExchange exchange) throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        InputStream in = new ByteArrayInputStream(body);
        if (body.length > 1 && (body[0] & 0xFF) == 0x1f && (body[1] & 0xFF) == 0x8b)
        {
            in = new GZIPInputStream(in);
        }
        String message = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        messages.add(message);
        out.println("backend: message " + message);
        exchange.sendResponseHeaders(200, -1);
    }

    private void sendFile(HttpExchange exchange, File file, int missingStatus) throws IOException
    {
        if (!file.isFile())
        {
            exchange.sendResponseHeaders(missingStatus, -1);
            return;
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("Last-Modified", httpDate.format(new Date(file.lastModified())));
        if (exchange.getRequestMethod().equals("HEAD"))
        {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream body = exchange.getResponseBody())
        {
            body.write(content);
        }
    }
}
