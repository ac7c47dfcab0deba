/*
 * Firebase component factory that builds a zzlh from the container's Context; the private
 * constructor leaves zza as the only instance.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class zzlg implements ComponentFactory {
    public static final zzlg zza = new zzlg();

    private zzlg() {
    }

    public final Object create(ComponentContainer container) {
        return new zzlh(container.get(Context.class));
    }
}
