package com.ralvatro.ingame.common.data.userGroups;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;

import java.util.List;

import rx.Observable;

/**
 * Contract shared by the local store, the remote API and the repository that combines them. An
 * Observable that completes without emitting means the source has no answer. The repository relies
 * on this to fall through from local to remote. The local source returns empty for every network
 * operation and for lookups that find no rows. The remote source signals a failed group request as
 * an error, and emits an empty list for failed subscriptions. The save and delete methods return
 * nothing, so a failed write is not visible to callers. In updateUserGroup, a null or empty name
 * or rules is left out of the request.
 */
public interface UserGroupsDataSource {
    /**
     * Returns an {@link Observable} that will process the acceptance
     * of an invitation to the {@link UserGroup} with id: {@code groupId}.
     *
     * @param groupId Id of the group whose invitation is accepted
     * @return an Observable to be subscribed to.
     */
    Observable<UserGroup> acceptGroupInvitation(@NonNull final String groupId);

    /**
     * Returns an {@link Observable} that will process a group
     * creation request with {@link UserGroup} data for group name,
     * channel id and rules.
     *
     * @param name Name of the new Group
     * @param channelId The group's channel ID
     * @param rules The group's rules
     * @return an Observable to be subscribed to.
     */
    Observable<UserGroup> createUserGroup(@NonNull String name,
                                          @NonNull String channelId,
                                          @NonNull String rules);


    /**
     * Deletes all {@link UserGroup}s present in the data source.
     */
    void deleteAllUserGroups();

    /**
     * Returns an {@link Observable} that will process
     * request to get group with id: {@code groupId}.
     *
     * @param groupId Id of the group to be retrieved
     * @return an Observable to be subscribed to.
     */
    Observable<UserGroup> getUserGroup(@NonNull String groupId);

    /**
     * Query all {@link UserGroupSubscription}s for user with id: {@code userId}
     *
     * @param userId Id of the user
     * @return List of group subscriptions
     */
    Observable<List<UserGroupSubscription>> getUserSubscriptions(@NonNull String userId);

    /**
     * Returns an {@link Observable} that will process an invitation
     * for {@link UserGroup} with {@code groupId}.
     *
     * @param groupId Id of the group to invite to
     * @param emails  a list of user emails to invite
     * @return an Observable to be subscribed to.
     */

    Observable<UserGroup> inviteUsers(@NonNull String groupId, @NonNull List<String> emails);

    /**
     * Returns an {@link Observable} that will process a request
     * to leave group with id, {@code groupId}.
     *
     * @param groupId Id of the group to be left
     * @return an Observable to be subscribed to.
     */
    Observable<UserGroup> leaveUserGroup(@NonNull String groupId);

    /**
     * Removes the {@code userIds} as members of {@link UserGroup}
     * with id, {@code groupId}.
     *
     * @param groupId Id of the group to remove users from
     * @param userIds a list of user Ids to remove or kick off
     * @return an Observable to be subscribed to.
     */
    Observable<UserGroup> removeUsers(@NonNull String groupId, @NonNull List<String> userIds);

    /**
     * Save user group in persistence layer.
     *
     * @param userGroup Data model of user group
     */
    void saveUserGroup(@NonNull UserGroup userGroup);

    /**
     * Save user group subscription list in persistence layer.
     *
     * @param subscriptions Data model list of user group subscriptions
     */
    void saveUserGroupSubscriptions(@NonNull List<UserGroupSubscription> subscriptions);

    /**
     * Returns an {@link Observable} that will process a group
     * update request with {@link UserGroup} data for group name
     * and rules.
     *
     * @param groupId Id of the group to be updated
     * @param name New name of the group
     * @param rules The group's prizes and rules
     * @return an Observable to be subscribed to.
     */
    Observable<UserGroup> updateUserGroup(@NonNull String groupId,
                                          @Nullable String name,
                                          @Nullable String rules);
}
