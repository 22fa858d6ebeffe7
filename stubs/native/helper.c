/*
 * Stand-in for the payment SDK's native helper library, which the splash activity loads before
 * the engine. The Java stand-in of that SDK needs nothing from it, so it is empty.
 */
