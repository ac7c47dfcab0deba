/*
 * Wraps the chat message layout so callers reach its eight required child views through typed
 * final fields instead of looking each one up by ID. Both inflate overloads inflate the layout
 * without attaching it, optionally add it to a parent, and then pass the result to bind. bind can
 * also be called directly on a view that is already inflated. It looks up the children by ID in a
 * fixed order and passes them, with the root cast to RelativeLayout, to the private constructor.
 * It stops at the first ID it cannot find and throws, so it returns no binding with only some
 * views found.
 */
package co.fenlafen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.RichTextView;

public final class ChatMessageBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot under its concrete RelativeLayout type rather than
   * as a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout attachmentsContainer;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final Button chatMessageActionBtn;

  @NonNull
  public final ImageView imageStatus;

  @NonNull
  public final LinearLayout lytContainer;

  @NonNull
  public final CardView lytThread;

  @NonNull
  public final TextView msgFooter;

  /**
   * The lookup in bind assigns the found view to a RichTextView variable, so a view of another
   * class under text_content throws ClassCastException there rather than failing later.
   */
  @NonNull
  public final RichTextView textContent;

  private ChatMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout attachmentsContainer, @NonNull ImageView avatar,
      @NonNull Button chatMessageActionBtn, @NonNull ImageView imageStatus,
      @NonNull LinearLayout lytContainer, @NonNull CardView lytThread,
      @NonNull TextView msgFooter, @NonNull RichTextView textContent) {
    this.rootView = rootView;
    this.attachmentsContainer = attachmentsContainer;
    this.avatar = avatar;
    this.chatMessageActionBtn = chatMessageActionBtn;
    this.imageStatus = imageStatus;
    this.lytContainer = lytContainer;
    this.lytThread = lytThread;
    this.msgFooter = msgFooter;
    this.textContent = textContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the returned root has no parent and gets
    // no layout parameters from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated layout's own root as the return value; with true, inflate
    // would return the parent, and bind would search the wrong view. The parent still supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.chat_message, parent, false);
    // parent is nullable, but true with a null parent throws a NullPointerException on this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMessageBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the view
    // that was not found.
    int id;
    missingId: {
      id = R.id.attachments_container;
      LinearLayout attachmentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsContainer == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.chat_message_action_btn;
      Button chatMessageActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (chatMessageActionBtn == null) {
        break missingId;
      }

      id = R.id.image_status;
      ImageView imageStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageStatus == null) {
        break missingId;
      }

      id = R.id.lyt_container;
      LinearLayout lytContainer = ViewBindings.findChildViewById(rootView, id);
      if (lytContainer == null) {
        break missingId;
      }

      id = R.id.lyt_thread;
      CardView lytThread = ViewBindings.findChildViewById(rootView, id);
      if (lytThread == null) {
        break missingId;
      }

      id = R.id.msg_footer;
      TextView msgFooter = ViewBindings.findChildViewById(rootView, id);
      if (msgFooter == null) {
        break missingId;
      }

      id = R.id.text_content;
      RichTextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; binding any other root type throws
      // ClassCastException here, even after every child was found.
      return new ChatMessageBinding((RelativeLayout) rootView, attachmentsContainer, avatar,
          chatMessageActionBtn, imageStatus, lytContainer, lytThread, msgFooter, textContent);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the missing view rather than printing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
