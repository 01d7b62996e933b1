/*
 * Holds a lazily created shared counter. nextSequence returns the current value, records it as
 * lastSequence and advances, wrapping to 1 on reaching 255. After the first 0 it cycles through 1
 * to 254, so 254 is followed by 1.
 */
package notify.settings;

public final class SequenceCounter {

    public int sequence;
    public int lastSequence;

    public static SequenceCounter instance = null;
    public static SequenceCounter getInstance()
    {
        if (null == instance)
        {
            instance = new SequenceCounter();
        }
        return instance;
    }

    public SequenceCounter()
    {
        sequence = 0;
        lastSequence = 0;
    }

    public int nextSequence()
    {
        int sequence = this.sequence;
        lastSequence = this.sequence;
        this.sequence++;
        if (255 <= this.sequence)
        {
            this.sequence = 1;
        }
        return sequence;
    }

}
