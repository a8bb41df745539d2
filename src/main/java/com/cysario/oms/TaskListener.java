/*
 * Declares callbacks for when a task starts and when it finishes.
 */
package com.cysario.oms;

interface TaskListener {
    void onTaskStarted();
    void onTaskFinished();
}
