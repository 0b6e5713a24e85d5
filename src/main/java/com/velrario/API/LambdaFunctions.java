package com.velrario.API;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

/**
 * The Lambda functions interface for the lambda functions we will use.
 */
public interface LambdaFunctions {
    /**
     * Each method name is the name of the remote function it invokes.
     */
    @LambdaFunction
    Void updateMyActivities(UserActivities model);

    @LambdaFunction
    FriendListResponse getFriendsActivities(FriendListRequest request);

    @LambdaFunction
    Match suggestActivity(SuggestedActivity request);

    @LambdaFunction
    PushRegistered registerForPush(PushRegistration request);
}
