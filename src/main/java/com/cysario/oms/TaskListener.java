package com.cysario.oms;

interface TaskListener {
    void onShow();
    void onDismiss();
}
