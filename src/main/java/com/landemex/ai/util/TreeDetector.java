package com.landemex.ai.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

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

        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> logs = new ArrayList<>();

        visited.add(start);
        queue.add(start);

        while (!queue.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos current = queue.poll();
            logs.add(current);

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        BlockPos next = current.offset(dx, dy, dz);
                        if (!isWithinRange(start, next) || !visited.add(next)) {
                            continue;
                        }
                        BlockState state = level.getBlockState(next);
                        if (state.is(treeLog)) {
                            queue.add(next);
                        }
                    }
                }
            }
        }

        logs.sort(Comparator.<BlockPos>comparingInt(BlockPos::getY)
                .thenComparingDouble(pos -> pos.distSqr(start)));

        LOGGER.debug("Found {} logs of tree at {}", logs.size(), start);
        return logs;
    }

    /**
     * Checks whether {@code pos} lies within the search box around {@code start}.
     */
    private static boolean isWithinRange(BlockPos start, BlockPos pos) {
        return Math.abs(pos.getX() - start.getX()) <= MAX_HORIZONTAL_RADIUS
                && Math.abs(pos.getZ() - start.getZ()) <= MAX_HORIZONTAL_RADIUS
                && Math.abs(pos.getY() - start.getY()) <= MAX_VERTICAL_RADIUS;
    }
}
