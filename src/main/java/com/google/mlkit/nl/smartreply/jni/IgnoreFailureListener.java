/*
 * Failure listener that does nothing, so a failed remote config fetch in HobbesPredictor is
 * ignored.
 */
package com.google.mlkit.nl.smartreply.jni;

import com.google.android.gms.tasks.OnFailureListener;

public final class IgnoreFailureListener implements OnFailureListener {

  /** Shared instance. */
  public static final IgnoreFailureListener INSTANCE = new IgnoreFailureListener();

  private IgnoreFailureListener() {}

  /**
   * The exception is dropped without logging.
   */
  @Override
  public final void onFailure(Exception e) {}
}
