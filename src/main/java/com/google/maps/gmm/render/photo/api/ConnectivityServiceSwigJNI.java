/*
 * Declares the native calls ConnectivityService uses to create, connect and delete its native
 * object; swig_module_init runs once when the class loads.
 */
package com.google.maps.gmm.render.photo.api;

public class ConnectivityServiceSwigJNI {
    public static final native void ConnectivityService_director_connect(ConnectivityService connectivityService, long cPtr, boolean cMemoryOwn, boolean weakGlobal);

    public static final native void delete_ConnectivityService(long cPtr);

    public static final native long new_Service();

    private static final native void swig_module_init();

    static {
        swig_module_init();
    }
}
