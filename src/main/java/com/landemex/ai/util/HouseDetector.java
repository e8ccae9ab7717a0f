package com.landemex.ai.util;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;

import com.landemex.ai.model.HouseStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects whether a position lies inside an enclosed room (a house) and
 * describes that room: its bounds, doors, beds, workstations and storage.
 * <p>
 * The room is the air space reachable from the position through its six
 * neighbours. Every block that is not air counts as a wall; doors count as
 * closed walls but are recorded as doors. If the air space reaches further than
 * {@value #MAX_RADIUS} blocks from the position, or holds more than
 * {@value #MAX_CELLS} cells, it is open to the outside and no house is found.
 */
public final class HouseDetector {

    private static final Logger LOGGER = LoggerFactory.getLogger(HouseDetector.class);

    /**
     * Maximum number of air cells a room may have.
     */
    private static final int MAX_CELLS = 512;

    /**
     * Maximum distance (along any axis) of a room cell from the start position.
     */
    private static final int MAX_RADIUS = 16;

    private static final Set<Block> WORKSTATIONS = Set.of(
            Blocks.CRAFTING_TABLE, Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER,
            Blocks.ANVIL, Blocks.SMITHING_TABLE, Blocks.ENCHANTING_TABLE,
            Blocks.BREWING_STAND, Blocks.STONECUTTER, Blocks.LOOM,
            Blocks.GRINDSTONE, Blocks.CARTOGRAPHY_TABLE
    );

    private static final Set<Block> STORAGE = Set.of(
            Blocks.CHEST, Blocks.TRAPPED_CHEST, Blocks.BARREL,
            Blocks.ENDER_CHEST, Blocks.SHULKER_BOX
    );

    private HouseDetector() {
    }

    /**
     * Detects the house around {@code pos}.
     *
     * @param level the level to look in
     * @param pos   the position to test, usually the block at an entity's feet
     * @return the house when {@code pos} is inside an enclosed room, else null
     */
    public static HouseStructure detectHouse(Level level, BlockPos pos) {
        BlockPos start = findOpenStart(level, pos);
        if (start == null) {
            return null;
        }

        Set<BlockPos> room = new LinkedHashSet<>();
        Set<BlockPos> walls = new LinkedHashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        room.add(start);
        queue.add(start);

        // Flood fill the air space; give up as soon as it leaks out of the bounds
        while (!queue.isEmpty()) {
            BlockPos current = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                // A block bordering several cells is read and recorded only once, so walls holds
                // each border block once.
                if (room.contains(next) || walls.contains(next)) {
                    continue;
                }
                // A solid neighbour becomes a wall even outside the radius, so only air can make
                // the space count as open.
                if (!level.getBlockState(next).isAir()) {
                    walls.add(next);
                    continue;
                }
                // The size check runs before the add, so the room never holds more than MAX_CELLS
                // cells. The radius is measured from pos, not from start, which may be one block
                // above pos.
                if (!isWithinRadius(pos, next) || room.size() >= MAX_CELLS) {
                    LOGGER.trace("Space around {} is not enclosed", pos);
                    return null;
                }
                room.add(next);
                queue.add(next);
            }
        }

        HouseStructure.Builder builder = new HouseStructure.Builder();
        addFurniture(level, walls, builder);

        // The room always holds at least start, so every bound is set by the loop below.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos cell : room) {
            minX = Math.min(minX, cell.getX());
            minY = Math.min(minY, cell.getY());
            minZ = Math.min(minZ, cell.getZ());
            maxX = Math.max(maxX, cell.getX());
            maxY = Math.max(maxY, cell.getY());
            maxZ = Math.max(maxZ, cell.getZ());
        }

        // Block coordinates are lower corners, so the box ends one past the largest cell: a single
        // cell at x = 2 spans 2 to 3. The centre uses integer division, so minX 0 and maxX 3 give
        // 1, and -3 and 0 give -1.
        HouseStructure house = builder
                .bounds(new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1))
                .center(new BlockPos((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2))
                .hasRoof(isClosedOnSide(room, walls, Direction.UP))
                .hasFloor(isClosedOnSide(room, walls, Direction.DOWN))
                .isFullyEnclosed(true)
                .volume(room.size())
                .build();

        LOGGER.debug("Detected house around {}: {}", pos, house);
        return house;
    }

    /**
     * Finds the air cell to start the fill from: {@code pos} itself, or the block
     * above it when {@code pos} holds something low (a bed, a carpet...).
     */
    private static BlockPos findOpenStart(Level level, BlockPos pos) {
        // Only pos and the block directly above it are tried; if both hold something, no house is
        // found.
        if (level.getBlockState(pos).isAir()) {
            return pos;
        }
        BlockPos above = pos.above();
        if (level.getBlockState(above).isAir()) {
            return above;
        }
        return null;
    }

    /**
     * Records the doors, beds, workstations and storage among the blocks that border the room.
     */
    private static void addFurniture(Level level, Set<BlockPos> walls, HouseStructure.Builder builder) {
        Set<BlockPos> doors = new LinkedHashSet<>();
        for (BlockPos wall : walls) {
            BlockState state = level.getBlockState(wall);
            Block block = state.getBlock();

            if (block instanceof DoorBlock) {
                // A door is two blocks high: record it once, by its lower half
                boolean isUpperHalf = level.getBlockState(wall.below()).getBlock() instanceof DoorBlock;
                doors.add(isUpperHalf ? wall.below() : wall);
            } else if (block instanceof BedBlock) {
                // A bed is two blocks long: record it once, by its head
                if (state.getValue(BedBlock.PART) == BedPart.HEAD) {
                    builder.addBed(wall);
                }
            } else if (WORKSTATIONS.contains(block)) {
                builder.addWorkstation(wall);
            } else if (STORAGE.contains(block) || block instanceof ShulkerBoxBlock) {
                builder.addStorage(wall);
            }
        }
        // Doors are added after the loop, once each, in the order first met.
        doors.forEach(builder::addDoor);
    }

    /**
     * Checks that every room cell is closed by a wall on the given side
     * (a roof for {@link Direction#UP}, a floor for {@link Direction#DOWN}).
     */
    private static boolean isClosedOnSide(Set<BlockPos> room, Set<BlockPos> walls, Direction side) {
        for (BlockPos cell : room) {
            BlockPos next = cell.relative(side);
            if (!room.contains(next) && !walls.contains(next)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether {@code pos} lies within {@value #MAX_RADIUS} blocks of {@code origin} on every axis.
     */
    private static boolean isWithinRadius(BlockPos origin, BlockPos pos) {
        // This is a box, not a sphere: each axis may differ by up to 16, a cube 33 blocks wide
        // centred on origin.
        return Math.abs(pos.getX() - origin.getX()) <= MAX_RADIUS
                && Math.abs(pos.getY() - origin.getY()) <= MAX_RADIUS
                && Math.abs(pos.getZ() - origin.getZ()) <= MAX_RADIUS;
    }
}
