/*
 * Fills the static requestManager field of FatwoodApiRequest through Dagger static injection.
 * attach asks the linker for the manager's binding, and inject, which needs attach to have run
 * first, stores that binding's value in the field.
 */
package com.calredor.framework.greenwood.api.fatwood.requests;

import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class FatwoodApiRequest$$StaticInjection extends StaticInjection {
    private Binding<FatwoodRequestManager> requestManager;

    @Override public void attach(Linker linker) {
        requestManager = (Binding<FatwoodRequestManager>) linker.requestBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager", FatwoodApiRequest.class, getClass().getClassLoader());
    }

    @Override public void inject() {
        FatwoodApiRequest.requestManager = requestManager.get();
    }
}
