// Stand-in for the Appsee SDK's UploadStatus: outcome of uploading one file.
package com.appsee;

enum UploadStatus {
    FAILED, INCOMPLETE, UPLOADED
}
