package com.valdedex.effects_sdk;

/*
    Listener for the rotation of an image
 */
interface RotateImageListener {
}
