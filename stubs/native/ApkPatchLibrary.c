/*
 * Stand-in for the native ApkPatchLibrary, which no registry serves. StartUpActivity loads it
 * with System.loadLibrary("ApkPatchLibrary"); the build compiles this file for this machine.
 * The patch itself is done on the Java side (com.cundong.utils.PatchUtils, through jbsdiff).
 */
int JNI_OnLoad(void *vm, void *reserved) {
    return 0x00010006; /* JNI_VERSION_1_6 */
}
