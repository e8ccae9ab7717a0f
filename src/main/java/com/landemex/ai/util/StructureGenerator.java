package com.landemex.ai.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Generates the block positions of simple structures (walls, floors, cubes,
 * houses, towers, pyramids, bridges) for building plans.
 * <p>
 * Every method returns positions without duplicates, ordered bottom-up (lowest Y
 * first) so that the structure can be placed layer by layer. Sizes that are zero
 * or negative give an empty list. Structures extend from {@code start} towards
 * positive X and Z unless stated otherwise.
 */
public final class StructureGenerator {

    private StructureGenerator() {
    }

    /**
     * Generates a wall along the X axis: {@code length} blocks long, {@code height} blocks high.
     */
    public static List<BlockPos> generateWall(BlockPos start, int length, int height) {
        if (length <= 0 || height <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < length; x++) {
                blocks.add(start.offset(x, y, 0));
            }
        }
        return toBottomUpList(blocks);
    }

    /**
     * Generates a wall along the Z axis: {@code length} blocks long, {@code height} blocks high.
     */
    public static List<BlockPos> generateWallZ(BlockPos start, int length, int height) {
        if (length <= 0 || height <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                blocks.add(start.offset(0, y, z));
            }
        }
        return toBottomUpList(blocks);
    }

    /**
     * Generates a flat floor at the height of {@code start}:
     * {@code width} blocks along X, {@code length} blocks along Z.
     */
    public static List<BlockPos> generateFloor(BlockPos start, int width, int length) {
        if (width <= 0 || length <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();
        addLayer(blocks, start, width, length);
        return toBottomUpList(blocks);
    }

    /**
     * Generates the shell of a box (its six faces, the inside left empty):
     * {@code width} along X, {@code length} along Z, {@code height} along Y.
     */
    public static List<BlockPos> generateHollowCube(BlockPos start, int width, int length, int height) {
        if (width <= 0 || length <= 0 || height <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < length; z++) {
                    boolean onShell = y == 0 || y == height - 1
                            || x == 0 || x == width - 1
                            || z == 0 || z == length - 1;
                    if (onShell) {
                        blocks.add(start.offset(x, y, z));
                    }
                }
            }
        }
        return toBottomUpList(blocks);
    }

    /**
     * Generates a solid box: {@code width} along X, {@code length} along Z, {@code height} along Y.
     */
    public static List<BlockPos> generateFilledCube(BlockPos start, int width, int length, int height) {
        if (width <= 0 || length <= 0 || height <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (int y = 0; y < height; y++) {
            addLayer(blocks, start.offset(0, y, 0), width, length);
        }
        return toBottomUpList(blocks);
    }

    /**
     * Generates a simple house: {@code width} along X, {@code length} along Z.
     * <ul>
     *   <li>a floor at the height of {@code start},</li>
     *   <li>four walls {@code height} blocks high on top of the floor, with a
     *       door-sized gap (1 wide, 2 high) in the middle of the front wall
     *       (the wall at the lowest Z) when the house is at least 3 wide,</li>
     *   <li>a flat roof on top of the walls.</li>
     * </ul>
     * The whole house is therefore {@code height + 2} blocks tall.
     */
    public static List<BlockPos> generateHouse(BlockPos start, int width, int length, int height) {
        if (width <= 0 || length <= 0 || height <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();

        // Floor
        addLayer(blocks, start, width, length);

        // Walls, leaving a gap for the door in the front wall
        addWalls(blocks, start.above(), width, length, height, width >= 3 ? width / 2 : -1);

        // Flat roof
        addLayer(blocks, start.offset(0, height + 1, 0), width, length);

        return toBottomUpList(blocks);
    }

    /**
     * Generates a tower: hollow walls {@code height} blocks high around a
     * {@code width} x {@code length} area, without floor or roof, so it can be
     * climbed inside or topped off later.
     */
    public static List<BlockPos> generateTower(BlockPos start, int width, int length, int height) {
        if (width <= 0 || length <= 0 || height <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();
        addWalls(blocks, start, width, length, height, -1);
        return toBottomUpList(blocks);
    }

    /**
     * Generates a solid stepped pyramid. The base is a {@code baseSize} x
     * {@code baseSize} square at the height of {@code start}; each layer above
     * shrinks by one block on every side, until the layer would be empty.
     * Solid layers keep every block resting on the one below.
     */
    public static List<BlockPos> generatePyramid(BlockPos start, int baseSize) {
        if (baseSize <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();
        for (int level = 0; baseSize - 2 * level > 0; level++) {
            int size = baseSize - 2 * level;
            addLayer(blocks, start.offset(level, level, level), size, size);
        }
        return toBottomUpList(blocks);
    }

    /**
     * Generates a straight bridge {@code length} blocks long, along X when
     * {@code alongX} is true, else along Z. The deck is 3 blocks wide and centred
     * on {@code start} (one block to each side of it), at the height of
     * {@code start}; a 1-high railing runs along both edges of the deck.
     */
    public static List<BlockPos> generateBridge(BlockPos start, int length, boolean alongX) {
        if (length <= 0) {
            return new ArrayList<>();
        }
        Set<BlockPos> blocks = new LinkedHashSet<>();

        // Deck (y = 0) and railings on its two edges (y = 1)
        for (int y = 0; y <= 1; y++) {
            for (int along = 0; along < length; along++) {
                for (int across = -1; across <= 1; across++) {
                    boolean isDeck = y == 0;
                    boolean isRailing = y == 1 && across != 0;
                    if (isDeck || isRailing) {
                        BlockPos pos = alongX
                                ? start.offset(along, y, across)
                                : start.offset(across, y, along);
                        blocks.add(pos);
                    }
                }
            }
        }
        return toBottomUpList(blocks);
    }

    /**
     * Adds the four walls around a {@code width} (X) x {@code length} (Z) area, {@code height} high from
     * {@code corner}; with {@code doorX} 0 or more, a door gap 2 high is left at that X in the wall at the lowest Z.
     */
    private static void addWalls(Set<BlockPos> blocks, BlockPos corner, int width, int length, int height, int doorX) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int z = 0; z < length; z++) {
                    boolean onWall = x == 0 || x == width - 1 || z == 0 || z == length - 1;
                    boolean inDoorway = z == 0 && x == doorX && y < 2;
                    if (onWall && !inDoorway) {
                        blocks.add(corner.offset(x, y, z));
                    }
                }
            }
        }
    }

    /**
     * Adds a flat {@code width} (X) x {@code length} (Z) layer whose corner is {@code corner}.
     */
    private static void addLayer(Set<BlockPos> blocks, BlockPos corner, int width, int length) {
        for (int x = 0; x < width; x++) {
            for (int z = 0; z < length; z++) {
                blocks.add(corner.offset(x, 0, z));
            }
        }
    }

    /**
     * Turns the collected positions into a list ordered by Y (stable, so the
     * order within a layer is kept).
     */
    private static List<BlockPos> toBottomUpList(Set<BlockPos> blocks) {
        List<BlockPos> list = new ArrayList<>(blocks);
        list.sort(Comparator.comparingInt(BlockPos::getY));
        return list;
    }
}
