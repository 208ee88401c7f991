/*
 * Supplies the framework's shared objects to Dagger: the Context, API URL and authorization
 * activity class given to the constructor feed three singleton providers. Declaring
 * FatwoodApiRequest as a static injection lets its static fields be filled from the same graph.
 */
package com.calredor.framework.greenwood;

import android.content.Context;

import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * library = true stops Dagger from flagging providers that no entry point uses.
 */
@dagger.Module(library = true, staticInjections = FatwoodApiRequest.class)
public class ForestModule {
    Context mAppContext;
    Class mAuthActivityClass;
    String mApiUrl;

    /**
     * Create new ForestModule for Dagger
     *
     * @param appContext instance of @see Context
     * @param authActivityClass class of authorization activity
     * @param apiUrl url of your Fatwood API
     */
    public ForestModule(Context appContext, Class authActivityClass, String apiUrl){
        mAppContext = appContext;
        mAuthActivityClass = authActivityClass;
        mApiUrl = apiUrl;
    }
    @Provides
    public Context provideApplicationContext(){
        return mAppContext;
    }

    @Provides
    @Singleton
    public FatwoodRequestManager provideRequestManager(Context context, FatwoodEventManager fatwoodEventManager, AuthorizationHelper authHelper) {
        // mApiUrl has no binding of its own, so it is passed from the module field rather than
        // injected.
        return new FatwoodRequestManager(context,fatwoodEventManager, authHelper, mApiUrl);

    }

    @Provides
    @Singleton
    public FatwoodEventManager provideEventManager(Context context) {
        return new FatwoodEventManager(context);
    }

    @Provides
    @Singleton
    public AuthorizationHelper provideAuthorizationHelper(Context context) {
        return new AuthorizationHelper(context, mAuthActivityClass);
    }

}
