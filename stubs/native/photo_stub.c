/* Stand-in for the native photo renderer library (the SWIG module behind the *SwigJNI classes of
 * com.google.maps.gmm.render.photo.api): each new_* allocates a small handle, each delete_* frees it;
 * module init and director connection do nothing, as there is no renderer to call back from. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

struct handle { int unused; };

#define FN(type, cls, name) JNIEXPORT type JNICALL Java_com_google_maps_gmm_render_photo_api_##cls##SwigJNI_##name
#define MODULE(cls, obj, created) \
    FN(void, cls, swig_1module_1init)(JNIEnv *env, jclass c) {} \
    FN(void, cls, obj##_1director_1connect)(JNIEnv *env, jclass c, jobject self, jlong ptr, jboolean own, jboolean weak) {} \
    FN(jlong, cls, new_1##created)(JNIEnv *env, jclass c) { return (jlong) (intptr_t) malloc(sizeof(struct handle)); } \
    FN(void, cls, delete_1##obj)(JNIEnv *env, jclass c, jlong ptr) { free((void *) (intptr_t) ptr); }

MODULE(Renderer, Callback, Callback)
MODULE(ConnectivityService, ConnectivityService, Service)
MODULE(IconService, IconService, Service)
MODULE(PlatformContext, PlatformContext, PlatformContext)
MODULE(SchedulingService, SchedulingService, SchedulingService)
MODULE(TextService, TextService, Service)
FN(void, Renderer, delete_1PhotoHandle)(JNIEnv *env, jclass c, jlong ptr) { free((void *) (intptr_t) ptr); }
