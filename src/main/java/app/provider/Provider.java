/*
 * Declares a resource holder that also supplies a MessageHandler.
 */
package app.provider;

import messaging.MessageHandler;

import resources.ResourceHolder;

public interface Provider extends ResourceHolder {
    public abstract MessageHandler getHandler();
}
