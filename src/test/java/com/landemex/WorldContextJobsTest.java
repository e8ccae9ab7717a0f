package com.landemex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landemex.ai.WorldContextCollector;
import com.landemex.entity.GirlfriendEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Jobs 18 (world context) and 19 (hurt), with the boundary and line-of-sight rules. */
class WorldContextJobsTest {

    private static String context(GirlfriendEntity girlfriend) {
        // The same text the LLM gets in its decision request.
        return WorldContextCollector.formatContextForLLM(WorldContextCollector.collectContext(girlfriend), girlfriend);
    }

    private static void assertHas(String text, String part) {
        assertTrue(text.contains(part), () -> "missing \"" + part + "\" in:\n" + text);
    }

    @Test
    void contextDescribesWorldSelfSurroundingsPlayerFeedbackAndConversation() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        ServerLevel level = WorldFixture.level();
        // Time and weather are restored in finally for the other tests.
        long dayTime = level.getDayTime();
        boolean raining = level.isRaining();
        boolean thundering = level.isThundering();
        try {
            level.setDayTime(13000);
            // Rain without thunder is reported as "rain".
            level.setWeather(true, false);
            girlfriend.moveTo(2.5, 64, 2.5, 0, 0);
            girlfriend.setInventoryItem(0, new ItemStack(Items.IRON_AXE));
            level.addFreshEntity(new ItemEntity(level, -1.5, 64, 3.5, new ItemStack(Items.DIAMOND, 3)));

            String ctx = context(girlfriend);
            assertHas(ctx, "Time: evening (13000 ticks)");
            assertHas(ctx, "Weather: rain");
            assertHas(ctx, "Dimension: minecraft:overworld");
            assertTrue(ctx.lines().anyMatch(l -> l.startsWith("Biome: ") && l.contains("minecraft:plains")), ctx);
            // Coordinates are floored: 2.5 becomes 2.
            assertHas(ctx, "Position: X: 2, Y: 64, Z: 2");
            assertHas(ctx, "Health: 20.0/20.0");
            assertHas(ctx, "[0] Iron Axe x1");
            assertHas(ctx, "[1] Empty");
            assertHas(ctx, "Y-1: Grass Block at (2, 63, 2)");
            // Distances run from block to block: (2, 64, 2) to (6, 64, 0) is √20 ≈ 4.5.
            assertHas(ctx, "→ Oak Log at (6, 64, 0) - 4.5 blocks: Consider mining this tree for wood");
            assertHas(ctx, "HIGH PRIORITY (worth gathering):\n- Oak Log: 4 blocks [TREE");
            // The ore lies under the ground, out of sight and more than 3 blocks away.
            assertFalse(ctx.contains("Iron Ore"), "the ore under the ground is hidden");
            assertFalse(ctx.contains("Red Bed"), "low-priority blocks only when nothing better is seen");
            // (2, 2) to the player's block (0, 0) is √8 ≈ 2.8.
            assertHas(ctx, "1. player: Steve\n   - Distance: 2.8 blocks");
            assertHas(ctx, "- Diamond x3 at (-2, 64, 3)");
            assertHas(ctx, "# PLAYER STATUS\nName: Steve\nPosition: X: 0, Y: 64, Z: 0\nDistance from you: 2.8 blocks\n");
            // 75 is the default range radius.
            assertHas(ctx, "Movement Restriction: You should stay within 75 blocks of player");

            WorldFixture.PLAYER.moveTo(67.5, 64, 2.5, 0, 0);
            // 67 - 2 = 65 blocks, past 80% of 75 (60), with 75 - 65 = 10 remaining.
            assertHas(context(girlfriend), "Distance from you: 65.0 blocks ⚠️ WARNING: Approaching boundary limit (10 blocks remaining)");
        } finally {
            level.setDayTime(dayTime);
            level.setWeather(raining, thundering);
            WorldFixture.PLAYER.moveTo(0.5, 64, 0.5, 0, 0);
        }

        WorldFixture.command(girlfriend, "[{\"tool\":\"say\",\"parameters\":{\"message\":\"Lovely evening\"}}]");
        // Action feedback is carried into her next decision request.
        assertTrue(WorldFixture.tickUntil(() -> WorldFixture.LLM.getLastRequest().contains("# PREVIOUS ACTION RESULTS"), 100),
                "the next decision request carries the action feedback");
        String request = WorldFixture.LLM.getLastRequest();
        assertHas(request, "say → SUCCESS");
        assertHas(request, "# RECENT CONVERSATION");
        assertHas(request, "**YOUR OWNER** **Steve**: [{");
        assertHas(request, "**Girlfriend**: Lovely evening");
    }

    @Test
    void boundaryWarningOnlyFromEightyPercentAndAtTheLimit() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        girlfriend.moveTo(2.5, 64, 2.5, 0, 0);
        try {
            WorldFixture.PLAYER.moveTo(61.5, 64, 2.5, 0, 0);
            String below = context(girlfriend);
            // 59 is below the 60 threshold; the newline proves nothing is appended.
            assertHas(below, "Distance from you: 59.0 blocks\n");

            WorldFixture.PLAYER.moveTo(77.5, 64, 2.5, 0, 0);
            // Exactly 75 is at the limit.
            assertHas(context(girlfriend),
                    "Distance from you: 75.0 blocks ⚠️ AT BOUNDARY LIMIT! You must stay within 75 blocks of player!\n");
        } finally {
            WorldFixture.PLAYER.moveTo(0.5, 64, 0.5, 0, 0);
        }
    }

    @Test
    void blocksBehindSolidBlocksAreHiddenUnlessWithinThreeBlocks() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        for (int y = 64; y <= 68; y++) {
            for (int z = -3; z <= 5; z++) {
                // A stone wall at x 4, z -3 to 5, y 64 to 68, stands between her and the tree at x
                // 6.
                WorldFixture.level().setBlockAndUpdate(new BlockPos(4, y, z), Blocks.STONE.defaultBlockState());
            }
        }
        girlfriend.moveTo(2.5, 64, 2.5, 0, 0);
        assertFalse(context(girlfriend).contains("Oak Log"), "the tree behind the wall is hidden");

        // From here the ore at (0, 62, 6) is 2 blocks below her block, within 3, so it shows
        // through the ground.
        girlfriend.moveTo(0.5, 64, 6.5, 0, 0);
        String ctx = context(girlfriend);
        assertHas(ctx, "- Iron Ore: 2 blocks\n    Closest at: (0, 62, 6) - 2.0 blocks away\n    Also at: (1, 62, 6)");
    }

    @Test
    void hitByThePlayerRecordsTheAttackAndAsksForADecisionAtOnce() throws InterruptedException {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        String before = WorldFixture.LLM.getLastRequest();

        // Generic damage has no attacker, so no attack is recorded.
        girlfriend.hurt(WorldFixture.level().damageSources().generic(), 2f);
        assertNull(girlfriend.getLastAttackerUUID(), "no attacker, no attack recorded");
        assertFalse(girlfriend.wasRecentlyAttacked());

        girlfriend.hurt(WorldFixture.level().damageSources().playerAttack(WorldFixture.PLAYER), 2f);
        // No tick runs: the decision request must come from the hit itself.
        for (int i = 0; i < 100 && !String.valueOf(WorldFixture.LLM.getLastRequest()).contains("RECENT ATTACK"); i++) {
            Thread.sleep(20);
        }
        String request = WorldFixture.LLM.getLastRequest();
        // Compared by reference: a new request object has to have been sent.
        assertTrue(request != before && request.contains("# ⚠️ RECENT ATTACK ⚠️"), "decision asked at once");
        assertHas(request, "You were just attacked by: Steve");
        assertHas(request, "Damage taken: 2.0");
        // 20 - 2 - 2 = 16: the earlier hit with no attacker still cost health.
        assertHas(request, "Your health after attack: 16.0/20.0");
    }
}
