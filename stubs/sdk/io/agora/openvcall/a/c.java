// Stand-in for the video-call configuration holder the app names io.agora.openvcall.a.c (renamed in the original build).
package io.agora.openvcall.a;

public class c {
    /** Index into R.array.encryption_mode_values. */
    public int encryptionMode;
}
