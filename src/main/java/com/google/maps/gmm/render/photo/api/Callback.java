/*
 * Wraps a native Callback: the public constructor creates and owns the native object and connects
 * it as a SWIG director so native code can call back into this Java object. delete frees it once,
 * whether called directly or from finalize.
 */
package com.google.maps.gmm.render.photo.api;

public class Callback {
    private boolean swigCMemOwn;
    private long swigCPtr;

    public Callback() {
        this(RendererSwigJNI.new_Callback(), true);
        RendererSwigJNI.Callback_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    protected Callback(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RendererSwigJNI.delete_Callback(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
