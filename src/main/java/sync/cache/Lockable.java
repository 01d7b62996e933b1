/*
 * Declares the lock and unlock pair that LockHolder implements.
 */
package sync.cache;

public interface Lockable {

    public abstract void unlock();

    public abstract void lock();
}
