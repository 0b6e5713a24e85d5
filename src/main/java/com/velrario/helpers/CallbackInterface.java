/*
 * A generic one-method callback through which the dialogs in this package return a result.
 */
package com.velrario.helpers;

public interface CallbackInterface<O> {
    void onCallback(O data);
}
