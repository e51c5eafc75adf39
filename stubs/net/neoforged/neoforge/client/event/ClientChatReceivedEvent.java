// Stand-in for NeoForge's ClientChatReceivedEvent (+ Player, System): fired by the client connection before a
// received message is shown; cancel it to hide the message.
package net.neoforged.neoforge.client.event;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private static final UUID NIL_UUID = new UUID(0L, 0L);
    private Component message;
    private final UUID sender;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender;
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public UUID getSender() { return sender; }
    public boolean isSystem() { return sender.equals(NIL_UUID); }

    /**
     * Holds only the message and sender, while NeoForge's Player event also carries the bound chat
     * type and the signed player chat message.
     */
    public static class Player extends ClientChatReceivedEvent {
        public Player(Component message, UUID sender) { super(message, sender); }
    }

    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message, NIL_UUID);
            this.overlay = overlay;
        }

        public boolean isOverlay() { return overlay; }
    }
}
