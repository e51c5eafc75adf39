// Stand-in for NeoForge's AttachmentHolder: a map of attached data, created on first read, saved under
// "neoforge:attachments" by the types that have a serializer.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    @Nullable
    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) {
            attachments = new IdentityHashMap<>(4);
        }
        return attachments;
    }

    protected IAttachmentHolder getExposedHolder() {
        return this;
    }

    @Override
    public final boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.defaultValueSupplier.apply(getExposedHolder());
            map().put(type, value);
        }
        return value;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) {
            throw new NullPointerException("Attachment data may not be null");
        }
        return (T) map().put(type, data);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) {
            return null;
        }
        CompoundTag tag = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (type.serializer == null) continue;
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) continue;
            Tag written = ((IAttachmentSerializer) type.serializer).write(e.getValue(), provider);
            if (written != null) {
                if (tag == null) tag = new CompoundTag();
                tag.put(id.toString(), written);
            }
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            AttachmentType type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            // Keys that do not parse, that name no registered type, or whose type has no
            // serializer are dropped silently here, whereas NeoForge logs an error for each such
            // key before skipping it.
            if (type == null || type.serializer == null) continue;
            Object value = ((IAttachmentSerializer) type.serializer).read(getExposedHolder(), tag.get(key), provider);
            map().put(type, value);
        }
    }

    /** Stand-in hook (real: AttachmentUtils.copyEntityAttachments): copies copyOnDeath data to a new holder. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyAttachmentsTo(AttachmentHolder target, HolderLookup.Provider provider, boolean isDeath) {
        if (attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (isDeath && !type.copyOnDeath) continue;
            Object copy = null;
            if (type.copyHandler != null) {
                copy = type.copyHandler.copy(e.getValue(), target.getExposedHolder(), provider);
            } else if (type.serializer != null) {
                Tag written = ((IAttachmentSerializer) type.serializer).write(e.getValue(), provider);
                if (written != null) copy = ((IAttachmentSerializer) type.serializer).read(target.getExposedHolder(), written, provider);
            }
            if (copy != null) target.map().put(type, copy);
        }
    }
}
