/*
 * Tests the build tool through the shared run helper. Each structure type is planned from a
 * JSON-like argument string, and the feedback text and the stored plan are checked. A two-block
 * wall plan is then followed through the LLM context as its blocks are placed, until the plan
 * completes. The plan lives in the girlfriend's structure memory, which the later assertions read
 * back.
 */
package com.landemex;

import static com.landemex.MovementJobsTest.place;
import static com.landemex.MovementJobsTest.run;
import static com.landemex.WorldFixture.*;
import static net.minecraft.world.level.block.Blocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.landemex.ai.StructureMemory;
import com.landemex.ai.WorldContextCollector;
import com.landemex.entity.GirlfriendEntity;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 17: building plans, their progress in the context as she places the blocks, and the completed plan. */
class BuildJobTest {

    /**
     * Renders the context exactly as it is formatted for the LLM, so the assertions can match its
     * literal text.
     */
    static String context(GirlfriendEntity g) {
        return WorldContextCollector.formatContextForLLM(WorldContextCollector.collectContext(g), g);
    }

    @Test
    void buildPlansEveryStructureWithinRangeAndUnderAThousandBlocks() {
        GirlfriendEntity g = reset();
        String at = "'start_pos':{'x':4,'y':64,'z':-8},";
        // Expected counts follow the generator. A 3x3 house of height 2 has 9 floor blocks, two
        // wall layers of 8 less the 2 door cells (14), and 9 roof blocks, so 32. A pyramid with
        // base 3 has 9 + 1 = 10 blocks. A bridge of length 2 has 6 deck and 4 railing blocks, so
        // 10. The 40x40 floor is 1600 blocks, over the 1000 limit.
        String[][] cases = {
            {"'structure_type':'wall','length':3,'height':2", "wall 3x2 (6 blocks)"},
            {"'structure_type':'floor','width':2,'length':3", "floor 2x3 (6 blocks)"},
            {"'structure_type':'cube','width':3,'length':3,'height':3", "hollow cube 3x3x3 (26 blocks)"},
            {"'structure_type':'cube','width':2,'length':2,'height':2,'hollow':false", "filled cube 2x2x2 (8 blocks)"},
            {"'structure_type':'house','width':3,'length':3,'height':2", "house 3x3 (height 2) (32 blocks)"},
            {"'structure_type':'tower','width':3,'length':3,'height':2", "tower 3x3 (height 2) (16 blocks)"},
            {"'structure_type':'pyramid','base_size':3", "pyramid (base 3) (10 blocks)"},
            {"'structure_type':'bridge','length':2", "bridge (length 2) (10 blocks)"},
            {"'structure_type':'castle'", "FAILED: Unknown structure type: castle"},
            {"'structure_type':'floor','width':40,'length':40",
                "FAILED: Structure is too large (1600 blocks). Maximum is 1000 blocks."},
        };
        for (String[] c : cases) {
            String fb = run(g, "build", at + c[0]);
            // Success rows hold only the plan description, so the shared success prefix is added
            // here; failure rows are matched whole.
            String expected = c[1].startsWith("FAILED") ? c[1] : "SUCCESS: Created building plan for " + c[1];
            assertTrue(fb.startsWith("build → " + expected), fb);
        }
        StructureMemory plan = g.getStructureMemory();
        // The bridge was the last accepted plan; the unknown type and the oversized floor that
        // follow it failed without changing the memory.
        assertEquals("bridge (length 2)", plan.getProjectName(), "the refused plans replaced nothing");
        assertEquals(10, plan.getTotalBlocks());
    }

    @Test
    void contextShowsProgressAndNextBlockUntilPlacingCompletesThePlan() {
        GirlfriendEntity g = reset();
        g.setInventoryItem(0, new ItemStack(COBBLESTONE, 5));
        place(g, 2.5, 2.5);
        run(g, "build", "'structure_type':'wall','start_pos':{'x':3,'y':64,'z':4},'length':2,'height':1");

        String context = context(g);
        // The wall runs along X from (3,64,4), so the start is the first block and (4,64,4) is the
        // second.
        assertTrue(context.contains("Building: wall 2x1\nType: wall\nProgress: 0/2 blocks (0%)\n"
                + "Next block to place: (3, 64, 4)"), context);

        place(g, 2.5, 2.5);
        run(g, "interact", "'action':'place','target_pos':{'x':3,'y':64,'z':4},'item_slot':0");
        context = context(g);
        assertTrue(context.contains("Progress: 1/2 blocks (50%)\nNext block to place: (4, 64, 4)"), context);

        place(g, 2.5, 2.5);
        run(g, "interact", "'action':'place','target_pos':{'x':4,'y':64,'z':4},'item_slot':0");
        context = context(g);
        assertTrue(context.contains("# ✅ PROJECT COMPLETED\nFinished: wall 2x1 (completed)\nTotal blocks placed: 2"), context);
        assertFalse(context.contains("CURRENT BUILDING PROJECT"), context);
        // Five cobblestone minus the two placed leaves three.
        assertEquals(3, g.getInventoryItem(0).getCount());
    }
}
