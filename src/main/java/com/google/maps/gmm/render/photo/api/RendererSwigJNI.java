/*
 * Declares the native calls for creating, director-connecting and deleting Callback objects and
 * for deleting PhotoHandle objects; swig_module_init runs once at class load.
 */
package com.google.maps.gmm.render.photo.api;

public class RendererSwigJNI {
    public static final native void Callback_director_connect(Callback callback, long cPtr, boolean cMemoryOwn, boolean weakGlobal);

    public static final native void delete_Callback(long cPtr);

    public static final native void delete_PhotoHandle(long cPtr);

    public static final native long new_Callback();

    private static final native void swig_module_init();

    static {
        swig_module_init();
    }
}
