// Stand-in for Fabric's base type of a kit (io.fabric.sdk.android.Kit), a telemetry
// service that can't be had here: a kit does nothing.
package io.fabric.sdk.android;

/**
 * Declares no abstract methods, while Fabric's Kit requires subclasses to implement getIdentifier,
 * getVersion and doInBackground.
 */
public abstract class Kit<Result> {
}
