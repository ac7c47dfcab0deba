/*
 * EventBus event carrying the adapter position of a long-pressed chat message.
 */
package co.fenlafen.android.chat;

import lombok.Data;

@Data
public class ChatMessageContextMenuPressed {
    private final int position;
}
