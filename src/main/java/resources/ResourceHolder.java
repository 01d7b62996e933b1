package resources;

/**
 * The holder type that app.provider.Provider extends.
 */
public interface ResourceHolder {
}
