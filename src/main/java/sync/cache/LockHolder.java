package sync.cache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class LockHolder implements Lockable {
    public final Lock lock;

    // Default-arguments constructor: the given lock is ignored and a new ReentrantLock is used.
    public LockHolder(Lock lock, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        ReentrantLock reentrantLock = new ReentrantLock();
        this.lock = reentrantLock;
    }

    @Override
    public final void unlock() {
        this.lock.unlock();
    }

    @Override
    public void lock() {
        this.lock.lock();
    }
}
