package app.version;

import android.content.Context;

import components.Component;
import components.Dependency;
import components.ValueFactory;

public final class LibraryVersionComponents {

    public interface VersionExtractor<T> {
        String extract(T object);
    }

    /**
     * Creates a {@link Component} publishing the given {@code version} of a given {@code library}.
     */
    public static Component<?> libraryComponent(String libraryName, String version) {
        // Built at once, so a null name or version throws here rather than when the component is
        // resolved.
        LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
        // Published under the LibraryInfo interface rather than the concrete class.
        Component.Builder builder = Component.builder(LibraryInfo.class);
        builder.type = 1;
        builder.factory = new ValueFactory(libraryVersion);
        return builder.build();
    }

    /**
     * Creates a {@link Component} publishing version of the given {@code library} by extracting it
     * from a given {@link Context}.
     */
    public static Component<?> libraryComponentWithContext(
            String libraryName, VersionExtractor<Context> extractor) {
        Component.Builder builder = Component.builder(LibraryInfo.class);
        builder.type = 1;
        // Context is declared as a dependency so the registrar can fetch it from the container.
        builder.add(new Dependency(Context.class, 1, 0));
        builder.factory = new LibraryVersionRegistrar(libraryName, extractor);
        return builder.build();
    }
}
