// Stand-in for the protobuf-lite runtime's message-or-builder marker (MessageLiteOrBuilder) in the Maps SDK.
package com.google.android.m4b.maps.bw;

public interface at {
}
