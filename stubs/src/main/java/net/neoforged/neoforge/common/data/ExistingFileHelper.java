// Stand-in for NeoForge 21.1 (not the real host): data generation's view of resources that already exist.
package net.neoforged.neoforge.common.data;

/**
 * Given to data providers that check references to existing resources; the project's providers
 * only fetch it, so the stand-in is a plain object.
 */
public class ExistingFileHelper {
    public ExistingFileHelper() {
    }
}
