// Stand-in for Minecraft's MappedRegistry: a plain in-memory registry (ordered maps of keys, values
// and holders). register(key, value) is the stand-in's write path (Registry.register calls it).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T>, HolderOwner<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        }
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        // When no intrusive holder was made for the value, a fresh reference is built. Minecraft's
        // registries that use intrusive holders throw an error in that case instead.
        Holder.Reference<T> ref = intrusive.remove(value);
        if (ref == null) {
            ref = new Holder.Reference<>(entryKey, value);
        } else {
            ref.bindKey(entryKey);
        }
        ref.bindValue(value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(ref);
        return ref;
    }

    /** NeoForge: an alias id that resolves to another entry. */
    public synchronized void addAlias(ResourceLocation from, ResourceLocation to) {
        if (!from.equals(to)) {
            aliases.put(from, to);
        }
    }

    /**
     * Only sets the flag. Minecraft's freeze also throws if any intrusive holder is still
     * unregistered, and it returns the registry.
     */
    public void freeze() {
        frozen = true;
    }

    private ResourceLocation resolve(ResourceLocation name) {
        ResourceLocation r = name;
        for (int i = 0; i < 16 && !byLocation.containsKey(r) && aliases.containsKey(r); i++) {
            r = aliases.get(r);
        }
        return r;
    }

    @Nullable
    private Holder.Reference<T> ref(@Nullable ResourceLocation name) {
        return name == null ? null : byLocation.get(resolve(name));
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? Optional.empty() : Optional.of(r.key());
    }

    @Override
    public int getId(@Nullable T value) {
        Integer id = value == null ? null : toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> r = entryKey == null ? null : ref(entryKey.location());
        return r == null ? null : r.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation name) {
        Holder.Reference<T> r = ref(name);
        return r == null ? null : r.value();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        byLocation.values().forEach(r -> m.put(r.key(), r.value()));
        return Collections.unmodifiableSet(m.entrySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return byLocation.values().stream().map(Holder.Reference::key).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return ref(name) != null;
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return containsKey(entryKey.location());
    }

    @Override
    public int size() {
        return byLocation.size();
    }

    @Override
    public Stream<T> stream() {
        return new ArrayList<>(byId).stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) {
        return Optional.ofNullable(ref(location));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(ref(entryKey.location()));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r != null ? r : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return new ArrayList<>(byId).stream();
    }

    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        // Always creates or returns an intrusive holder, even after freeze. Minecraft throws when
        // the registry does not use intrusive holders or is already frozen.
        return intrusive.computeIfAbsent(value, v -> Holder.Reference.createIntrusive(this, v));
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<T>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return self.key;
            }

            @Override
            public Stream<Holder.Reference<T>> listElements() {
                return self.holders();
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
                return self.getHolder(entryKey);
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
