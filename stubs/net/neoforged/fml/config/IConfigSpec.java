// Stand-in for FML's IConfigSpec: a config layout that a night-config file is checked against.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Fills missing or invalid entries with defaults; returns true when the config was changed. */
    boolean correct(CommentedConfig config);

    /** Hands the loaded config to the spec (null to unload). */
    void acceptConfig(CommentedConfig config);

    boolean isEmpty();
}
