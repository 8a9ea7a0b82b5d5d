/*
 * Two actions a skip dialog's host must handle: skip or continue.
 */
package com.alvetro.niuwa.module.write.fragment;

public interface SkipCallback {
  void doSkipCourse();

  void proceedCourse();
}
