/*
 * Declares the native calls PlatformContext uses to create, connect and delete its native object;
 * the static block runs swig_module_init once when the class loads.
 */
package com.google.maps.gmm.render.photo.api;

public class PlatformContextSwigJNI {
    public static final native void PlatformContext_director_connect(PlatformContext platformContext, long cPtr, boolean cMemoryOwn, boolean weakGlobal);

    public static final native void delete_PlatformContext(long cPtr);

    public static final native long new_PlatformContext();

    private static final native void swig_module_init();

    static {
        swig_module_init();
    }
}
