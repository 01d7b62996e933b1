/*
 * Component factory that builds a LibraryVersion when the container asks for it. create fetches
 * the Context from the container and passes it to the stored extractor to get the version string.
 */
package app.version;

import android.content.Context;

import components.ComponentContainer;
import components.ComponentFactory;
import components.RestrictedComponentContainer;

public final class LibraryVersionRegistrar implements ComponentFactory {
    public final String libraryName;
    public final LibraryVersionComponents.VersionExtractor<Context> versionExtractor;

    public LibraryVersionRegistrar(String libraryName,
                                   LibraryVersionComponents.VersionExtractor<Context> extractor) {
        this.libraryName = libraryName;
        this.versionExtractor = extractor;
    }

    @Override
    public Object create(ComponentContainer components) {
        String libraryName = this.libraryName;
        // The container must be a RestrictedComponentContainer. A null version from the extractor
        // makes the LibraryVersion constructor throw.
        String version = versionExtractor.extract(
                (Context) ((RestrictedComponentContainer) components).get(Context.class));
        return new LibraryVersion(libraryName, version);
    }
}
