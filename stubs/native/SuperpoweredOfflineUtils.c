/*
 * Stand-in for the native library SuperpoweredOfflineUtils (built on the Superpowered SDK, not served) that
 * com.zallatix.recorder.JNIImpl loads. The auto-tune itself is not rebuilt: applyFilters copies the input
 * audio file byte for byte to the output, whatever the distortion. It returns the output path on success
 * and null when the input can not be read or the output can not be written.
 */
#include <jni.h>
#include <stdio.h>

static int copyFile(const char *inputPath, const char *outputPath) {
    FILE *input = fopen(inputPath, "rb");
    if (input == NULL)
        return 0;
    FILE *output = fopen(outputPath, "wb");
    if (output == NULL) {
        fclose(input);
        return 0;
    }
    char buffer[64 * 1024];
    size_t length;
    int ok = 1;
    while ((length = fread(buffer, 1, sizeof(buffer), input)) > 0) {
        if (fwrite(buffer, 1, length, output) != length) {
            ok = 0;
            break;
        }
    }
    if (ferror(input))
        ok = 0;
    fclose(input);
    if (fclose(output) != 0)
        ok = 0;
    return ok;
}

JNIEXPORT jstring JNICALL Java_com_zallatix_recorder_JNIImpl_applyFilters(JNIEnv *env, jclass clazz,
        jint distortion, jstring input, jstring output) {
    (void) clazz;
    (void) distortion;
    const char *inputPath = (*env)->GetStringUTFChars(env, input, NULL);
    const char *outputPath = (*env)->GetStringUTFChars(env, output, NULL);
    int ok = copyFile(inputPath, outputPath);
    (*env)->ReleaseStringUTFChars(env, input, inputPath);
    (*env)->ReleaseStringUTFChars(env, output, outputPath);
    return ok ? output : NULL;
}
