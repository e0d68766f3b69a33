/*
 * Pairs a numeric error code with a readable message.
 */
package com.estimote.mgmtsdk.common.errors;

public interface ErrorCode {
  int getCode();

  String getMessage();
}
