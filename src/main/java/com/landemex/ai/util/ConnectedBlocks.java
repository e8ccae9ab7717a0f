package com.landemex.ai.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Finds the blocks connected to a start block, for whole trees and ore veins.
 */
final class ConnectedBlocks {

    private ConnectedBlocks() {
    }

    /**
     * Flood fills from {@code start} over the 26 neighbouring blocks (diagonals included)
     * whose block matches, staying within a box around the start.
     *
     * @return the start block first, then the others in the order the fill reached them,
     *         at most {@code maxCount} blocks
     */
    static List<BlockPos> find(Level level, BlockPos start, Predicate<Block> matches, int maxCount,
                               int horizontalRadius, int verticalRadius) {
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> found = new ArrayList<>();

        visited.add(start);
        queue.add(start);

        while (!queue.isEmpty() && found.size() < maxCount) {
            BlockPos current = queue.poll();
            found.add(current);

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = current.offset(dx, dy, dz);
                        boolean inBox = Math.abs(next.getX() - start.getX()) <= horizontalRadius
                                && Math.abs(next.getZ() - start.getZ()) <= horizontalRadius
                                && Math.abs(next.getY() - start.getY()) <= verticalRadius;
                        if (inBox && visited.add(next) && matches.test(level.getBlockState(next).getBlock())) {
                            queue.add(next);
                        }
                    }
                }
            }
        }
        return found;
    }
}
