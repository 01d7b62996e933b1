/*
 * Builds a user-agent string of space-separated name/version tokens. The libraries given to the
 * constructor are formatted once. getUserAgent appends the current contents of the holder's set,
 * which it reads while holding a lock on that set.
 */
package app.version;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class UserAgentPublisher implements UserAgentSource {
    public final String libraryString;
    public final ValueContainer infoHolder;

    public UserAgentPublisher(Set<LibraryInfo> libraries,
                              ValueContainer infoHolder) {
        this.libraryString = formatLibraries(libraries);
        this.infoHolder = infoHolder;
    }

    /**
     * Tokens follow the set's iteration order. Example: {a 1, b 2} gives "a/1 b/2", and an empty
     * set gives "".
     */
    public static String formatLibraries(Set<LibraryInfo> libraries) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<LibraryInfo> iterator = libraries.iterator(); iterator.hasNext(); ) {
            LibraryInfo info = iterator.next();
            sb.append(info.getLibraryName()).append('/').append(info.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        Set<LibraryInfo> registeredInfos;
        // infoHolder.value must be a Set, as the no-argument ValueContainer constructor creates.
        // Other holders throw ClassCastException here.
        synchronized ((Set<?>) infoHolder.value) {
            registeredInfos = Collections.unmodifiableSet((Set<LibraryInfo>) infoHolder.value);
        }
        // With nothing registered, only the constructor string is returned, with no trailing
        // space.
        if (registeredInfos.isEmpty()) {
            return libraryString;
        }

        Set<LibraryInfo> currentInfos;
        String currentString;
        // unmodifiableSet is only a view, so the set is formatted while still holding the lock,
        // which keeps other threads from changing it mid-iteration.
        synchronized ((Set<?>) infoHolder.value) {
            currentInfos = Collections.unmodifiableSet((Set<LibraryInfo>) infoHolder.value);
            currentString = formatLibraries(currentInfos);
        }
        // Example: "a/1" plus registered {c 3} gives "a/1 c/3".
        return libraryString + ' ' + currentString;
    }
}
