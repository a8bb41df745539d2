/*
 * Connection callback for FPlusFragment. On connect it stores the service binder in the fragment
 * and then signals readiness; on disconnect it clears the binder, so getService returns null
 * afterwards.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import uk.co.senab.blueNotify.services.WeakReferenceBinder;

final class FPlusFragment$1 implements ServiceConnection {
    
    final FPlusFragment fragment;
    
    FPlusFragment$1(FPlusFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ((FPlusFragment) fragment).serviceBinder = (WeakReferenceBinder) service;
        // Runs after serviceBinder is set, so the default reload sees a non-null binder and goes
        // on to setRefreshing.
        fragment.onFragmentReady();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        ((FPlusFragment) fragment).serviceBinder = null;
    }
}
