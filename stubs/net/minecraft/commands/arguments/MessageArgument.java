// Stand-in for Minecraft's MessageArgument (plain version for running the mod without the game):
// the rest of the line as chat text; @p/@a/@s/@r/@e selectors in it are replaced by the names they
// find when the source may use selectors (permission level 2).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;

public class MessageArgument implements ArgumentType<MessageArgument.Message> {
    public static MessageArgument message() {
        return new MessageArgument();
    }

    public static Component getMessage(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Message message = context.getArgument(name, Message.class);
        return message.toComponent(context.getSource(), context.getSource().hasPermission(2));
    }

    @Override
    public Message parse(StringReader reader) throws CommandSyntaxException {
        return Message.parseText(reader, true);
    }

    public static class Message {
        private final String text;
        private final Part[] parts;

        public Message(String text, Part[] parts) {
            this.text = text;
            this.parts = parts;
        }

        public String getText() {
            return text;
        }

        public Part[] getParts() {
            return parts;
        }

        Component toComponent(CommandSourceStack source, boolean allowSelectors) throws CommandSyntaxException {
            if (parts.length == 0 || !allowSelectors) {
                return Component.literal(text);
            }
            MutableComponent result = Component.literal(text.substring(0, parts[0].start));
            int at = parts[0].start;
            for (Part part : parts) {
                if (part.start > at) {
                    result.append(text.substring(at, part.start));
                }
                List<? extends Entity> found = part.selector.findEntities(source);
                for (int i = 0; i < found.size(); i++) {
                    if (i > 0) {
                        result.append(", ");
                    }
                    result.append(found.get(i).getDisplayName());
                }
                at = part.end;
            }
            if (at < text.length()) {
                result.append(text.substring(at));
            }
            return result;
        }

        public static Message parseText(StringReader reader, boolean allowSelectors) throws CommandSyntaxException {
            String text = reader.getString().substring(reader.getCursor());
            int offset = reader.getCursor();
            List<Part> parts = new ArrayList<>();
            if (allowSelectors) {
                while (reader.canRead()) {
                    if (reader.peek() == '@' && reader.canRead(2) && "parse".indexOf(reader.peek(1)) >= 0) {
                        int start = reader.getCursor();
                        try {
                            EntitySelector selector = EntitySelector.parse(reader, false, false);
                            parts.add(new Part(start - offset, reader.getCursor() - offset, selector));
                            continue;
                        } catch (CommandSyntaxException e) {
                            // Every selector error is caught here and the text after the '@' stays
                            // plain chat. The game catches only a missing or unknown selector type
                            // and lets other selector errors, such as a bad option, fail the
                            // command.
                            reader.setCursor(start);
                        }
                    }
                    reader.skip();
                }
            }
            reader.setCursor(reader.getTotalLength());
            return new Message(text, parts.toArray(new Part[0]));
        }
    }

    public static class Part {
        private final int start;
        private final int end;
        private final EntitySelector selector;

        public Part(int start, int end, EntitySelector selector) {
            this.start = start;
            this.end = end;
            this.selector = selector;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public EntitySelector getSelector() {
            return selector;
        }
    }
}
