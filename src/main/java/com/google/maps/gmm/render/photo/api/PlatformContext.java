/*
 * Wraps a native PlatformContext: the public constructor creates an owned native object through
 * PlatformContextSwigJNI and connects it as a SWIG director so native code can call into Java. The
 * protected constructor wraps an existing pointer with caller-chosen ownership, and delete frees
 * the native object once.
 */
package com.google.maps.gmm.render.photo.api;

public class PlatformContext {
    private boolean swigCMemOwn;
    private long swigCPtr;

    public PlatformContext() {
        this(PlatformContextSwigJNI.new_PlatformContext(), true);
        PlatformContextSwigJNI.PlatformContext_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    protected PlatformContext(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                PlatformContextSwigJNI.delete_PlatformContext(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
