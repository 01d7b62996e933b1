package app.version;

/**
 * A library's name and version, as published to the user agent.
 */
public abstract class LibraryInfo {

    public abstract String getLibraryName();

    public abstract String getVersion();
}
