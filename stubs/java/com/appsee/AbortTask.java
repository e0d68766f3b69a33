// Stand-in for the Appsee SDK's AbortTask: aborts the uploader's request in flight.
package com.appsee;

import org.apache.http.client.methods.HttpRequestBase;

class AbortTask implements Runnable {
    final SessionUploader owner;

    AbortTask(SessionUploader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HttpRequestBase request = owner.request;
        if (request != null) request.abort();
    }
}
