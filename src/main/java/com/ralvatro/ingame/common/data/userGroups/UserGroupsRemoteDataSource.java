/*
 * Sends each user-group operation to the backend over HTTP and turns the response into a UserGroup
 * or a subscription list. Writes post to API_BASE_URL with an Authorization header. All of them
 * except createUserGroup then discard the reply and fetch the group again through getUserGroup, so
 * callers receive the group as the backend holds it after the change. Reads go to DATA_BASE_URL
 * without that header. Each request is subscribed on a new thread, and the persistence methods do
 * nothing here.
 */
package com.ralvatro.ingame.common.data.userGroups;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.data.BaseRemoteDataSource;
import com.ralvatro.ingame.common.data.ResourceContext;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.core.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.rxandroidnetworking.RxANRequest;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Talks to the backend over HTTP. Every request runs on a new thread. A failed group request
 * reaches the caller as an error; the subscription list turns a failure into an empty list.
 */
public class UserGroupsRemoteDataSource extends BaseRemoteDataSource implements UserGroupsDataSource {
    @Nullable
    private static UserGroupsRemoteDataSource INSTANCE;

    private UserGroupsRemoteDataSource(@NonNull ResourceContext context) {
        super(context);
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Same lazy singleton as the local source: the context only matters on the first call after
     * creation or after destroyInstance.
     */
    public static UserGroupsRemoteDataSource getInstance(@NonNull ResourceContext context) {
        if(INSTANCE == null) {
            INSTANCE = new UserGroupsRemoteDataSource(context);
        }

        return INSTANCE;
    }

    @Override
    public Observable<UserGroup> acceptGroupInvitation(@NonNull String groupId) {
        // String.replace swaps every occurrence of the group id placeholder in the route template
        // for the given id.
        String path = Routes.Groups.InvitationResponse
                .replace(Routes.Params.GroupId, groupId);

        // The POST reply only serves as a signal: once it emits, flatMap issues a second request
        // for the group. An HTTP error from either request reaches the subscriber as onError.
        return RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .build()
                .getJSONObjectObservable()
                .flatMap(json -> getUserGroup(groupId))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<UserGroup> createUserGroup(@NonNull String name, @NonNull String channelId, @NonNull String rules) {
        String path = Routes.Groups.CreateNew;

        // The group is parsed straight from the POST reply instead of being fetched again.
        return RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .addBodyParameter("name", name)
                .addBodyParameter("channelId", channelId)
                .addBodyParameter("rules", rules)
                .build()
                .getParseObservable(new TypeToken<UserGroup>(){})
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public void deleteAllUserGroups() {
        // Will not be performed by remote source
    }

    @Override
    public Observable<UserGroup> getUserGroup(@NonNull String groupId) {
        String path = Routes.Groups.Group
                .replace(Routes.Params.GroupId, groupId);

        // Plain GET with no Authorization header. A failed request or an unparsable body reaches
        // the subscriber as onError, and the repository passes that on when its local copy is
        // missing.
        return RxAndroidNetworking.get(DATA_BASE_URL + path)
                .build()
                .getParseObservable(new TypeToken<UserGroup>(){})
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<List<UserGroupSubscription>> getUserSubscriptions(@NonNull String userId) {
        String path = Routes.Groups.ForUser
                .replace(Routes.Params.UserId, userId);

        // onErrorReturn turns any failure into an empty list, so this Observable never errors. The
        // repository then emits that empty list as if the user had no subscriptions.
        return RxAndroidNetworking.get(DATA_BASE_URL + path)
                .build()
                .getParseObservable(new TypeToken<List<UserGroupSubscription>>(){})
                .onErrorReturn(t -> new ArrayList<UserGroupSubscription>())
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<UserGroup> inviteUsers(@NonNull String groupId, @NonNull List<String> emails) {
        String path = Routes.Groups.Users
                .replace(Routes.Params.GroupId, groupId);

        // The emails go in one form field as a JSON array string: a list of "a" and "b" is sent as
        // ["a","b"], and an empty list sends [].
        JSONArray emailsArray = new JSONArray();
        for(String email : emails) {
            emailsArray.put(email);
        }

        return RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .addBodyParameter("emails", emailsArray.toString())
                .build()
                .getJSONObjectObservable()
                .flatMap(json -> getUserGroup(groupId))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<UserGroup> leaveUserGroup(@NonNull String groupId) {
        String path = Routes.Groups.LeaveGroup
                .replace(Routes.Params.GroupId, groupId);

        return RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .build()
                .getJSONObjectObservable()
                .flatMap(json -> getUserGroup(groupId))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<UserGroup> removeUsers(@NonNull String groupId, @NonNull List<String> userIds) {
        String path = Routes.Groups.RemoveUsers
                .replace(Routes.Params.GroupId, groupId);

        // Same encoding as inviteUsers, but in the field named users.
        JSONArray userIdsArray = new JSONArray();
        for(String id : userIds) {
            userIdsArray.put(id);
        }

        return RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue())
                .addBodyParameter("users", userIdsArray.toString())
                .build()
                .getJSONObjectObservable()
                .flatMap(json -> getUserGroup(groupId))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public void saveUserGroup(@NonNull UserGroup userGroup) {
        // Will not be saved by remote source
    }

    @Override
    public void saveUserGroupSubscriptions(@NonNull List<UserGroupSubscription> subscriptions) {
        // Will not be saved by remote source
    }

    @Override
    public Observable<UserGroup> updateUserGroup(@NonNull String groupId, @Nullable String name, @Nullable String rules) {
        String path = Routes.Groups.Update
                .replace(Routes.Params.GroupId, groupId);

        // The builder is kept in a variable so body fields can be added conditionally before
        // build().
        RxANRequest.PostRequestBuilder request = RxAndroidNetworking.post(API_BASE_URL + path)
                .addHeaders("Authorization", getAuthenticationHeaderValue());

        // A null or empty name is left out of the body, so passing only rules changes just the
        // rules. With both empty, the POST carries only the header.
        if(!StringUtil.isEmptyOrNull(name)) {
            request.addBodyParameter("name", name);
        }

        if(!StringUtil.isEmptyOrNull(rules)) {
            // Rules travel under the key prizesAndRules, not rules as in createUserGroup.
            request.addBodyParameter("prizesAndRules", rules);
        }

        return request.build()
                .getJSONObjectObservable()
                .flatMap(json -> getUserGroup(groupId))
                .subscribeOn(Schedulers.newThread());
    }
}
