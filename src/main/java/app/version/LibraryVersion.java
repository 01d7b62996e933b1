/*
 * Immutable value pairing a library name with its version string, both required non-null. equals
 * matches any LibraryInfo with the same name and version, and hashCode combines the two string
 * hashes.
 */
package app.version;

import java.util.Objects;

public final class LibraryVersion extends LibraryInfo {
    public final String libraryName;
    public final String version;

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }

    public LibraryVersion(String libraryName, String version) {
        // A null name or version throws NullPointerException with the given message before any
        // field is set.
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality is checked through the LibraryInfo getters, so another LibraryInfo type with
        // the same name and version also compares equal.
        if (o instanceof LibraryInfo) {
            LibraryInfo that = (LibraryInfo) o;
            return libraryName.equals(that.getLibraryName()) && version.equals(that.getVersion());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The name hash is mixed with 1000003 before the version hash is XORed in, so swapping
        // name and version usually changes the result.
        return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }
}
