// Stand-in for the Fast Android Networking library: the one priority the app uses.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
