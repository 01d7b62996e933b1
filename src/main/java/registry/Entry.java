package registry;

/**
 * An entry of a registry list; entries are found by their class.
 */
public interface Entry {
}
