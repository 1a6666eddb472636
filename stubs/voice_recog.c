/*
 * Stand-in for libvoiceRecog, the native recognizer library of the voice.* sound-wave Wi-Fi SDK.
 * The screens only load it (System.loadLibrary("voiceRecog")); the stand-in's player and recognizer
 * (stubs/voice/) are plain Java, so the library holds nothing. build/prepare.sh builds it into
 * target/native/libvoiceRecog.so, which the tests find on java.library.path.
 */
