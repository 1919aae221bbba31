/*
 * Wraps a native SchedulingService created through SchedulingServiceSwigJNI. The public
 * constructor owns the new native object and connects it as a director for native-to-Java calls.
 * delete frees it only when owned and then zeroes the pointer, so repeated calls and finalize do
 * nothing.
 */
package com.google.maps.gmm.render.photo.api;

public class SchedulingService {
    private boolean swigCMemOwn;
    private long swigCPtr;

    public SchedulingService() {
        this(SchedulingServiceSwigJNI.new_SchedulingService(), true);
        SchedulingServiceSwigJNI.SchedulingService_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    protected SchedulingService(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                SchedulingServiceSwigJNI.delete_SchedulingService(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
