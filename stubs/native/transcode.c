/*
 * Stand-in for the app's native "transcode" library, which doesn't ship: the JNI methods of
 * AbstractAudioConverter, handing the work to the machine's ffmpeg and ffprobe.
 *
 * transcode(input, quality, library, extension, destination, durationMs) is called in that
 * order by the converters. It runs ffmpeg with the options that the encoders' getCommandString()
 * document, reports progress through setProgress(int), and returns "code|message" for
 * CommandResult.init: "1|destination" on success, "-N|error" on failure. stop() ends a running
 * conversion.
 */
#include <jni.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

static volatile pid_t running = 0;
static volatile int stopped = 0;

static double probe_duration(const char *input) {
    int out[2];
    if (pipe(out) != 0) return 0;
    pid_t pid = fork();
    if (pid == 0) {
        dup2(out[1], 1);
        close(out[0]);
        execlp("ffprobe", "ffprobe", "-v", "error", "-show_entries", "format=duration",
               "-of", "default=nw=1:nk=1", input, (char *) NULL);
        _exit(127);
    }
    close(out[1]);
    char text[64] = {0};
    ssize_t n = read(out[0], text, sizeof(text) - 1);
    close(out[0]);
    waitpid(pid, NULL, 0);
    return n > 0 ? atof(text) : 0;
}

JNIEXPORT jstring JNICALL
Java_com_mp3_music_player_invenio_audioconverter_AbstractAudioConverter_transcode(
        JNIEnv *env, jobject self, jstring jinput, jint quality, jstring jlibrary,
        jstring jextension, jstring jdestination, jint durationMs) {
    const char *input = (*env)->GetStringUTFChars(env, jinput, NULL);
    const char *library = jlibrary ? (*env)->GetStringUTFChars(env, jlibrary, NULL) : NULL;
    const char *extension = (*env)->GetStringUTFChars(env, jextension, NULL);
    const char *destination = (*env)->GetStringUTFChars(env, jdestination, NULL);
    jmethodID setProgress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setProgress", "(I)V");

    double duration = durationMs > 0 ? durationMs / 1000.0 : probe_duration(input);
    char value[32];
    const char *args[32];
    int n = 0;
    args[n++] = "ffmpeg";
    args[n++] = "-nostdin";
    args[n++] = "-loglevel";
    args[n++] = "error";
    args[n++] = "-i";
    args[n++] = input;
    args[n++] = "-map";
    args[n++] = "0:a";
    args[n++] = "-map_metadata";
    args[n++] = "0:g";
    if (library && *library) {
        args[n++] = "-codec:a";
        args[n++] = library;
    }
    if (library && strcmp(library, "libmp3lame") == 0) {
        args[n++] = "-q:a";
        snprintf(value, sizeof(value), "%d", quality);
    } else if (library && strcmp(library, "flac") == 0) {
        args[n++] = "-compression_level";
        snprintf(value, sizeof(value), "%d", quality);
    } else if (strcmp(extension, "wav") == 0) {
        value[0] = 0;
    } else {
        args[n++] = "-b:a";
        snprintf(value, sizeof(value), "%dk", quality);
    }
    if (value[0]) args[n++] = value;
    args[n++] = "-progress";
    args[n++] = "pipe:1";
    args[n++] = "-y";
    args[n++] = destination;
    args[n] = NULL;

    int out[2], err[2];
    pipe(out);
    pipe(err);
    stopped = 0;
    pid_t pid = fork();
    if (pid == 0) {
        dup2(out[1], 1);
        dup2(err[1], 2);
        close(out[0]);
        close(err[0]);
        execvp("ffmpeg", (char *const *) args);
        _exit(127);
    }
    close(out[1]);
    close(err[1]);
    running = pid;

    FILE *progress = fdopen(out[0], "r");
    char line[256];
    while (fgets(line, sizeof(line), progress)) {
        if (strncmp(line, "out_time_us=", 12) == 0 && duration > 0 && setProgress) {
            int percent = (int) (atoll(line + 12) / 10000.0 / duration);
            if (percent > 100) percent = 100;
            if (percent >= 0) (*env)->CallVoidMethod(env, self, setProgress, percent);
        }
    }
    fclose(progress);
    char error[512] = {0};
    ssize_t got = read(err[0], error, sizeof(error) - 1);
    close(err[0]);
    int status = 0;
    waitpid(pid, &status, 0);
    running = 0;

    char result[1024];
    if (!stopped && WIFEXITED(status) && WEXITSTATUS(status) == 0) {
        snprintf(result, sizeof(result), "1|%s", destination);
    } else {
        int code = stopped ? 2 : (WIFEXITED(status) ? WEXITSTATUS(status) : 3);
        if (got > 0) while (got > 0 && (error[got - 1] == '\n')) error[--got] = 0;
        snprintf(result, sizeof(result), "-%d|%s", code, stopped ? "cancelled" : (got > 0 ? error : "ffmpeg failed"));
        if (stopped) unlink(destination);
    }
    (*env)->ReleaseStringUTFChars(env, jinput, input);
    if (library) (*env)->ReleaseStringUTFChars(env, jlibrary, library);
    (*env)->ReleaseStringUTFChars(env, jextension, extension);
    (*env)->ReleaseStringUTFChars(env, jdestination, destination);
    return (*env)->NewStringUTF(env, result);
}

JNIEXPORT void JNICALL
Java_com_mp3_music_player_invenio_audioconverter_AbstractAudioConverter_stop(JNIEnv *env, jobject self) {
    pid_t pid = running;
    if (pid > 0) {
        stopped = 1;
        kill(pid, SIGTERM);
    }
}

/* The converter's debug log hook: ffmpeg's errors already come back in the result. */
JNIEXPORT void JNICALL
Java_com_mp3_music_player_invenio_audioconverter_converterfactory_AudioConverterNativeOld_STDERRToLogcat(JNIEnv *env, jobject self) {
}
