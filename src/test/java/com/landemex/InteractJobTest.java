/*
 * Tests the interact tool: mining a single block with the best tool, felling a whole tree, mining
 * an ore vein, breaking only as the server ticks, using a door, placing a block from a slot, and
 * each refusal message. Actions run through MovementJobsTest.run, which returns the feedback line
 * checked here. The helpers count her items and read blocks in the shared level.
 */
package com.landemex;

import static com.landemex.MovementJobsTest.place;
import static com.landemex.MovementJobsTest.run;
import static com.landemex.WorldFixture.*;
import static net.minecraft.world.level.block.Blocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;

import org.junit.jupiter.api.Test;

/** Job 10 (interact: mine a block, a tree, an ore vein; use; place) and its refusals. */
class InteractJobTest {

    /**
     * Adds up the counts of every slot holding the item, so a stack split across slots is counted
     * in full.
     */
    static int count(GirlfriendEntity g, Item item) {
        int n = 0;
        for (int i = 0; i < g.getInventorySize(); i++) {
            n += g.getInventoryItem(i).getItem() == item ? g.getInventoryItem(i).getCount() : 0;
        }
        return n;
    }

    static Block block(int x, int y, int z) {
        return level().getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    /** She, placed at (2.5, 64, 2.5), is told to interact with the block at (x, y, z). */
    static String act(GirlfriendEntity g, String action, int x, int y, int z, String more) {
        // A fixed standing spot makes the distance refusals predictable; for example, the block at
        // (9, 64, 2) is over 6 blocks from (2.5, 2.5).
        place(g, 2.5, 2.5);
        return run(g, "interact", "'action':'" + action + "','target_pos':{'x':" + x + ",'y':" + y + ",'z':" + z + "}" + more);
    }

    @Test
    void minesOneBlockWithTheBestToolAndCollectsTheDrop() {
        GirlfriendEntity g = reset();
        level().setBlockAndUpdate(new BlockPos(3, 64, 3), STONE.defaultBlockState());
        g.setInventoryItem(0, new ItemStack(Items.IRON_AXE));
        // The pickaxe sits in a later slot than the axe, so choosing it shows the tool is picked
        // by block, not by slot order.
        g.setInventoryItem(4, new ItemStack(Items.IRON_PICKAXE));

        String fb = act(g, "mine", 3, 64, 3, "");

        // stone: hardness 1.5, the pickaxe's speed 6 -> ceil(1.5 * 20 / 6) ticks
        String took = String.format("took %.1f seconds", Math.ceil(1.5 * 20 / 6) / 20.0);
        // The numbers come to 30 / 6 = 5 ticks, which is 0.25 s and is formatted to one decimal as
        // "0.3".
        assertTrue(fb.contains("interact → SUCCESS: Mined Stone with Iron Pickaxe (" + took + ")"), fb);
        assertEquals(AIR, block(3, 64, 3));
        assertEquals(1, count(g, STONE.asItem()));
    }

    @Test
    void fellsTheWholeTreeBottomToTopLeavingTheLeaves() {
        GirlfriendEntity g = reset();
        g.setInventoryItem(0, new ItemStack(Items.IRON_AXE));
        place(g, 4.5, 0.5);
        List<Integer> felled = new ArrayList<>();

        // Aims at y 66, partway up the trunk. The callback records each height the first time its
        // log is seen gone, giving the order in which the logs broke.
        String fb = run(g, "interact", "'action':'mine','target_pos':{'x':6,'y':66,'z':0}", () -> {
            for (int y = 64; y < 68; y++) {
                if (block(6, y, 0) == AIR && !felled.contains(y)) {
                    felled.add(y);
                }
            }
        });

        assertTrue(fb.contains("interact → SUCCESS: Mined entire tree: 4 logs"), fb);
        // The logs go bottom to top from 64, even though the target was 66.
        assertEquals(List.of(64, 65, 66, 67), felled);
        assertEquals(4, count(g, OAK_LOG.asItem()));
        // The leaves above the trunk and beside its top are left in place.
        assertEquals(List.of(OAK_LEAVES, OAK_LEAVES), List.of(block(6, 68, 0), block(7, 67, 1)));
    }

    @Test
    void minesTheWholeOreVein() {
        GirlfriendEntity g = reset();
        g.setInventoryItem(0, new ItemStack(Items.IRON_PICKAXE));
        place(g, 0.5, 4.5);

        // Targets one ore block; all three connected ore blocks are mined.
        String fb = run(g, "interact", "'action':'mine','target_pos':{'x':1,'y':62,'z':6}");

        assertTrue(fb.contains("interact → SUCCESS: Mined entire Iron Ore vein! Collected 3 ore blocks"), fb);
        assertEquals(List.of(AIR, AIR, AIR), List.of(block(0, 62, 6), block(1, 62, 6), block(0, 61, 6)));
        assertEquals(3, count(g, IRON_ORE.asItem()));
    }

    @Test
    void blocksBreakOnlyWhenTheServerTicks() throws InterruptedException {
        GirlfriendEntity g = reset();
        g.setInventoryItem(0, new ItemStack(Items.IRON_AXE));
        g.setInventoryItem(1, new ItemStack(Items.IRON_PICKAXE));
        level().setBlockAndUpdate(new BlockPos(3, 64, 3), STONE.defaultBlockState());
        // a block, a tree and an ore vein; with her tools the first break of each takes at most 0.5 s
        int[][] targets = {{3, 64, 3}, {6, 64, 0}, {0, 62, 6}};
        double[][] stands = {{2.5, 2.5}, {4.5, 0.5}, {0.5, 4.5}};
        for (int i = 0; i < targets.length; i++) {
            int[] at = targets[i];
            place(g, stands[i][0], stands[i][1]);
            chat("[{\"tool\":\"interact\",\"parameters\":{\"action\":\"mine\",\"target_pos\":{\"x\":"
                    + at[0] + ",\"y\":" + at[1] + ",\"z\":" + at[2] + "}}}]");
            // Waits until the mining action has started.
            assertTrue(tickUntil(g.getActionExecutor()::isBusy, 100));
            Thread.sleep(1500); // the server does not tick
            // Even after 1.5 s, three times the longest first break, the block stands because no
            // server tick has run.
            assertNotEquals(AIR, block(at[0], at[1], at[2]), "broken off the server thread");
            // Once ticking resumes, the action finishes and the block is gone.
            assertTrue(tickUntil(() -> !g.getActionExecutor().isBusy(), 400));
            assertEquals(AIR, block(at[0], at[1], at[2]));
        }
    }

    @Test
    void usesABlockAndPlacesOneFromAnInventorySlot() {
        GirlfriendEntity g = reset();
        g.setInventoryItem(2, new ItemStack(COBBLESTONE, 3));
        place(g, 0.5, -3.5);

        BlockPos door = new BlockPos(0, 64, -6);
        // Each use toggles the door: the first opens it and the second closes it.
        run(g, "interact", "'action':'use','target_pos':{'x':0,'y':64,'z':-6}");
        assertTrue(level().getBlockState(door).getValue(DoorBlock.OPEN));
        run(g, "interact", "'action':'use','target_pos':{'x':0,'y':64,'z':-6}");
        assertFalse(level().getBlockState(door).getValue(DoorBlock.OPEN));

        String fb = run(g, "interact", "'action':'place','target_pos':{'x':2,'y':64,'z':-4},'item_slot':2");
        assertTrue(fb.contains("interact → SUCCESS: Placed Cobblestone at 2, 64, -4"), fb);
        assertEquals(COBBLESTONE, block(2, 64, -4));
        // Placing takes one cobblestone, so the stack of 3 in slot 2 drops to 2.
        assertEquals(2, g.getInventoryItem(2).getCount());
    }

    @Test
    void interactRefusesWhatItCannotDo() {
        GirlfriendEntity g = reset();
        g.setInventoryItem(0, new ItemStack(Items.IRON_AXE));
        g.setInventoryItem(1, new ItemStack(COBBLESTONE, 2));
        // The end portal frame serves as the unbreakable target.
        level().setBlockAndUpdate(new BlockPos(3, 64, 3), END_PORTAL_FRAME.defaultBlockState());
        String no = "interact → FAILED: ";
        assertEquals(no + "Block is too far away (must be within 5 blocks)", act(g, "mine", 9, 64, 2, ""));
        assertEquals(no + "No block to mine at position", act(g, "mine", 3, 65, 3, ""));
        assertEquals(no + "Block is unbreakable", act(g, "mine", 3, 64, 3, ""));
        assertEquals(no + "No block to use at position", act(g, "use", 3, 65, 3, ""));
        assertEquals(no + "Missing item_slot parameter for place action", act(g, "place", 3, 65, 3, ""));
        assertEquals(no + "No item in slot 5", act(g, "place", 3, 65, 3, ",'item_slot':5"));
        assertEquals(no + "Item in slot 0 is not a block: Iron Axe", act(g, "place", 3, 65, 3, ",'item_slot':0"));
        // The block at (3, 63, 3) is the grass ground, which cannot be replaced.
        assertEquals(no + "Cannot place block here - position is not replaceable (block: Grass Block)",
                act(g, "place", 3, 63, 3, ",'item_slot':1"));
        assertEquals(no + "Invalid action: dance", act(g, "dance", 3, 64, 3, ""));
        // None of the refusals used up cobblestone or broke the frame.
        assertEquals(2, g.getInventoryItem(1).getCount());
        assertEquals(END_PORTAL_FRAME, block(3, 64, 3));
    }
}
