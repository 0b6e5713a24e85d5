/*
 * Reply type of registerForPush, holding the returned EndpointArn.
 */
package com.velrario.API;

public class PushRegistered {

    public String EndpointArn;

    public PushRegistered() {
    }
}
