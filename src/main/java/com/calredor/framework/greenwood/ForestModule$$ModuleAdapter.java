/*
 * Describes ForestModule to Dagger without reflection: it lists the module's static-injection
 * targets and registers four provider bindings keyed by type name. Each binding asks the linker
 * for its inputs in attach, reports them in getDependencies, and calls the matching ForestModule
 * method in get. FatwoodRequestManager depends on Context, FatwoodEventManager and
 * AuthorizationHelper, while the latter two depend only on Context. The Context itself comes
 * straight from the module's stored field. Keys and method names here must stay in step with the
 * provider methods in ForestModule.
 */
package com.calredor.framework.greenwood;

import android.content.Context;

import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manager of modules and plugs them into the graph as a batch.
 */
public final class ForestModule$$ModuleAdapter extends ModuleAdapter<ForestModule> {
  /**
   * No entry-point types are declared for members injection.
   */
  private static final String[] INJECTS = new String[] {
      
  };
  /**
   * FatwoodApiRequest's static injected fields are filled when DependenciesGraph.injectStatics
   * runs; this matches the staticInjections attribute on ForestModule.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
    FatwoodApiRequest.class,
  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public ForestModule$$ModuleAdapter() {
    // The flags after the arrays say the module overrides no other bindings, is complete (each
    // dependency must be bound within it) and is a library.
    super(com.calredor.framework.greenwood.ForestModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Registers one binding per provider method; the map key is the fully qualified type name, the
   * same string the attach methods below use to find each other's outputs.
   */
  @Override public void getBindings(BindingsGroup map, ForestModule module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager", new ProvideRequestManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager", new ProvideEventManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.calredor.framework.greenwood.authorization.AuthorizationHelper", new ProvideAuthorizationHelperProvidesAdapter(module));
  }

  /**
   * A {@code Binding<Context>} which was declared on {@link ForestModule}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ForestModule module;

    public ProvideApplicationContextProvidesAdapter(ForestModule module) {
      // The false flag makes this binding non-singleton, so each get calls
      // provideApplicationContext again; that stays consistent because the method returns the same
      // stored Context.
      super("android.content.Context", false, "com.calredor.framework.greenwood.ForestModule", "provideApplicationContext");
      this.module = module;
      // Library bindings are exempt from Dagger's report of bindings nothing consumes.
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  /**
   * A {@code Binding<FatwoodRequestManager>} which was declared on {@link ForestModule}.
   */
  public static final class ProvideRequestManagerProvidesAdapter extends ProvidesBinding<FatwoodRequestManager> implements Provider<FatwoodRequestManager> {
    private final ForestModule module;
    private Binding<android.content.Context> context;
    private Binding<com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager> eventManager;
    private Binding<com.calredor.framework.greenwood.authorization.AuthorizationHelper> authHelper;

    public ProvideRequestManagerProvidesAdapter(ForestModule module) {
      // The true flag marks it singleton, matching @Singleton on provideRequestManager, so the
      // first manager built is reused.
      super("com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager", true, "com.calredor.framework.greenwood.ForestModule", "provideRequestManager");
      this.module = module;
      setLibrary(true);
    }

    /**
     * Runs during linking, before any get, and resolves the three input bindings by key so get can
     * call them; ForestModule.class is passed as the requester of each key.
     */
    @Override public void attach(Linker linker) {
      context = (Binding<android.content.Context>) linker.requestBinding("android.content.Context", ForestModule.class, getClass().getClassLoader());
      eventManager = (Binding<com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager>) linker.requestBinding("com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager", ForestModule.class, getClass().getClassLoader());
      authHelper = (Binding<com.calredor.framework.greenwood.authorization.AuthorizationHelper>) linker.requestBinding("com.calredor.framework.greenwood.authorization.AuthorizationHelper", ForestModule.class, getClass().getClassLoader());
    }

    /**
     * Reports the inputs collected in attach for graph validation, so it depends on attach having
     * set all three fields.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(eventManager);
      getBindings.add(authHelper);
    }

    /**
     * Pulls each input through its binding at call time, so the event manager and helper passed
     * here are the same singleton instances other consumers receive.
     */
    @Override public FatwoodRequestManager get() {
      return module.provideRequestManager(context.get(), eventManager.get(), authHelper.get());
    }
  }

  /**
   * A {@code Binding<FatwoodEventManager>} which was declared on {@link ForestModule}.
   */
  public static final class ProvideEventManagerProvidesAdapter extends ProvidesBinding<FatwoodEventManager> implements Provider<FatwoodEventManager> {
    private final ForestModule module;
    private Binding<android.content.Context> context;

    public ProvideEventManagerProvidesAdapter(ForestModule module) {
      // Singleton, matching @Singleton on provideEventManager.
      super("com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager", true, "com.calredor.framework.greenwood.ForestModule", "provideEventManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Only Context is needed, resolved by its type-name key.
      context = (Binding<android.content.Context>) linker.requestBinding("android.content.Context", ForestModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public FatwoodEventManager get() {
      return module.provideEventManager(context.get());
    }
  }

  /**
   * A {@code Binding<AuthorizationHelper>} which was declared on {@link ForestModule}.
   */
  public static final class ProvideAuthorizationHelperProvidesAdapter extends ProvidesBinding<AuthorizationHelper> implements Provider<AuthorizationHelper> {
    private final ForestModule module;
    private Binding<android.content.Context> context;

    public ProvideAuthorizationHelperProvidesAdapter(ForestModule module) {
      // Singleton as well; provideAuthorizationHelper also hands the helper the module's
      // authorization activity class.
      super("com.calredor.framework.greenwood.authorization.AuthorizationHelper", true, "com.calredor.framework.greenwood.ForestModule", "provideAuthorizationHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<android.content.Context>) linker.requestBinding("android.content.Context", ForestModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public AuthorizationHelper get() {
      return module.provideAuthorizationHelper(context.get());
    }
  }
}
