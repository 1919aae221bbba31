/*
 * Declares the native calls SchedulingService uses to create, connect and delete its native
 * object; the static block runs swig_module_init once when the class loads.
 */
package com.google.maps.gmm.render.photo.api;

public class SchedulingServiceSwigJNI {
    public static final native void SchedulingService_director_connect(SchedulingService schedulingService, long cPtr, boolean cMemoryOwn, boolean weakGlobal);

    public static final native void delete_SchedulingService(long cPtr);

    public static final native long new_SchedulingService();

    private static final native void swig_module_init();

    static {
        swig_module_init();
    }
}
