/*
 * Performs Dagger member injection for UserConfig. attach must run first: it asks the Linker for
 * the AuthorizationHelper binding and for the members binding of AbstractUniqueConfig, and
 * getDependencies reports both. injectMembers then sets mAuthHelper from its binding and lets the
 * superclass binding inject the inherited fields.
 */
package com.calredor.hackthon.auction.config;

import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.framework.greenwood.utils.config.AbstractUniqueConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class UserConfig$$InjectAdapter extends Binding<UserConfig> implements MembersInjector<UserConfig> {
  private Binding<AuthorizationHelper> mAuthHelper;
  private Binding<AbstractUniqueConfig> supertype;

  public UserConfig$$InjectAdapter() {
    // Only a members key is given, so this binding injects an existing UserConfig rather than
    // creating one.
    super(null, "members/com.calredor.hackthon.auction.config.UserConfig", false, com.calredor.hackthon.auction.config.UserConfig.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mAuthHelper = (Binding<AuthorizationHelper>) linker.requestBinding("com.calredor.framework.greenwood.authorization.AuthorizationHelper", com.calredor.hackthon.auction.config.UserConfig.class, getClass().getClassLoader());
    supertype = (Binding<AbstractUniqueConfig>) linker.requestBinding("members/com.calredor.framework.greenwood.utils.config.AbstractUniqueConfig", com.calredor.hackthon.auction.config.UserConfig.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAuthHelper);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(UserConfig object) {
    // The field is package-private, which lets this class in the same package assign it directly.
    object.mAuthHelper = mAuthHelper.get();
    supertype.injectMembers(object);
  }

}
