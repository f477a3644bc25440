/*
 * Callback that a BackgroundAdRequest invokes on its own thread after a successful load.
 */
package co.brivalix.ads;

public interface PreloadListener {
    void OnPreloadAdFinished(BackgroundAdRequest request);
}
