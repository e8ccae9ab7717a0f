package com.landemex.ai.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recognises log blocks and finds all logs that belong to one tree,
 * so that a whole tree can be chopped down bottom-to-top.
 */
public final class TreeDetector {

    private static final Logger LOGGER = LoggerFactory.getLogger(TreeDetector.class);

    /**
     * Upper bound on the number of logs collected for one tree.
     */
    private static final int MAX_LOGS = 256;

    /**
     * How far (in blocks, along X or Z) a log may be from the start position.
     */
    private static final int MAX_HORIZONTAL_RADIUS = 10;

    /**
     * How far (in blocks, along Y) a log may be from the start position.
     */
    private static final int MAX_VERTICAL_RADIUS = 48;

    /**
     * All blocks that count as logs (including the nether "stems").
     */
    private static final Set<Block> LOGS = Set.of(
            Blocks.OAK_LOG, Blocks.SPRUCE_LOG, Blocks.BIRCH_LOG,
            Blocks.JUNGLE_LOG, Blocks.ACACIA_LOG, Blocks.DARK_OAK_LOG,
            Blocks.MANGROVE_LOG, Blocks.CHERRY_LOG,
            Blocks.CRIMSON_STEM, Blocks.WARPED_STEM
    );

    private TreeDetector() {
    }

    /**
     * Checks whether the given block is a log.
     */
    public static boolean isLog(Block block) {
        return block != null && LOGS.contains(block);
    }

    /**
     * Finds the logs of the tree that contains {@code start}.
     * <p>
     * Flood fills over neighbouring logs of the same kind as the start log,
     * diagonals included (branches of acacia or dark oak trees touch only at
     * edges or corners). The search stays within a box around the start and
     * stops after {@value #MAX_LOGS} logs.
     *
     * @return the logs sorted bottom to top (lowest Y first, then nearest to the
     *         start), or an empty list when {@code start} is not a log
     */
    public static List<BlockPos> findTreeLogs(Level level, BlockPos start) {
        Block treeLog = level.getBlockState(start).getBlock();
        if (!isLog(treeLog)) {
            return new ArrayList<>();
        }

        List<BlockPos> logs = ConnectedBlocks.find(level, start, block -> block == treeLog, MAX_LOGS,
                MAX_HORIZONTAL_RADIUS, MAX_VERTICAL_RADIUS);
        logs.sort(Comparator.<BlockPos>comparingInt(BlockPos::getY)
                .thenComparingDouble(pos -> pos.distSqr(start)));

        LOGGER.debug("Found {} logs of tree at {}", logs.size(), start);
        return logs;
    }
}
