// Stand-in for the Fast Android Networking library: the error handed to onError.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
