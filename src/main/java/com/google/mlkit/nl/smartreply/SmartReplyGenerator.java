package com.google.mlkit.nl.smartreply;

import androidx.annotation.NonNull;
import androidx.annotation.RecentlyNonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.util.List;

/**
 * Interface for generating smart reply suggestions
 */
public interface SmartReplyGenerator extends Closeable, LifecycleObserver {

  /**
   * Suggest possible reply messages corresponding to a conversation.
   *
   * @param conversation List of {@link TextMessage} to generate replies corresponding to. Messages
   *                     should be ordered from least recent to most recent.
   * @return List of smart reply suggestions based on the input conversation
   */
  @NonNull
  Task<SmartReplySuggestionResult> suggestReplies(
      @RecentlyNonNull List<TextMessage> conversation);

  /**
   * Releases the SmartReply model resources and any other resources allocated for this generator.
   * The generator can't be used for suggestReplies after it has been closed.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  @Override
  void close();
}
