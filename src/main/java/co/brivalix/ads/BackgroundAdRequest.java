/*
 * Loads an ad on its own low-priority thread. It resolves the VAST response for the placement,
 * prepares a VideoAdPlayer, loads the scene file through the SDK's scene cache and waits for the
 * player. On success it sets ready and notifies the listener. On a VASTException it reports to the
 * SDK and AdComponent and returns without notifying. response, loader and scene are public so
 * AdPlayback can use them once ready.
 */
package co.brivalix.ads;

import android.content.Context;
import android.os.Process;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.scene.SceneFile;
import co.brivalix.vast.SceneExtension;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.VASTRequest;
import co.brivalix.vast.VASTResponse;

public class BackgroundAdRequest extends Thread {
    public VASTResponse response;
    public VideoAdPlayer loader;
    public SceneFile scene;
    private String vastUrl;
    private String fallbackUrl;
    private Context context;
    private PreloadListener listener;
    private Boolean ready = false;
    private String placementId;

    private static final boolean DEBUG = false;

    public BackgroundAdRequest(String vastUrl, String fallbackUrl, String placementId, Context context, PreloadListener listener)
    {
        this.context = context;
        this.vastUrl = vastUrl;
        this.fallbackUrl = fallbackUrl;
        this.listener = listener;
        this.placementId = placementId;
    }

    public void loadScene()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

        String sceneUrl;
        String sceneName;

        try {
            response = VASTRequest.resolveAds(vastUrl, placementId);

            loader = new VideoAdPlayer();
            loader.load(response, context);

            SceneExtension sceneExtension = response.getScene();

            // Without a scene extension, the fallback URL is used with the scene name
            // "SceneCache".
            if (sceneExtension != null)
                sceneUrl = sceneExtension.content;
            else
                sceneUrl = fallbackUrl;

            if (sceneExtension != null)
                sceneName = sceneExtension.name;
            else
                sceneName = "SceneCache";

            // The cache file name is the scene name plus ".isf". An extension named "Lobby" gives
            // "Lobby.isf", and no extension gives "SceneCache.isf" fetched from the fallback URL.
            scene = BrivalixSDK.SceneCache.load(sceneName + ".isf", sceneUrl);

            // Blocks until the player is prepared, so readiness is signalled only for playable
            // video.
            loader.awaitPrepared();
        } catch (VASTException ex) {
            ex.printStackTrace();
            BrivalixSDK.HandleError(ex);
            BrivalixSDK.Ads.OnAdFailedToLoad(this, ex);
            return;
        }
        ready = true;

        if (listener != null)
            listener.OnPreloadAdFinished(this);
    }

    public Boolean isReady()
    {
        return ready;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        loadScene();
    }
}
