/*
 * Single unit of work; CommandThread calls execute on its own thread.
 */
package co.brivalix.sdkthread;

public interface SDKThreadCommand {
    void execute();
}
