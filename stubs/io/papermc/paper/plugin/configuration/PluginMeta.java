package io.papermc.paper.plugin.configuration;

/**
 * Part of the stand-in Paper server (stubs/): a plug-in's name and version from plugin.yml.
 */
public interface PluginMeta {

    String getName();

    String getVersion();
}
