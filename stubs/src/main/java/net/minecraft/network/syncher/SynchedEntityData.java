// Stand-in for Minecraft 1.21.1 (not the real game): an entity's synced data (nothing is synced: there is no client).
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
        public SynchedEntityData build() {
            return new SynchedEntityData();
        }
    }
}
