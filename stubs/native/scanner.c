/*
 * Stand-in for the app's native "scanner" library, which doesn't ship. The app loads it at start
 * (AbstractApplication.onCreate) and, where it loaded (LoadLibrary.isLibAvailable("scanner")),
 * takes its own scanner path: the file walk and header reading of MusicFileInfoFactory and the
 * app's own media cache, LocalMediaStore. The Java code declares no native method of this
 * library, so it holds none; loading it is all the code asks of it.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
