package net.evrora.list;

import android.app.Application;

/**
 * Application subclass with no overrides, so it behaves exactly like Application.
 */
public class rfaclass extends Application {
}
