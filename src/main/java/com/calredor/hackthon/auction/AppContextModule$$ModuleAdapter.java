/*
 * Registers the four @Provides methods of AppContextModule with Dagger 1's runtime graph so it can
 * build a Context, FatwoodRequestManager, FatwoodEventManager and AuthorizationHelper. getBindings
 * gives the BindingsGroup one ProvidesBinding per key. Each binding names its dependencies by key
 * string in attach, reports them in getDependencies, and calls the module method in get.
 * FatwoodRequestManager depends on the other three keys, while the event manager and authorization
 * helper depend only on Context. The Linker must call attach before get, because the dependency
 * fields stay null until then.
 */
package com.calredor.hackthon.auction;

import android.content.Context;

import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.hackthon.auction.api.requests.SessionRequest;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class AppContextModule$$ModuleAdapter extends ModuleAdapter<AppContextModule> {
  /**
   * Members-injection keys ("members/" plus the class name) of the types this module may inject;
   * they match the injects list on AppContextModule.
   */
  private static final String[] INJECTS = { "members/com.calredor.framework.greenwood.ForestModule", "members/com.calredor.hackthon.auction.config.UserConfig", "members/com.calredor.hackthon.auction.App", "members/com.calredor.hackthon.auction.auth.AuctionAuthorizationActivity", "members/com.calredor.hackthon.auction.NoConnectionDialog",
  };
  /**
   * Classes whose static fields the graph may inject on behalf of this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { App.class, SessionRequest.class, FatwoodApiRequest.class,
  };
  /**
   * No other modules are pulled in through this one.
   */
  private static final Class<?>[] INCLUDES = {
  };

  public AppContextModule$$ModuleAdapter() {
    // The flags after INCLUDES are overrides=true, complete=true and library=false. These let
    // these bindings replace same-keyed bindings from other modules, and ask the graph to check
    // that every dependency resolves.
    super(AppContextModule.class, INJECTS, STATIC_INJECTIONS, true, INCLUDES, true, false);
  }

  /**
   * Binds each key, a fully qualified type name, to an adapter holding this module instance, so
   * every get() calls back into the same AppContextModule.
   */
  @Override public void getBindings(BindingsGroup map, AppContextModule module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager", new ProvideRequestManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager", new ProvideEventManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.calredor.framework.greenwood.authorization.AuthorizationHelper", new ProvideAuthorizationHelperProvidesAdapter(module));
  }

  /**
   * A {@code Binding<Context>}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements javax.inject.Provider<Context> {
    private final AppContextModule module;

    public ProvideApplicationContextProvidesAdapter(AppContextModule module) {
      // The false flag makes this a non-singleton binding, matching provideApplicationContext
      // without @Singleton; get() still returns the same stored context each time.
      super("android.content.Context", false, "com.calredor.hackthon.auction.AppContextModule", "provideApplicationContext");
      this.module = module;
      setLibrary(false);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  /**
   * A {@code Binding<FatwoodRequestManager>}.
   */
  public static final class ProvideRequestManagerProvidesAdapter extends ProvidesBinding<FatwoodRequestManager>
      implements javax.inject.Provider<FatwoodRequestManager> {
    private final AppContextModule module;
    /**
     * Dependency bindings filled in by attach; they are null until the Linker has called it.
     */
    private Binding<Context> context;
    private Binding<FatwoodEventManager> eventManager;
    private Binding<AuthorizationHelper> authHelper;

    public ProvideRequestManagerProvidesAdapter(AppContextModule module) {
      // The true flag makes this a singleton binding, so the graph keeps the first
      // FatwoodRequestManager it builds.
      super("com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager", true, "com.calredor.hackthon.auction.AppContextModule", "provideRequestManager");
      this.module = module;
      setLibrary(false);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Each request gives the key, the requesting module (used in error messages), and the class
      // loader used to find that key's binding.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AppContextModule.class, getClass().getClassLoader());
      eventManager = (Binding<FatwoodEventManager>) linker.requestBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager", AppContextModule.class, getClass().getClassLoader());
      authHelper = (Binding<AuthorizationHelper>) linker.requestBinding("com.calredor.framework.greenwood.authorization.AuthorizationHelper", AppContextModule.class, getClass().getClassLoader());
    }

    /**
     * Reporting the three bindings lets the graph validate and link them before this one. Nothing
     * goes into injectMembersBindings, since all inputs arrive as method arguments.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(eventManager);
      getBindings.add(authHelper);
    }

    @Override public FatwoodRequestManager get() {
      // The argument order must match provideRequestManager(Context, FatwoodEventManager,
      // AuthorizationHelper). Each dependency's get() may build that singleton on first use.
      return module.provideRequestManager(context.get(), eventManager.get(), authHelper.get());
    }
  }

  /**
   * A {@code Binding<FatwoodEventManager>}.
   */
  public static final class ProvideEventManagerProvidesAdapter extends ProvidesBinding<FatwoodEventManager>
      implements javax.inject.Provider<FatwoodEventManager> {
    private final AppContextModule module;
    private Binding<Context> context;

    public ProvideEventManagerProvidesAdapter(AppContextModule module) {
      // Singleton, so the single FatwoodEventManager is also the one passed into the request
      // manager.
      super("com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager", true, "com.calredor.hackthon.auction.AppContextModule", "provideEventManager");
      this.module = module;
      setLibrary(false);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AppContextModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public FatwoodEventManager get() {
      // Resolves the context binding and hands it to the module method.
      return module.provideEventManager(context.get());
    }
  }

  /**
   * A {@code Binding<AuthorizationHelper>}.
   */
  public static final class ProvideAuthorizationHelperProvidesAdapter extends ProvidesBinding<AuthorizationHelper>
      implements javax.inject.Provider<AuthorizationHelper> {
    private final AppContextModule module;
    private Binding<Context> context;

    public ProvideAuthorizationHelperProvidesAdapter(AppContextModule module) {
      // Singleton like the event manager; its only dependency is Context.
      super("com.calredor.framework.greenwood.authorization.AuthorizationHelper", true, "com.calredor.hackthon.auction.AppContextModule", "provideAuthorizationHelper");
      this.module = module;
      setLibrary(false);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AppContextModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public AuthorizationHelper get() {
      // Builds the helper through the module, which adds the stored authorization activity class.
      return module.provideAuthorizationHelper(context.get());
    }
  }
}
