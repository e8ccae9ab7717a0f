/*
 * Checks the pickup and give actions by chatting a one-action JSON to the girlfriend through
 * MovementJobsTest.run, then reading the returned feedback and counting items in her inventory, in
 * the owner's inventory and in the world. Each step re-places her with place before the action, so
 * an earlier action's walking does not move her start point. Items on the ground come from drop,
 * which keeps her own automatic pickup from taking them, so only the pickup tool can move them.
 */
package com.landemex;

import static com.landemex.InteractJobTest.count;
import static com.landemex.MovementJobsTest.place;
import static com.landemex.MovementJobsTest.run;
import static com.landemex.WorldFixture.*;
import static net.minecraft.world.level.block.Blocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landemex.entity.GirlfriendEntity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Jobs 12 (pickup) and 13 (give). */
class ItemJobsTest {

    /**
     * Spawns an item entity at height 64 at the given x and z in the fixture level and returns it,
     * so the test can later use isAlive to tell whether it was taken.
     */
    static ItemEntity drop(double x, double z, ItemStack stack) {
        ItemEntity item = new ItemEntity(level(), x, 64, z, stack);
        item.setPickUpDelay(10000); // so that only the pickup tool takes it, not her own proactive pickup
        level().addFreshEntity(item);
        return item;
    }

    @Test
    void pickupTakesNearbyItemsByTypeAndUpToMaxItems() {
        GirlfriendEntity g = reset();
        g.setInventoryItem(0, new ItemStack(DIRT, 2)); // what she picks up joins what she holds
        g.setInventoryItem(1, new ItemStack(OAK_LOG, 3));
        ItemEntity logs = drop(3.5, 2.5, new ItemStack(OAK_LOG, 5));
        ItemEntity dirtA = drop(2.5, 3.5, new ItemStack(DIRT, 1));
        ItemEntity dirtB = drop(1.5, 2.5, new ItemStack(DIRT, 1));
        // The cobblestone lies five blocks from where she is placed, farther than every other
        // drop, and must still be on the ground after all three pickups.
        ItemEntity far = drop(2.5, 7.5, new ItemStack(COBBLESTONE, 4));

        place(g, 2.5, 2.5);
        // Filtering by item_type leaves both dirt stacks alone; the 5 logs join the 3 she already
        // holds, giving 8.
        String fb = run(g, "pickup", "'item_type':'oak_log'");
        assertTrue(fb.contains("pickup → SUCCESS: Picked up 5 items: Oak Log x5"), fb);
        assertEquals(3 + 5, count(g, OAK_LOG.asItem()));
        assertFalse(logs.isAlive());
        assertTrue(dirtA.isAlive() && dirtB.isAlive());

        place(g, 2.5, 2.5);
        // With max_items 1 and no type she takes one of the two single dirt items; which one is
        // not fixed, so the XOR only checks that exactly one is left.
        fb = run(g, "pickup", "'max_items':1");
        assertTrue(fb.contains("pickup → SUCCESS: Picked up 1 items: Dirt x1"), fb);
        assertEquals(2 + 1, count(g, DIRT.asItem()));
        assertTrue(dirtA.isAlive() ^ dirtB.isAlive(), "one dirt left");

        // Unstackable axes in slots 0 to 8 leave no room; pickup then reports SUCCESS with the
        // inventory-full text rather than FAILED, and nothing on the ground moves.
        for (int i = 0; i < 9; i++) {
            g.setInventoryItem(i, new ItemStack(Items.IRON_AXE));
        }
        place(g, 2.5, 2.5);
        fb = run(g, "pickup", "");
        assertTrue(fb.contains("pickup → SUCCESS: Inventory full, couldn't pick up items"), fb);
        assertTrue(dirtA.isAlive() ^ dirtB.isAlive());
        assertTrue(far.isAlive(), "out of reach");
    }

    @Test
    void giveHandsItemsToTheOwnerByTypeAndAmountOnlyWhenClose() {
        GirlfriendEntity g = reset();
        // The fixture player's inventory, which the give action fills.
        Inventory owner = PLAYER.getInventory();
        g.setInventoryItem(0, new ItemStack(OAK_LOG, 10));
        g.setInventoryItem(1, new ItemStack(COBBLESTONE, 3));

        place(g, 2.5, 2.5);
        // Asking for 4 of her 10 logs gives the owner 4, leaves her 6 and leaves the cobblestone
        // with her.
        String fb = run(g, "give", "'item_type':'oak_log','amount':4");
        assertTrue(fb.contains("give → SUCCESS: Gave 4 items to player: Oak Log x4"), fb);
        assertEquals(4, owner.countItem(OAK_LOG.asItem()));
        assertEquals(6, count(g, OAK_LOG.asItem()));
        assertEquals(0, owner.countItem(COBBLESTONE.asItem()));

        // From this spot the give is refused; the failure text goes on in parentheses after "owner
        // (", so only that prefix is matched.
        place(g, 9.5, 0.5);
        fb = run(g, "give", "");
        assertTrue(fb.contains("give → FAILED: Too far from owner ("), fb);
        assertEquals(4, owner.countItem(OAK_LOG.asItem()));

        place(g, 2.5, 2.5);
        // With no parameters give hands over everything she has left, 6 logs and 3 cobblestone,
        // listed per type in the feedback.
        fb = run(g, "give", "");
        assertTrue(fb.contains("give → SUCCESS: Gave 9 items to player: Oak Log x6, Cobblestone x3"), fb);
        assertEquals(10, owner.countItem(OAK_LOG.asItem()));
        assertEquals(3, owner.countItem(COBBLESTONE.asItem()));

        place(g, 2.5, 2.5);
        fb = run(g, "give", "");
        assertTrue(fb.contains("give → FAILED: Inventory is empty, nothing to give"), fb);

        // All 36 owner slots hold full dirt stacks and slot 5 then gets 60 logs, so exactly 4 more
        // logs fit: of her 10, 4 are given, the feedback counts only those 4, and 6 stay with her.
        for (int i = 0; i < 36; i++) {
            owner.setItem(i, new ItemStack(DIRT, 64));
        }
        owner.setItem(5, new ItemStack(OAK_LOG, 60));
        g.setInventoryItem(0, new ItemStack(OAK_LOG, 10));
        place(g, 2.5, 2.5);
        fb = run(g, "give", "");
        assertTrue(fb.contains("give → SUCCESS: Gave 4 items to player: Oak Log x4"), fb);
        assertEquals(64, owner.countItem(OAK_LOG.asItem()));
        assertEquals(6, count(g, OAK_LOG.asItem()), "what did not fit stays with her");
    }
}
