/*
 * A Dagger 1 module that turns the context, authorization activity class and API URL given to its
 * constructor into shared networking and authorization objects. The context is served as is. The
 * event manager, authorization helper and request manager are singletons, and the request manager
 * is built from the other three plus the stored URL. With overrides set, its bindings take
 * precedence over same-keyed ones, and the listed classes are registered for static injection.
 */
package com.calredor.hackthon.auction;

import android.content.Context;

import com.calredor.framework.greenwood.ForestModule;
import com.calredor.framework.greenwood.api.fatwood.FatwoodEventManager;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.hackthon.auction.api.requests.SessionRequest;
import com.calredor.hackthon.auction.auth.AuctionAuthorizationActivity;
import com.calredor.hackthon.auction.config.UserConfig;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(
        injects = {
                ForestModule.class,
                UserConfig.class,
                App.class,
                AuctionAuthorizationActivity.class,
                NoConnectionDialog.class
        },
        overrides = true,
        staticInjections = {
                App.class,
                SessionRequest.class,
                FatwoodApiRequest.class
        }
)
public class AppContextModule {

    Context mAppContext;
    String mApiUrl;
    Class mAuthActivityClass;

    public AppContextModule(Context appContext, Class authActivityClass, String apiUrl) {
        mAppContext = appContext;
        mAuthActivityClass = authActivityClass;
        mApiUrl = apiUrl;
    }

    @Provides
    public Context provideApplicationContext() {
        return mAppContext;
    }

    @Provides
    @Singleton
    public FatwoodRequestManager provideRequestManager(Context context, FatwoodEventManager eventManager, AuthorizationHelper authHelper) {
        // mApiUrl comes from the constructor, so the request manager this module builds targets
        // that one base URL.
        return new FatwoodRequestManager(context, eventManager, authHelper, mApiUrl);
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
