/*
 * Holds a native PhotoHandle pointer and an ownership flag; because delete is private, the native
 * object is freed only from finalize, through RendererSwigJNI, and only when owned.
 */
package com.google.maps.gmm.render.photo.api;

public class PhotoHandle {
    private boolean swigCMemOwn;
    private long swigCPtr;

    private synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RendererSwigJNI.delete_PhotoHandle(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
