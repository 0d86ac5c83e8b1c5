/*
 * Stand-in for the PDF SDK's native library "rdk": an empty library, so that
 * System.loadLibrary("rdk") in MainActivity finds it. The stand-in Java classes need no native code.
 */
