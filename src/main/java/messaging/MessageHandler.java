package messaging;

/**
 * The handler type that app.provider.Provider supplies.
 */
public interface MessageHandler {
}
