// Stand-in for the protobuf-lite runtime's parse exception (InvalidProtocolBufferException) in the Maps SDK.
package com.google.android.m4b.maps.bw;

public class ak extends java.io.IOException {
    public ak(String message) {
        super(message);
    }

    /** setUnfinishedMessage: nothing here reads the message back, so it only returns this. */
    public ak a(at message) {
        return this;
    }
}
