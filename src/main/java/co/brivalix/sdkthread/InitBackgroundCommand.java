/*
 * Wraps a BrivalixSDK.Init_Background call with its app id and callbacks, so the call happens
 * whenever the command is executed, such as from the command thread's queue.
 */
package co.brivalix.sdkthread;

import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.BrivalixSDK;

public class InitBackgroundCommand implements SDKThreadCommand  {
    private String appId;
    private ISDKInitCallbacks callbacks;

    public InitBackgroundCommand(String appId, ISDKInitCallbacks callbacks) {
       this.appId = appId;
       this.callbacks = callbacks;
    }

    @Override
    public void execute() {
        BrivalixSDK.Init_Background(this.appId, this.callbacks);
    }
}
