/*
 * Sends tracking pings on one lazily started background thread. track queues parsed URLs and
 * counts down a latch, and run waits on that latch, then drains the queue by opening each URL and
 * reading the body to the end. The static instance, the queue and the latch are shared between
 * caller threads and the worker. shutdown marks the worker stopped and wakes it so its loop exits,
 * and a later track call starts a fresh worker.
 */
package co.brivalix.vast;

import co.brivalix.sdk.BrivalixSDK;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class TrackingService extends Thread
{
    private static TrackingService instance;
    private boolean stopped = false;
    private ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
    private CountDownLatch wakeSignal = new CountDownLatch(1);

    public static void shutdown() {
        if (instance != null) {
            instance.stopped = true;
            instance.wakeSignal.countDown();
        }
        instance = null;
    }

    public static void track(String url) {
        // Blank URLs are dropped before any worker is started; a null url throws.
        if (url.trim().length() == 0) {
            return;
        }
        if (instance == null) {
            instance = new TrackingService();
            instance.start();
        }
        try {
            URL parsed = new URL(url);
            instance.pending.add(parsed);
            instance.wakeSignal.countDown();
        } catch (MalformedURLException e) {
            BrivalixSDK.HandleError(new VASTException("Invalid tracking url", e), false);
        }
    }

    private void fetch(URL url) {
        byte[] buffer = new byte[1024];
        try (BufferedInputStream in = new BufferedInputStream(url.openStream())) {
            // the response body is read and discarded
            while (in.read(buffer) != -1) {

            }
        } catch (IOException e) {
            BrivalixSDK.HandleError(new VASTException("Invalid tracking url", e), false);
        }
    }

    public void run() {
        while (!stopped) {
            try {
                wakeSignal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A fresh latch is installed after each wake, so the next await blocks until track
            // counts down again.
            wakeSignal = new CountDownLatch(1);
            while (!pending.isEmpty()) {
                fetch((URL)pending.remove());
            }
        }
    }

}
