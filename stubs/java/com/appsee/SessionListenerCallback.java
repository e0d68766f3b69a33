// Stand-in for the Appsee SDK's SessionListenerCallback: a callback the engine runs under its lock.
package com.appsee;

interface SessionListenerCallback {
    void call() throws Exception;
}
