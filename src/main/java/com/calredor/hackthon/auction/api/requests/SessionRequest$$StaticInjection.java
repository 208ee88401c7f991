/*
 * Static injection for SessionRequest: attach asks the linker for the android.content.Context
 * binding, and inject then writes that binding's value into the static SessionRequest.context, so
 * attach must run before inject.
 */
package com.calredor.hackthon.auction.api.requests;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SessionRequest$$StaticInjection extends StaticInjection {
  private Binding<Context> context;

  @Override public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", SessionRequest.class, getClass().getClassLoader());
  }

  @Override public void inject() {
    SessionRequest.context = context.get();
  }
}
