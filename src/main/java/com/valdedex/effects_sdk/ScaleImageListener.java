package com.valdedex.effects_sdk;

/*
    Listener for the scaling of an image
 */
interface ScaleImageListener {
}
