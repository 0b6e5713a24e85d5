/*
 * Request for registerForPush that pairs a device token with a platform application ARN.
 */
package com.velrario.API;

public class PushRegistration {
    private String PlatformApplicationArn;
    private String Token;
    public PushRegistration(String token, String arn) {
        this.Token = token;
        this.PlatformApplicationArn = arn;
    }
}
