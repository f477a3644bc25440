/*
 * Exercises each small SDK helper the way its callers do: the store-page installer, the web
 * overlay, the persistent cookie store, the log database and the icosphere mesh. The tests are
 * independent of each other. Only the sphere test installs GlUploads, which captures GL buffer
 * uploads into static arrays. The sphere test then checks those arrays for vertex count, unit
 * length, index range and triangle winding, using outward for the winding.
 */
package co.brivalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import co.brivalix.TestHost;
import co.brivalix.database.BrivalixDatabaseHelper;
import co.brivalix.database.ErrorLogTable;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.render.IcoSphere;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.vast.PersistentCookieStore;
import co.brivalix.vast.VASTException;

import com.ixreria.tehran43.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SDK's smaller jobs as their callers use them: store page, web overlay, cookies, log database, sphere mesh. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest
{
    /**
     * Both the started intent and the notification's content intent must carry this same URI for
     * the package used below.
     */
    private static final String MARKET_PAGE = "market://details?id=com.example.game";

    @Test
    public void appInstallerOpensStorePageOnlyAfterInitAndNotifiesWithIt() throws Exception
    {
        Activity activity = TestHost.unityActivity();
        AppInstaller installer = new AppInstaller();
        // Before init, the call must start no activity.
        installer.openMarketPageIfReady("com.example.game");
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("OnSuccess", TestHost.init(TestHost.APP_ID));
        installer.openMarketPageIfReady("com.example.game");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(MARKET_PAGE, started.getDataString());

        installer.showInstallNotification("com.example.game");
        // Notification id 0 is the one expected from showInstallNotification.
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(R.drawable.generic, n.getSmallIcon().getResId());
        assertEquals(MARKET_PAGE, shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void overlayLoadsPageTakesTapsAndHandsOutEachDrawnFrameOnce()
    {
        Activity activity = TestHost.unityActivity();
        OverlayWebView.attachOverlay();
        OverlayWebView overlay = OverlayWebView.getInstance();
        // attachOverlay places the singleton overlay inside the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), overlay.getParent());

        overlay.loadPage("http://pages.vrads.example/endcard.html");
        assertEquals("http://pages.vrads.example/endcard.html", shadowOf(overlay).getLastLoadedUrl());

        final List<String> touches = new ArrayList<>();
        // Records the masked action and the integer coordinates. simulateTap must give ACTION_DOWN
        // (0) and then ACTION_UP (1) at the same point.
        overlay.setOnTouchListener((v, e) -> touches.add(e.getActionMasked() + "@" + (int) e.getX() + "," + (int) e.getY()));
        overlay.simulateTap(300, 200);
        assertEquals(Arrays.asList("0@300,200", "1@300,200"), touches);

        // The ready flag goes 0 → 1 after a draw and back to 0 after readFrame, so each drawn
        // frame is read once. The expected frame length is 1024 × 1024 × 4 = 4,194,304 bytes.
        assertEquals(0, overlay.isFrameReady());
        overlay.draw(new Canvas(Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888)));
        assertEquals(1, overlay.isFrameReady());
        assertEquals(1024 * 1024 * 4, overlay.readFrame().length);
        assertEquals(0, overlay.isFrameReady());
    }

    @Test
    public void cookieStoreKeepsResponseCookiesInTheAppsOwnFiles() throws Exception
    {
        Activity activity = TestHost.unityActivity();
        URI uri = URI.create("http://ads.vrads.example/vast");
        // The Set-Cookie header passes through CookieManager into the store, which writes it under
        // the app's files directory.
        new CookieManager(new PersistentCookieStore(), CookiePolicy.ACCEPT_ALL)
                .put(uri, Collections.singletonMap("Set-Cookie", Collections.singletonList("uid=abc123; Path=/")));
        assertTrue(new File(activity.getFilesDir(), "data/brivalix/c.store").length() > 4);

        // A fresh store instance must read the cookie back from the file and send it as
        // "uid=abc123".
        CookieManager next = new CookieManager(new PersistentCookieStore(), CookiePolicy.ACCEPT_ALL);
        assertEquals(Collections.singletonList("uid=abc123"), next.get(uri, Collections.emptyMap()).get("Cookie"));

        HttpCookie cookie = next.getCookieStore().get(uri).get(0);
        // A removal through one instance must also be seen by a newly built store.
        assertTrue(next.getCookieStore().remove(uri, cookie));
        assertTrue(new PersistentCookieStore().get(uri).isEmpty());
    }

    @Test
    public void databaseHelperCreatesLogTablesLogsExceptionsAndRecreatesTablesOnVersionChange()
    {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new BrivalixDatabaseHelper(context).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("eventID", "e1");
        // These hand-inserted rows take the first row ids, so the query's "_id > 1" leaves exactly
        // the two rows written by logException.
        db.insertOrThrow("EventLog", null, row);
        db.insertOrThrow("ErrorLog", null, row);
        ErrorLogTable.logException(db, new SDKException("disk full", new IOException("no space")));
        ErrorLogTable.logException(db, new VASTException("No creative found", null, 101));
        Cursor logged = db.query("ErrorLog", new String[] {"eventID", "errorType", "eventData", "timestamp"}, "_id > 1", null, null, null, "_id");
        assertEquals(2, logged.getCount());
        logged.moveToFirst();
        String firstId = logged.getString(0);
        assertEquals("co.brivalix.errorhandling.SDKException", logged.getString(1));
        // The event data is the exception message, ": ", and then the cause's own string form.
        assertEquals("disk full: java.io.IOException: no space", logged.getString(2));
        // The timestamp must be ISO-style local time with milliseconds and no zone suffix.
        assertTrue(logged.getString(3).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        logged.moveToNext();
        assertEquals("co.brivalix.vast.VASTException", logged.getString(1));
        assertEquals("No creative found", logged.getString(2));
        // Each logged exception gets its own eventID.
        assertNotEquals(firstId, logged.getString(0));
        logged.close();
        // Storing a version one above the helper's means the reopen finds a mismatch. The asserts
        // then require the version to be reset and both tables to be recreated empty.
        db.setVersion(BrivalixDatabaseHelper.DATABASE_VERSION + 1);
        db.close();

        db = new BrivalixDatabaseHelper(context).getWritableDatabase();
        assertEquals(BrivalixDatabaseHelper.DATABASE_VERSION, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "EventLog"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ErrorLog"));
    }

    /** (b - a) x (c - a) . a for the triangle at t: positive when it winds counterclockwise seen from outside. */
    private static float outward(int[] idx, int t)
    {
        // Vertex k sits at floats 3k to 3k+2, hence the index × 3. Example: a = (1,0,0), b =
        // (0,1,0), c = (0,0,1) gives u = (-1,1,0) and w = (-1,0,1). Their cross product is
        // (1,1,1), and its dot product with a is 1 > 0.
        float[] v = GlUploads.vertices;
        int a = idx[t] * 3, b = idx[t + 1] * 3, c = idx[t + 2] * 3;
        float ux = v[b] - v[a], uy = v[b + 1] - v[a + 1], uz = v[b + 2] - v[a + 2];
        float wx = v[c] - v[a], wy = v[c + 1] - v[a + 1], wz = v[c + 2] - v[a + 2];
        return (uy * wz - uz * wy) * v[a] + (uz * wx - ux * wz) * v[a + 1] + (ux * wy - uy * wx) * v[a + 2];
    }

    /** Keeps what a mesh uploads to GL: vertex floats and indices. */
    @Implements(GLES20.class)
    public static class GlUploads
    {
        /**
         * Hold only the latest upload; each glBufferData call replaces them.
         */
        static float[] vertices;
        static int[] indices;

        @Implementation
        protected static void glBufferData(int target, int size, Buffer data, int usage)
        {
            // A FloatBuffer is taken as vertex data and anything else as an IntBuffer of indices.
            // size is in bytes, and both element types are 4 bytes wide. duplicate() copies out
            // without moving the original buffer's position.
            if (data instanceof FloatBuffer)
            {
                vertices = new float[size / 4];
                ((FloatBuffer) data).duplicate().get(vertices);
            }
            else
            {
                indices = new int[size / 4];
                ((IntBuffer) data).duplicate().get(indices);
            }
        }
    }

    @Test
    @Config(shadows = GlUploads.class)
    public void icoSphereBuildsEachDetailLevelOnceAsAClosedUnitMesh()
    {
        // Each subdivision level quadruples the faces. vertexCount = 10·4^d + 2 gives 12, 42, 162,
        // …; the triangle count 20·4^d gives 20, 80, 320, ….
        for (int d = 0; d <= 6; d++)
        {
            Mesh mesh = new IcoSphere().getSphere(d);
            int vertexCount = 10 * (1 << 2 * d) + 2;
            // These lengths only match if this getSphere(d) uploaded its own mesh, since the
            // previous level left its arrays behind.
            assertEquals(vertexCount * 3, GlUploads.vertices.length);
            assertEquals(20 * (1 << 2 * d) * 3, GlUploads.indices.length);
            for (int i = 0; i < vertexCount; i++)
            {
                float x = GlUploads.vertices[i * 3], y = GlUploads.vertices[i * 3 + 1], z = GlUploads.vertices[i * 3 + 2];
                // Every vertex must lie on the unit sphere within 1e-4.
                assertEquals(1f, x * x + y * y + z * z, 1e-4f);
            }
            for (int index : GlUploads.indices)
            {
                assertTrue(index >= 0 && index < vertexCount);
            }
            for (int t = 0; t < GlUploads.indices.length; t += 3)
            {
                assertTrue("triangle " + t / 3 + " faces inward", outward(GlUploads.indices, t) > 0);
            }
            // A new IcoSphere returns the same Mesh, so built levels are cached across instances.
            assertSame(mesh, new IcoSphere().getSphere(d));
        }
    }
}
