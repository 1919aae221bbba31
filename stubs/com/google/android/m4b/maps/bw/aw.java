// Stand-in for the protobuf-lite runtime's message parser (Parser) in the Maps SDK.
package com.google.android.m4b.maps.bw;

public interface aw<T> {
    T a(q input, w extensionRegistry) throws ak;
}
