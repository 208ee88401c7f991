/*
 * Lets the Dagger 1 graph create NoConnectionDialog instances and fill their injected field.
 * attach looks up the FatwoodRequestManager binding, and getDependencies reports it as a
 * members-injection dependency. injectMembers copies the manager into the dialog's package-visible
 * field, and get builds a new dialog with the no-argument constructor and injects it. attach must
 * run before either, or the binding field is null.
 */
package com.calredor.hackthon.auction;

import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation for members of com.calredor.hackthon.auction.NoConnectionDialog
 */
public final class NoConnectionDialog$$InjectAdapter extends Binding<NoConnectionDialog>
    implements Provider<NoConnectionDialog>, MembersInjector<NoConnectionDialog> {

  private Binding<FatwoodRequestManager> mRequestManager;

  public NoConnectionDialog$$InjectAdapter() {
    // The provide key and the members key differ only by the "members/" prefix. False means not
    // singleton, so each get() returns a new dialog.
    super("com.calredor.hackthon.auction.NoConnectionDialog", "members/com.calredor.hackthon.auction.NoConnectionDialog", false, NoConnectionDialog.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mRequestManager = (Binding<FatwoodRequestManager>)linker.requestBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager", NoConnectionDialog.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mRequestManager);
  }

  @Override
  public NoConnectionDialog get() {
    NoConnectionDialog result = new NoConnectionDialog();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NoConnectionDialog object) {
    object.mRequestManager = mRequestManager.get();
  }

}
