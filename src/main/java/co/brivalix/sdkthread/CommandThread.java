/*
 * Runs SDKThreadCommand objects one at a time on a dedicated thread. Any thread may call enqueue;
 * the loop in run drains the shared queue in FIFO order, then waits on the signal, which enqueue
 * and shutdown both wake. An exception thrown by a command's execute leaves loop and ends the
 * thread.
 */
package co.brivalix.sdkthread;

import co.brivalix.sync.DelayTimer;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandThread extends Thread {
    private boolean stopped = false;
    private ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    private DelayTimer signal = new DelayTimer(false);

    private void loop() {
        while(!this.stopped) {
            this.drainQueue();
            this.onIdle();
            try {
                this.signal.await();
            }
            catch(InterruptedException ie){
                // Do nothing
            }
        }
    }

    private void drainQueue() {
        int count = this.queue.size();
        while(count > 0) {
            SDKThreadCommand command = (SDKThreadCommand) this.queue.remove();
            command.execute();
            // Reading the size again picks up commands enqueued while execute ran, so they run in
            // this same pass.
            count = this.queue.size();
        }
    }

    private void onIdle(){
    }

    public void shutdown() {
        this.stopped = true;
        this.signal.wake();
    }

    public void enqueue(SDKThreadCommand command) {
        this.queue.add(command);
        this.signal.wake();
    }

    @Override
    public void run() {
        loop();
    }
}
