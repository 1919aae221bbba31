/*
 * Declares the native calls IconService uses to create, connect and delete its native object;
 * class loading runs swig_module_init first.
 */
package com.google.maps.gmm.render.photo.api;

public class IconServiceSwigJNI {
    public static final native void IconService_director_connect(IconService iconService, long cPtr, boolean cMemoryOwn, boolean weakGlobal);

    public static final native void delete_IconService(long cPtr);

    public static final native long new_Service();

    private static final native void swig_module_init();

    static {
        swig_module_init();
    }
}
