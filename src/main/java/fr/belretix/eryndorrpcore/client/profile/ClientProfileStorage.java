/*
 * Holds the client's cached character profiles in a static list; both setProfiles and getProfiles
 * copy, so callers never hold the stored list itself.
 */
package fr.belretix.eryndorrpcore.client.profile;

import fr.belretix.eryndorrpcore.profile.CharacterProfile;

import java.util.ArrayList;
import java.util.List;

public class ClientProfileStorage {
    private static List<CharacterProfile> cachedProfiles = new ArrayList<>();

    /**
     * A null argument throws, because the ArrayList copy constructor needs a collection.
     */
    public static void setProfiles(List<CharacterProfile> profiles) {
        cachedProfiles = new ArrayList<>(profiles);
    }

    public static List<CharacterProfile> getProfiles() {
        return new ArrayList<>(cachedProfiles);
    }

    public static void clear() {
        cachedProfiles.clear();
    }
}
