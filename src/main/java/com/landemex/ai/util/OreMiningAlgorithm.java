package com.landemex.ai.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recognises ore blocks, rates how valuable they are and finds whole ore veins,
 * so that a vein can be mined in one go.
 */
public final class OreMiningAlgorithm {

    private static final Logger LOGGER = LoggerFactory.getLogger(OreMiningAlgorithm.class);

    /**
     * Upper bound on the number of blocks collected for one vein.
     */
    private static final int MAX_VEIN_SIZE = 64;

    /**
     * How far (in blocks, along any axis) a vein block may be from the start position.
     */
    private static final int MAX_RADIUS = 8;

    /**
     * Description of one kind of ore.
     *
     * @param name     readable name, e.g. "Iron Ore"
     * @param family   ore kind shared by the stone and deepslate variants, e.g. "iron"
     * @param priority how valuable the ore is (8 or more = valuable)
     */
    private record OreInfo(String name, String family, int priority) {
    }

    private static final Map<Block, OreInfo> ORES = Map.ofEntries(
            Map.entry(Blocks.COAL_ORE, new OreInfo("Coal Ore", "coal", 2)),
            Map.entry(Blocks.DEEPSLATE_COAL_ORE, new OreInfo("Deepslate Coal Ore", "coal", 2)),
            Map.entry(Blocks.COPPER_ORE, new OreInfo("Copper Ore", "copper", 3)),
            Map.entry(Blocks.DEEPSLATE_COPPER_ORE, new OreInfo("Deepslate Copper Ore", "copper", 3)),
            Map.entry(Blocks.NETHER_QUARTZ_ORE, new OreInfo("Nether Quartz Ore", "quartz", 3)),
            Map.entry(Blocks.REDSTONE_ORE, new OreInfo("Redstone Ore", "redstone", 4)),
            Map.entry(Blocks.DEEPSLATE_REDSTONE_ORE, new OreInfo("Deepslate Redstone Ore", "redstone", 4)),
            Map.entry(Blocks.NETHER_GOLD_ORE, new OreInfo("Nether Gold Ore", "nether_gold", 4)),
            Map.entry(Blocks.IRON_ORE, new OreInfo("Iron Ore", "iron", 5)),
            Map.entry(Blocks.DEEPSLATE_IRON_ORE, new OreInfo("Deepslate Iron Ore", "iron", 5)),
            Map.entry(Blocks.LAPIS_ORE, new OreInfo("Lapis Lazuli Ore", "lapis", 5)),
            Map.entry(Blocks.DEEPSLATE_LAPIS_ORE, new OreInfo("Deepslate Lapis Lazuli Ore", "lapis", 5)),
            Map.entry(Blocks.GOLD_ORE, new OreInfo("Gold Ore", "gold", 6)),
            Map.entry(Blocks.DEEPSLATE_GOLD_ORE, new OreInfo("Deepslate Gold Ore", "gold", 6)),
            Map.entry(Blocks.EMERALD_ORE, new OreInfo("Emerald Ore", "emerald", 8)),
            Map.entry(Blocks.DEEPSLATE_EMERALD_ORE, new OreInfo("Deepslate Emerald Ore", "emerald", 8)),
            Map.entry(Blocks.DIAMOND_ORE, new OreInfo("Diamond Ore", "diamond", 9)),
            Map.entry(Blocks.DEEPSLATE_DIAMOND_ORE, new OreInfo("Deepslate Diamond Ore", "diamond", 9)),
            Map.entry(Blocks.ANCIENT_DEBRIS, new OreInfo("Ancient Debris", "ancient_debris", 10))
    );

    private OreMiningAlgorithm() {
    }

    /**
     * Checks whether the given block is an ore.
     */
    public static boolean isOre(Block block) {
        return block != null && ORES.containsKey(block);
    }

    /**
     * Gets a readable name for an ore, e.g. "Iron Ore".
     * Returns "Unknown Ore" for blocks that are not ores.
     */
    public static String getOreName(Block block) {
        OreInfo info = block == null ? null : ORES.get(block);
        return info != null ? info.name() : "Unknown Ore";
    }

    /**
     * Gets how valuable an ore is: 8 or more for valuable ores (emerald, diamond,
     * ancient debris), lower for common ones (coal 2 ... gold 6), 0 for non-ores.
     */
    public static int getOrePriority(Block block) {
        OreInfo info = block == null ? null : ORES.get(block);
        return info != null ? info.priority() : 0;
    }

    /**
     * Finds the vein that contains {@code start}.
     * <p>
     * Flood fills over the 26 neighbouring blocks (diagonals included) that hold
     * the same ore; the stone and deepslate variants of an ore count as the same
     * ore, since veins cross that border. The search stays within
     * {@value #MAX_RADIUS} blocks of the start and stops after
     * {@value #MAX_VEIN_SIZE} blocks.
     *
     * @return the vein blocks, starting block first and then by distance of the
     *         fill, or an empty list when {@code start} is not an ore
     */
    public static List<BlockPos> findOreVein(Level level, BlockPos start) {
        OreInfo startOre = ORES.get(level.getBlockState(start).getBlock());
        if (startOre == null) {
            return new ArrayList<>();
        }

        List<BlockPos> vein = ConnectedBlocks.find(level, start, block -> {
            OreInfo ore = ORES.get(block);
            return ore != null && ore.family().equals(startOre.family());
        }, MAX_VEIN_SIZE, MAX_RADIUS, MAX_RADIUS);

        LOGGER.debug("Found {} blocks of {} vein at {}", vein.size(), startOre.name(), start);
        return vein;
    }
}
