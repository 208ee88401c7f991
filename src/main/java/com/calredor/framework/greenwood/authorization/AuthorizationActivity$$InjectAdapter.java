/*
 * Dagger members-injection adapter that fills the request manager and authorization helper fields
 * of AuthorizationActivity. attach looks up both bindings from the linker, and getDependencies
 * reports them as members-injection dependencies. injectMembers, which needs attach to have run,
 * copies each binding's current value into the activity.
 */
package com.calredor.framework.greenwood.authorization;

import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AuthorizationActivity$$InjectAdapter extends Binding<AuthorizationActivity> implements MembersInjector<AuthorizationActivity> {
    private Binding<FatwoodRequestManager> mRequestManager;
    private Binding<AuthorizationHelper> mAuthHelper;

    public AuthorizationActivity$$InjectAdapter() {
        // Registered as a members-only binding with no provide key and no singleton, so it injects
        // an existing activity instead of creating one.
        super(null, "members/com.calredor.framework.greenwood.authorization.AuthorizationActivity", false, AuthorizationActivity.class);
    }

    @Override public void attach(Linker linker) {
        mRequestManager = (Binding<FatwoodRequestManager>) linker.requestBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager", AuthorizationActivity.class, getClass().getClassLoader());
        mAuthHelper = (Binding<AuthorizationHelper>) linker.requestBinding("com.calredor.framework.greenwood.authorization.AuthorizationHelper", AuthorizationActivity.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mRequestManager);
        injectMembersBindings.add(mAuthHelper);
    }

    @Override public void injectMembers(AuthorizationActivity object) {
        object.mRequestManager = mRequestManager.get();
        object.mAuthHelper = mAuthHelper.get();
    }
}
