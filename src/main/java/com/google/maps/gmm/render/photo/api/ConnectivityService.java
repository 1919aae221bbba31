/*
 * Wraps a native ConnectivityService, created and connected as a SWIG director by the public
 * constructor through ConnectivityServiceSwigJNI. swigCPtr holds the native address and
 * swigCMemOwn whether this object must free it.
 */
package com.google.maps.gmm.render.photo.api;

public class ConnectivityService {
    private boolean swigCMemOwn;
    private long swigCPtr;

    public ConnectivityService() {
        this(ConnectivityServiceSwigJNI.new_Service(), true);
        ConnectivityServiceSwigJNI.ConnectivityService_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    protected ConnectivityService(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public synchronized void delete() {
        // The pointer is zeroed even when not owned, so later calls, including from finalize, do
        // nothing.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                ConnectivityServiceSwigJNI.delete_ConnectivityService(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
