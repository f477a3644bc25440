/*
 * Implements java.net.CookieStore over a map from URI to a list of HttpCookie, mirrored to a
 * binary file under the app's files directory. The constructor loads the file if it exists and
 * otherwise writes an empty store. add, remove and removeAll save the whole map right after
 * changing it. Save errors go to BrivalixSDK.HandleError instead of the caller. readCookies and
 * writeCookies share one record layout, so a change to one needs the same change to the other.
 */
package co.brivalix.vast;

import co.brivalix.sdk.BrivalixSDK;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersistentCookieStore implements CookieStore {
    /**
     * The path is appended to the files directory's absolute path, so the store sits in nested
     * folders below that directory.
     */
    private static final String STORE_PATH = "/data/brivalix/c.store";
    /**
     * Keys are URI and values are mutable lists of HttpCookie; after remove, a key can map to an
     * empty list.
     */
    private Map cookies;

    public PersistentCookieStore() {

        File storageDir = BrivalixSDK.GetAppContext().getFilesDir();

        String csLocation = storageDir.getAbsolutePath() + STORE_PATH;
        File cookieStore =new File(csLocation);
        if (cookieStore.exists())
            cookies = load();
        else {
            cookies = new HashMap();
            try {
                save();
            } catch (
                    VASTException e) {
                BrivalixSDK.HandleError(e);
            }

        }
    }

    /**
     * Layout: an int count, then for each cookie the URI, the cookie string, the domain and the
     * path as UTF strings, and maxAge as a long. The domain, path and max age are set from their
     * own records onto the cookie parsed from the string.
     */
    private Map readCookies(InputStream stream) {
        Map map = new HashMap();
        DataInputStream input = new DataInputStream(stream);
        try {
            int size = input.readInt();
            for(int i = 0; i < size; i++) {
                URI uri = new URI(input.readUTF());
                String cookieString = input.readUTF();
                // Only the first cookie that HttpCookie.parse returns is kept.
                HttpCookie cookie = HttpCookie.parse(cookieString).get(0);
                String domain = input.readUTF();
                cookie.setDomain(domain);
                cookie.setPath(input.readUTF());
                cookie.setMaxAge(input.readLong());
                this.addCookie(map, uri, cookie);
            }
        }
        catch(IOException ioe) {
        }
        catch(URISyntaxException use) {
        }
        // A read or URI error ends the loop without raising, so records read before it are kept;
        // for example, a count of 3 with a bad second URI yields one cookie.
        return map;
    }

    private void writeCookies(OutputStream stream, Map map) {
        Iterator iterator = null;
        URI nextURI = null;
        int size = 0;
        // The count has to be written before any record, so it is summed over all lists first; a
        // map of {a: 2 cookies, b: 0 cookies} writes 2.
        for(List i :  (Collection<List>)map.values()) {
            size += i.size();
        }
        DataOutputStream output = new DataOutputStream(stream);
        try {
            output.writeInt(size);
            for(iterator = map.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry next = (Map.Entry)iterator.next();
                nextURI = (URI)next.getKey();

                for(HttpCookie nextCookie : (List<HttpCookie>)next.getValue()) {
                    // The write order must match the read order in readCookies exactly.
                    output.writeUTF(nextURI.toString());
                    output.writeUTF(nextCookie.toString());
                    output.writeUTF(nextCookie.getDomain());
                    output.writeUTF(nextCookie.getPath());
                    output.writeLong(nextCookie.getMaxAge());
                }
            }
        }
        catch(IOException e) {
        }

    }

    /**
     * A cookie equal to one already stored under the same URI replaces it and moves to the end of
     * the list, so each URI keeps one copy; the first equal match ends the scan.
     */
    private void addCookie(Map store, URI uri, HttpCookie cookie) {
        List cookies = (List)store.get(uri);
        if(cookies == null) {
            cookies = new ArrayList();
            store.put(uri, cookies);
        }
        int i = 0;
        while(i < cookies.size()) {
            HttpCookie item = (HttpCookie)cookies.get(i);
            if(item.equals(cookie)) {
                cookies.remove(item);
                break;
            }
            i++;
        }
        cookies.add(cookie);
    }

    private void save() throws VASTException {

        String csLocation = null;
        try {
            File storageDir = BrivalixSDK.GetAppContext().getFilesDir();
            csLocation = storageDir.getAbsolutePath() + STORE_PATH;
            // Creates the intermediate folders on the first save; FileOutputStream cannot create
            // them itself.
            new File(csLocation).getParentFile().mkdirs();

            FileOutputStream stream = new FileOutputStream(csLocation);
            this.writeCookies(stream, this.cookies);
            stream.close();
        } catch (FileNotFoundException fnf) {
            throw new VASTException("Could not save cs", fnf);
        } catch (IOException ioe) {
            throw new VASTException("Could not save cs", ioe);
        }

    }

    /**
     * A missing or unreadable file yields an empty map, so construction goes on with no cookies.
     */
    private Map load() {
        Map map = null;
        try {
            File storageDir = BrivalixSDK.GetAppContext().getFilesDir();
            String csLocation = storageDir.getAbsolutePath() + STORE_PATH;

            FileInputStream stream = new FileInputStream(csLocation);
            map = this.readCookies(stream);
            stream.close();
        } catch (FileNotFoundException e) {
            map = new HashMap();
        } catch (IOException ioe) {
            map = new HashMap();
        }
        return map;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        this.addCookie(this.cookies, uri, cookie);
        try {
            this.save();
        } catch (VASTException e) {
            BrivalixSDK.HandleError(e);

        }
    }

    @Override
    public List get(URI uri) {
        // For a known URI the map's own list is returned; an unknown URI gets a fresh empty list
        // that is not stored.
        List values = (List)this.cookies.get(uri);
        if(values == null) values = new ArrayList();
        return values;
    }

    @Override
    public List getCookies() {
        List all = new ArrayList();
        List uriCookies;
        for(Iterator iterator = this.cookies.values().iterator(); iterator.hasNext();) {
            uriCookies = (List) iterator.next();
            for(Object cookie : uriCookies){
                all.add(cookie);}
        }

        return all;
    }

    @Override
    public List getURIs() {
        List all = new ArrayList();
        for(URI u : (Set<URI>)this.cookies.keySet()) {
            all.add(u);
        }

        return all;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        List uriCookies = (List)this.cookies.get(uri);
        boolean removed;
        if(uriCookies == null) {
            removed = false;
        }
        else {
            removed = uriCookies.remove(cookie);
            try { this.save(); }
            catch (VASTException e) {
                BrivalixSDK.HandleError(e);
            }

        }
        return removed;

    }

    @Override
    public boolean removeAll() {
        // True when at least one URI key existed, even if every list under it was empty.
        boolean removed = !this.cookies.isEmpty();
        this.cookies.clear();
        try { this.save(); }
        catch (VASTException e) {
            BrivalixSDK.HandleError(e);

        }
        return removed;
    }


}
