/*
 * Checks that a girlfriend's state round-trips through NBT and that her inventory drops when she
 * dies. The save test sets each kind of state, owner, an inventory slot, chat memory, language,
 * follow settings and range, on a fixture girlfriend, saves it with saveWithoutId, loads the tag
 * into a freshly created entity and compares value by value. The death test kills her with generic
 * damage and counts the item entities around her body.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landemex.ai.model.ContextData;
import com.landemex.entity.GirlfriendEntity;
import com.landemex.entity.ModEntities;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Jobs 25 (save and load) and 26 (death). */
class PersistenceJobsTest {

    @Test
    void ownerInventoryMemoryLanguageFollowStateAndRangeSurviveNbt() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        // Waiting until the player hears "hello there" back puts both the owner's line and her
        // reply in memory before the save.
        WorldFixture.chat("hello there");
        assertTrue(WorldFixture.tickUntil(() -> WorldFixture.playerHeard("hello there"), 200));
        girlfriend.setInventoryItem(2, new ItemStack(Blocks.OAK_LOG, 5));
        girlfriend.setFollowing(true);
        girlfriend.setFollowDistance(5);
        girlfriend.setFollowSpeed(1.3);
        girlfriend.setMaxDistanceFromOwner(40);

        CompoundTag tag = girlfriend.saveWithoutId(new CompoundTag());
        // The new entity is created in the same level but not added to it; load alone has to
        // restore the owner so that getOwner returns the very same player object.
        GirlfriendEntity loaded = ModEntities.GIRLFRIEND.get().create(WorldFixture.level());
        loaded.load(tag);

        assertSame(WorldFixture.PLAYER, loaded.getOwner());
        assertEquals(Blocks.OAK_LOG.asItem(), loaded.getInventoryItem(2).getItem());
        assertEquals(5, loaded.getInventoryItem(2).getCount());
        // Slot 0 was never filled and stays empty after the load.
        assertTrue(loaded.getInventoryItem(0).isEmpty());
        List<ContextData.ChatMessage> messages = loaded.getMemorySystem().getAllMessages();
        // Same message count as the original, and both speakers' lines present, so memory comes
        // back whole.
        assertEquals(girlfriend.getMemorySystem().getAllMessages().size(), messages.size());
        assertTrue(messages.stream().anyMatch(m -> m.getSpeaker().equals("Steve") && m.getMessage().equals("hello there")));
        assertTrue(messages.stream().anyMatch(m -> m.getSpeaker().equals("Girlfriend") && m.getMessage().equals("hello there")));
        assertEquals("English", loaded.getMemorySystem().getPreferredLanguage());
        assertTrue(loaded.isFollowing());
        assertEquals(5, loaded.getFollowDistance());
        assertEquals(1.3, loaded.getFollowSpeed());
        assertEquals(40, loaded.getMaxDistanceFromOwner());
    }

    @Test
    void herInventoryDropsWhenSheDies() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        girlfriend.setInventoryItem(0, new ItemStack(Items.IRON_AXE));
        girlfriend.setInventoryItem(4, new ItemStack(Items.DIAMOND, 7));

        // 50 damage is more than her 20 maximum health, so this one hit kills her.
        girlfriend.hurt(WorldFixture.level().damageSources().generic(), 50f);

        assertFalse(girlfriend.isAlive());
        // Searches her bounding box grown by one block on each side; two drops in all means each
        // stack drops whole as one entity and nothing else lands there.
        List<ItemEntity> drops = WorldFixture.level().getEntitiesOfClass(ItemEntity.class, girlfriend.getBoundingBox().inflate(1));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().getItem() == Items.IRON_AXE && d.getItem().getCount() == 1), "axe dropped");
        assertTrue(drops.stream().anyMatch(d -> d.getItem().getItem() == Items.DIAMOND && d.getItem().getCount() == 7), "diamonds dropped");
        assertEquals(2, drops.size());
    }
}
