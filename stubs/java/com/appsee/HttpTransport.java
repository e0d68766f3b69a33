// Stand-in for the Appsee SDK's HttpTransport: the uploader used on Android 6 and later; it posts as SessionUploader does.
package com.appsee;

class HttpTransport extends SessionUploader {
}
