// Stand-in for the protobuf-lite runtime's extension registry (ExtensionRegistryLite) in the Maps SDK:
// only passed through, as these messages have no extensions.
package com.google.android.m4b.maps.bw;

public final class w {
}
