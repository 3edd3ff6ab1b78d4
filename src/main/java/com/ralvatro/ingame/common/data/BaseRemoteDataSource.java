/*
 * Base for remote data sources: captures AppData and both base URLs when it is built, and builds
 * the Authorization header value from the stored session token.
 */
package com.ralvatro.ingame.common.data;

import android.support.annotation.NonNull;

public abstract class BaseRemoteDataSource {

    @NonNull protected final AppData appData;

    @NonNull protected final String DATA_BASE_URL;
    @NonNull protected final String API_BASE_URL;
    @NonNull protected final String AUTHENTICATION_HEADER = "Authorization";

    public BaseRemoteDataSource(@NonNull ResourceContext resourceContext){
        appData = resourceContext.getAppData();
        DATA_BASE_URL = Routes.getS3BaseUrl();
        // This is a snapshot, so later changes to Routes.Base.Service do not reach an instance
        // that already exists.
        API_BASE_URL = Routes.getServiceBaseUrl();
    }

    protected String getAuthenticationHeaderValue(){
        // Example: token "abc" gives "Bearer abc"; with no stored token the result is "Bearer ".
        return String.format("Bearer %s",  appData.getSession().getToken());
    }
}
