package com.valdedex.effects_sdk;

/*
    Listener notified when an image is moved
 */
interface MoveImageListener {
    /**
     * Called on each move with bx and by.
     */
    void onMove(int bx, int by);
}
