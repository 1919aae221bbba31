/*
 * Wraps a native TextService: the public constructor creates an owned native object through
 * TextServiceSwigJNI and connects it as a director for calls into Java. delete frees it at most
 * once, whether called directly or from finalize.
 */
package com.google.maps.gmm.render.photo.api;

public class TextService {
    private boolean swigCMemOwn;
    private long swigCPtr;

    public TextService() {
        this(TextServiceSwigJNI.new_Service(), true);
        TextServiceSwigJNI.TextService_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    protected TextService(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                TextServiceSwigJNI.delete_TextService(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
