package co.brivalix.sync;

/**
 * A signal that one thread waits for: await blocks until wake, then resets. A wake that comes
 * before the wait is kept, so it is not lost.
 */
public class DelayTimer
{
    private boolean signalled;

    public DelayTimer(boolean signalled)
    {
        this.signalled = signalled;
    }

    public synchronized void await() throws InterruptedException
    {
        // The loop also guards against spurious wakeups.
        while (!signalled)
        {
            wait();
        }
        // Each await consumes the signal. Several wakes before one await let only that single
        // await through.
        signalled = false;
    }

    public synchronized void wake()
    {
        signalled = true;
        notifyAll();
    }
}
