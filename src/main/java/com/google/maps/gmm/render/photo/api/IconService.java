/*
 * Wraps a native IconService: the public constructor creates an owned native object through
 * IconServiceSwigJNI and connects it as a director for calls into Java. delete frees it at most
 * once, whether called directly or from finalize.
 */
package com.google.maps.gmm.render.photo.api;

public class IconService {
    private boolean swigCMemOwn;
    private long swigCPtr;

    public IconService() {
        this(IconServiceSwigJNI.new_Service(), true);
        IconServiceSwigJNI.IconService_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    protected IconService(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                IconServiceSwigJNI.delete_IconService(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
