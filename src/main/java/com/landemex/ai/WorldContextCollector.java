/*
 * Builds a snapshot of what a companion mob can perceive and renders it as a markdown-like text
 * prompt for a language model. collectContext creates one ContextData and fills it through a fixed
 * series of collectors: time and weather, the mob's own state, its owner's state, a cube scan for
 * notable blocks it can see, a box scan for entities it can see, house detection and building
 * progress. The block and entity scans share hasLineOfSight, a ray cast that lets see-through
 * blocks pass. formatContextForLLM then reads that ContextData back, plus a few live block lookups
 * around the mob, and writes it out in sections. Queued actions, action feedback, chat history and
 * the player message are read during formatting but not set by these collectors.
 */
package com.landemex.ai;

import com.landemex.ai.model.ContextData;
import com.landemex.ai.model.HouseStructure;
import com.landemex.ai.util.HouseDetector;
import com.landemex.ai.util.TreeDetector;
import com.landemex.entity.GirlfriendEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects world state context for the AI decision-making system.
 * Sees all around (360°) and keeps only what is in line of sight.
 */
public class WorldContextCollector {
    /**
     * Used only for debug output about the detected house and the active building project.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WorldContextCollector.class);

    /**
     * Half-width of the scanned cube, so 15 means 31 × 31 × 31 = 29,791 positions read per call.
     * The formatter's header text hardcodes "15", so it must be changed along with this value.
     */
    private static final int BLOCK_SCAN_RADIUS = 15;
    /**
     * Half-width of the entity search box, giving 40 blocks per side. Corners of the box lie up to
     * about 34.6 blocks (20 × √3) from the centre. The header "within 20 blocks" in the formatter
     * is literal text.
     */
    private static final int ENTITY_SCAN_RADIUS = 20;
    /**
     * Each block type keeps at most this many entries, nearest first. formatBlockGroup then
     * reports this capped count and prints only the first two positions.
     */
    private static final int MAX_BLOCKS_PER_TYPE = 10;

    // Interesting blocks that the girlfriend should know about (gatherable, loot, valuable)
    private static final Set<Block> INTERESTING_BLOCKS = Set.of(
            // Ores (diamonds, iron, etc.)
            Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE,
            Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE,
            Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE,
            Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE,
            Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE,
            Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE,
            Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE,
            Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE,
            Blocks.ANCIENT_DEBRIS, // Nether rare!
            Blocks.NETHER_QUARTZ_ORE,
            Blocks.NETHER_GOLD_ORE,

            // Crafting & Utility
            Blocks.CRAFTING_TABLE, Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER,
            Blocks.ANVIL, Blocks.SMITHING_TABLE, Blocks.ENCHANTING_TABLE,
            Blocks.BREWING_STAND, Blocks.STONECUTTER, Blocks.LOOM,
            Blocks.GRINDSTONE, Blocks.CARTOGRAPHY_TABLE,

            // Storage & Containers
            Blocks.CHEST, Blocks.BARREL, Blocks.ENDER_CHEST,
            Blocks.SHULKER_BOX, Blocks.TRAPPED_CHEST, Blocks.HOPPER,

            // Farming & Food
            Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES, Blocks.BEETROOTS,
            Blocks.MELON, Blocks.PUMPKIN, Blocks.SWEET_BERRY_BUSH,
            Blocks.CAKE, Blocks.HAY_BLOCK,

            // Wood & Trees (useful for building)
            Blocks.OAK_LOG, Blocks.SPRUCE_LOG, Blocks.BIRCH_LOG,
            Blocks.JUNGLE_LOG, Blocks.ACACIA_LOG, Blocks.DARK_OAK_LOG,
            Blocks.MANGROVE_LOG, Blocks.CHERRY_LOG,

            // Doors & Access
            Blocks.IRON_DOOR, Blocks.OAK_DOOR, Blocks.SPRUCE_DOOR, Blocks.BIRCH_DOOR,
            Blocks.LEVER, Blocks.STONE_BUTTON, Blocks.OAK_BUTTON,
            Blocks.IRON_TRAPDOOR, Blocks.OAK_TRAPDOOR,

            // Redstone
            Blocks.REDSTONE_LAMP, Blocks.DISPENSER, Blocks.DROPPER,
            Blocks.NOTE_BLOCK,

            // Dangerous/Notable
            Blocks.LAVA, Blocks.FIRE, Blocks.TNT, Blocks.MAGMA_BLOCK,
            Blocks.CACTUS, Blocks.WITHER_ROSE,

            // Special
            Blocks.SPAWNER, Blocks.END_PORTAL_FRAME, Blocks.NETHER_PORTAL,
            Blocks.BEACON, Blocks.CONDUIT,

            // Bed
            Blocks.WHITE_BED, Blocks.RED_BED, Blocks.BLUE_BED,
            Blocks.GREEN_BED, Blocks.RESPAWN_ANCHOR
    );

    /**
     * Block priority levels for filtering and display.
     */
    private enum BlockPriority {
        /**
         * Priorities are used as HashMap keys when formatting. HIGH and MEDIUM groups are always
         * printed when present. LOW is printed only when neither of the other two has any entry.
         */
        HIGH,    // Valuable resources and logs
        MEDIUM,  // Useful resources, crafting/storage blocks
        LOW      // Informational blocks
    }

    /**
     * Determines the priority of a block based on its type and function.
     */
    private static BlockPriority getBlockPriority(Block block) {
        // High priority: Valuable resources, logs, important ores
        if (TreeDetector.isLog(block)) {
            // Checked first, so any block TreeDetector.isLog accepts is HIGH regardless of the ore
            // rules below. Only the eight log types in INTERESTING_BLOCKS can arrive here from the
            // scan.
            return BlockPriority.HIGH;
        }

        if (block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE ||
            block == Blocks.ANCIENT_DEBRIS ||
            block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) {
            // Diamond, emerald (both variants) and ancient debris are the only ores ranked HIGH.
            // The formatter's suggestion branches cover exactly these plus logs.
            return BlockPriority.HIGH;
        }

        if (block == Blocks.IRON_ORE || block == Blocks.DEEPSLATE_IRON_ORE ||
            block == Blocks.GOLD_ORE || block == Blocks.DEEPSLATE_GOLD_ORE ||
            block == Blocks.COAL_ORE || block == Blocks.DEEPSLATE_COAL_ORE ||
            block == Blocks.COPPER_ORE || block == Blocks.DEEPSLATE_COPPER_ORE) {
            // Lapis, redstone, nether quartz and nether gold ores are not listed here, so they
            // fall through to LOW.
            return BlockPriority.MEDIUM;
        }

        // Medium priority: Functional blocks
        if (block == Blocks.CRAFTING_TABLE || block == Blocks.FURNACE ||
            block == Blocks.CHEST || block == Blocks.BARREL) {
            // Only these four functional blocks are MEDIUM. Other stations and containers, crops,
            // beds, portals and hazards all drop to LOW.
            return BlockPriority.MEDIUM;
        }

        // LOW covers, for example, lava, TNT and spawners. The formatter hides those whenever any
        // HIGH or MEDIUM block is visible.
        return BlockPriority.LOW;
    }

    /**
     * Collect comprehensive context data for the girlfriend AI.
     */
    public static ContextData collectContext(GirlfriendEntity girlfriend) {
        // A new ContextData is built on every call, so nothing is carried over from a previous
        // collection.
        ContextData data = new ContextData();
        Level level = girlfriend.level();

        // Each collector writes its own fields and none reads another's output. collectPlayerState
        // writes nothing when there is no owner, and the formatter then skips the player section
        // because the player name is null.
        collectWorldInfo(data, level);
        collectSelfState(data, girlfriend);
        collectPlayerState(data, girlfriend);
        collectNearbyBlocks(data, girlfriend, level);
        collectNearbyEntities(data, girlfriend, level);
        collectHouseInfo(data, girlfriend, level);
        collectBuildingProject(data, girlfriend);

        return data;
    }

    private static void collectWorldInfo(ContextData data, Level level) {
        // Get Minecraft time of day (0-24000 ticks)
        long dayTime = level.getDayTime() % 24000;
        // getDayTime keeps counting across days, so the modulo folds it into one 24000-tick day.
        // That day is split into four 6000-tick quarters. For example, 30000 becomes 6000, which
        // is "afternoon", and 23999 is "night".
        String timeOfDay;
        if (dayTime < 6000) timeOfDay = "morning";
        else if (dayTime < 12000) timeOfDay = "afternoon";
        else if (dayTime < 18000) timeOfDay = "evening";
        else timeOfDay = "night";

        // The folded tick value is kept too; the formatter prints it next to the label.
        data.setTimeOfDay(timeOfDay);
        data.setMinecraftTime(dayTime);

        // Weather
        if (level.isThundering()) {
            // Thunder is tested before rain, so a thunderstorm is reported as "thunder" rather
            // than "rain".
            data.setWeather("thunder");
        } else if (level.isRaining()) {
            data.setWeather("rain");
        } else {
            data.setWeather("clear");
        }

        // Stores the dimension's resource location as text, for example "minecraft:overworld".
        data.setDimension(level.dimension().location().toString());
    }

    private static void collectSelfState(ContextData data, GirlfriendEntity girlfriend) {
        data.setSelfPosition(girlfriend.blockPosition());
        data.setSelfHealth(girlfriend.getHealth());

        // Get all inventory slots
        List<ItemStack> inventory = new ArrayList<>();
        // Every slot is copied, including empty stacks, so list index equals slot index. The
        // formatter prints slots by that index.
        for (int i = 0; i < girlfriend.getInventorySize(); i++) {
            inventory.add(girlfriend.getInventoryItem(i));
        }
        data.setInventory(inventory);

        String currentAction = girlfriend.getCurrentAction();
        // A null action is stored as "Idle", so the formatter always has text to print.
        data.setCurrentAction(currentAction != null ? currentAction : "Idle");

        // Distance boundary configuration
        data.setMaxDistanceFromOwner(girlfriend.getMaxDistanceFromOwner());

        // Get biome information
        String biome = girlfriend.level().getBiome(girlfriend.blockPosition()).toString();
        // Stores the toString() of whatever getBiome returns, not a separately looked-up display
        // name.
        data.setBiome(biome);

        // Check if recently attacked
        if (girlfriend.wasRecentlyAttacked()) {
            // The attack fields are set only in this branch. When there was no recent attack they
            // keep ContextData's initial values and the formatter skips the attack section.
            data.setWasRecentlyAttacked(true);
            data.setDamageTaken(girlfriend.getLastDamageAmount());

            // Try to get attacker's name from UUID
            UUID attackerUUID = girlfriend.getLastAttackerUUID();
            // Falls back to "Unknown" in three cases: the UUID is null, the level is not a
            // ServerLevel, or no entity with that UUID is found.
            String attackerName = "Unknown";
            if (attackerUUID != null && girlfriend.level() instanceof ServerLevel serverLevel) {
                // ServerLevel.getEntity searches only this level, so an attacker that left the
                // dimension or was removed resolves to null.
                Entity attacker = serverLevel.getEntity(attackerUUID);
                if (attacker != null) {
                    attackerName = attacker.getName().getString();
                }
            }
            data.setAttackerName(attackerName);
        }
    }

    private static void collectPlayerState(ContextData data, GirlfriendEntity girlfriend) {
        Player player = girlfriend.getOwner();
        // Without an owner, none of the player fields are set; every later use of them in the
        // formatter sits behind the player-name null check.
        if (player == null) return;

        data.setPlayerName(player.getName().getString());
        data.setPlayerPosition(player.blockPosition());
        data.setDistanceToPlayer(girlfriend.distanceTo(player));
        data.setPlayerHealth(player.getHealth());
        // The vanilla food level, an integer from 0 to 20.
        data.setPlayerFood(player.getFoodData().getFoodLevel());
        data.setPlayerXpLevel(player.experienceLevel);
        data.setPlayerSleeping(player.isSleeping());

        // Get active potion effects (using getActiveEffects() which returns Collection)
        Collection<MobEffectInstance> effects = player.getActiveEffects();
        // Copied into a new list so the snapshot's list is separate from the player's live effect
        // collection. The effect instances inside are the same objects.
        data.setPlayerEffects(new ArrayList<>(effects));

        // Get equipped items
        Map<String, ItemStack> equipment = new HashMap<>();
        // Vanilla armor slots run from 0 (feet) to 3 (head), hence the reversed indices. The map
        // is a HashMap, so the formatter prints these entries in no fixed order.
        equipment.put("head", player.getInventory().getArmor(3));
        equipment.put("chest", player.getInventory().getArmor(2));
        equipment.put("legs", player.getInventory().getArmor(1));
        equipment.put("feet", player.getInventory().getArmor(0));
        equipment.put("main_hand", player.getMainHandItem());
        equipment.put("off_hand", player.getOffhandItem());
        data.setPlayerEquipment(equipment);

        // The player's look target is not determined
        data.setPlayerLookingAt("Unknown");
    }

    private static void collectNearbyBlocks(ContextData data, GirlfriendEntity girlfriend, Level level) {
        BlockPos center = girlfriend.blockPosition();
        Vec3 eyePos = girlfriend.getEyePosition();
        // Maps each block type to the positions where it is visible. Being a HashMap, its type
        // order in the output is unspecified.
        Map<Block, List<ContextData.BlockInfo>> nearbyBlocks = new HashMap<>();

        // Scan in radius but only collect visible blocks
        for (int x = -BLOCK_SCAN_RADIUS; x <= BLOCK_SCAN_RADIUS; x++) {
            // The scan covers a cube, not a sphere: a corner offset of (15, 15, 15) is about 26
            // blocks away.
            for (int y = -BLOCK_SCAN_RADIUS; y <= BLOCK_SCAN_RADIUS; y++) {
                for (int z = -BLOCK_SCAN_RADIUS; z <= BLOCK_SCAN_RADIUS; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    Block block = state.getBlock();

                    // Skip air and non-interesting blocks
                    if (block == Blocks.AIR || !INTERESTING_BLOCKS.contains(block)) {
                        // Only exact Block matches from INTERESTING_BLOCKS continue, so for
                        // example a yellow bed or an acacia door is ignored. Filtering here avoids
                        // a ray cast for every other position.
                        continue;
                    }

                    // Calculate distance
                    double distance = Math.sqrt(x * x + y * y + z * z);

                    // Allow very close blocks (within 3 blocks) to bypass line-of-sight
                    // This allows the girlfriend to detect blocks she's standing on or adjacent to
                    boolean isNearby = distance < 3.0;

                    // Distance is measured from block offsets, not from the eyes. Offset (2, 2, 0)
                    // gives √8 ≈ 2.83 and skips the ray cast, while (3, 0, 0) gives exactly 3.0
                    // and needs line of sight.
                    if (!isNearby) {
                        // Check if block is visible (line of sight)
                        Vec3 blockCenter = Vec3.atCenterOf(pos);
                        // The ray aims at the block's centre. hasLineOfSight treats a hit on the
                        // target block itself as visible.
                        if (!hasLineOfSight(eyePos, blockCenter, level, girlfriend)) {
                            continue; // Block is hidden, skip it
                        }
                    }

                    // Add to collection
                    nearbyBlocks.computeIfAbsent(block, k -> new ArrayList<>())
                            .add(new ContextData.BlockInfo(pos, distance));
                }
            }
        }

        // Sort by distance and limit per block type
        for (Map.Entry<Block, List<ContextData.BlockInfo>> entry : nearbyBlocks.entrySet()) {
            // Nearest-first order is required downstream: the formatter uses element 0 as the
            // closest block and prints the first two positions.
            List<ContextData.BlockInfo> blocks = entry.getValue();
            blocks.sort(Comparator.comparingDouble(ContextData.BlockInfo::getDistance));
            if (blocks.size() > MAX_BLOCKS_PER_TYPE) {
                // Keeps only the nearest entries. For example, 25 visible oak logs become the 10
                // closest, and the formatter then reports "10 blocks". The subList is a view over
                // the sorted list.
                entry.setValue(blocks.subList(0, MAX_BLOCKS_PER_TYPE));
            }
        }

        data.setNearbyBlocks(nearbyBlocks);
    }

    private static void collectNearbyEntities(ContextData data, GirlfriendEntity girlfriend, Level level) {
        Vec3 center = girlfriend.position();
        Vec3 eyePos = girlfriend.getEyePosition();
        // The box is centred on the feet position and extends ENTITY_SCAN_RADIUS along each axis.
        AABB searchBox = new AABB(
            center.subtract(ENTITY_SCAN_RADIUS, ENTITY_SCAN_RADIUS, ENTITY_SCAN_RADIUS),
            center.add(ENTITY_SCAN_RADIUS, ENTITY_SCAN_RADIUS, ENTITY_SCAN_RADIUS)
        );

        // The girlfriend is passed as the excluded entity, so she never appears in her own list.
        List<Entity> entities = level.getEntities(girlfriend, searchBox);
        List<ContextData.EntityInfo> entityInfos = new ArrayList<>();

        for (Entity entity : entities) {
            // Check if entity is visible (line of sight)
            // Check to entity's eye position for more accurate visibility
            Vec3 targetPos = entity instanceof LivingEntity living ? living.getEyePosition() : entity.position();
            // Living entities are tested at eye height and others at their position. The ray cast
            // runs before the type checks below, so entities of other kinds are cast to and then
            // dropped.
            if (!hasLineOfSight(eyePos, targetPos, level, girlfriend)) {
                continue; // Entity is hidden, skip it
            }

            // Distance uses entity positions (feet), not eyes; the list is sorted by this value at
            // the end.
            double distance = girlfriend.distanceTo(entity);
            BlockPos pos = entity.blockPosition();
            String name = entity.getName().getString();
            String type = entity.getType().toString();

            // Only players, Mob instances and dropped items are recorded. Every other entity type
            // is discarded here.
            if (entity instanceof Player player) {
                entityInfos.add(new ContextData.EntityInfo(
                    type, "player", pos, distance, name,
                    player.getHealth(), player.getMaxHealth(), "Active"
                ));
            } else if (entity instanceof Mob mob) {
                // Category depends only on whether the mob has a target. A zombie with no target
                // is reported as "passive", and any mob holding a target is reported as "hostile".
                String category = mob.getTarget() != null ? "hostile" : "passive";
                String status = mob.getTarget() != null ? "Targeting " + mob.getTarget().getName().getString() : "Wandering";
                entityInfos.add(new ContextData.EntityInfo(
                    type, category, pos, distance, name,
                    mob.getHealth(), mob.getMaxHealth(), status
                ));
            } else if (entity instanceof ItemEntity itemEntity) {
                // The name combines display name and stack size, for example "Oak Log x12".
                ItemStack stack = itemEntity.getItem();
                String itemName = stack.getHoverName().getString() + " x" + stack.getCount();
                // Items get 0 health and 0 max health. The formatter hides health for them because
                // it prints health only when max health is above 0. The "item:" prefix is searched
                // for value keywords later.
                entityInfos.add(new ContextData.EntityInfo(
                    "item:" + stack.getItem().toString(), "item", pos, distance,
                    itemName, 0, 0, "On ground"
                ));
            }
        }

        // Sort by distance
        entityInfos.sort(Comparator.comparingDouble(ContextData.EntityInfo::getDistance));
        // Sorted nearest first. The formatter's grouping keeps this order within each category.
        data.setNearbyEntities(entityInfos);
    }

    /**
     * Checks if there is a line of sight between two positions.
     * Returns true if the path is clear or if blocking blocks are transparent.
     */
    private static boolean hasLineOfSight(Vec3 from, Vec3 to, Level level, Entity entity) {
        // Create a ray cast from 'from' to 'to'
        ClipContext context = new ClipContext(
            from,
            to,
            ClipContext.Block.COLLIDER, // Use COLLIDER to properly check solid blocks
            ClipContext.Fluid.NONE,      // Ignore fluids
            entity
        );

        // COLLIDER shapes mean blocks without a collision box, such as flowers or short grass, do
        // not stop the ray. Fluids are ignored entirely, and the entity is passed as the collision
        // context.
        BlockHitResult result = level.clip(context);

        // If no block was hit, or the ray reached the target block itself, we have clear line of sight
        if (result.getType() == HitResult.Type.MISS || result.getBlockPos().equals(BlockPos.containing(to.x, to.y, to.z))) {
            // Reaching the block that contains the target point counts as clear. That block is the
            // ore or chest being tested, or the block holding an entity's eyes.
            return true;
        }

        // A block was hit, check if it's transparent
        BlockPos hitPos = result.getBlockPos();
        // Only the first hit block is examined. If it is see-through, the method returns true
        // without casting beyond it, so what lies behind that block is not checked.
        BlockState hitState = level.getBlockState(hitPos);

        // Consider the block transparent if it's see-through
        return isTransparentBlock(hitState);
    }

    /**
     * Formats a group of blocks for display, showing block type, count, and position hints.
     */
    private static void formatBlockGroup(StringBuilder sb, Map<Block, List<ContextData.BlockInfo>> blocks) {
        // Each map entry becomes one summary line plus up to two position lines.
        for (Map.Entry<Block, List<ContextData.BlockInfo>> entry : blocks.entrySet()) {
            Block block = entry.getKey();
            List<ContextData.BlockInfo> blockList = entry.getValue();

            // The count is the capped list size from collectNearbyBlocks, at most
            // MAX_BLOCKS_PER_TYPE, not the number that actually exist nearby.
            sb.append("- ").append(block.getName().getString())
              .append(": ").append(blockList.size()).append(" blocks");

            // Add helpful context for certain block types
            if (TreeDetector.isLog(block)) {
                // Log types get a note describing tree mining; the TreeDetector check matches the
                // one getBlockPriority uses for HIGH.
                sb.append(" [TREE - will auto-mine all connected logs bottom-to-top]");
            }
            if (block == Blocks.LAVA || block == Blocks.FIRE) {
                // Marks hazards inline. These are LOW priority, so this marker appears only when
                // the LOW group is printed.
                sb.append(" ⚠️ DANGER");
            }
            if (block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE ||
                block == Blocks.ANCIENT_DEBRIS) {
                // Marks the rarest ores with a star; emerald is not included here.
                sb.append(" ⭐");
            }

            sb.append("\n");

            // Show position of closest block
            if (!blockList.isEmpty()) {
                // Prints at most two positions, and the first is the nearest because of the
                // earlier sort. A line looks like "    Closest at: (10, 64, -3) - 4.2 blocks
                // away".
                for (int i = 0; i < Math.min(2, blockList.size()); i++) {
                    ContextData.BlockInfo blockInfo = blockList.get(i);
                    BlockPos pos = blockInfo.getPosition();
                    sb.append("    ");
                    if (i == 0) {
                        sb.append("Closest at: ");
                    } else {
                        sb.append("Also at: ");
                    }
                    sb.append("(").append(pos.getX()).append(", ")
                      .append(pos.getY()).append(", ")
                      .append(pos.getZ()).append(") - ")
                      .append(String.format("%.1f", blockInfo.getDistance()))
                      .append(" blocks away\n");
                }
            }
        }
    }

    /**
     * Checks if a block is transparent (allows sight through it).
     */
    private static boolean isTransparentBlock(BlockState state) {
        // Air never blocks sight.
        if (state.isAir()) return true;

        // The explicit block lists are checked first. Any other block falls back to canOcclude(),
        // so a full stone block stops sight and a block that cannot occlude does not.
        Block block = state.getBlock();

        // Glass blocks
        if (block == Blocks.GLASS || block == Blocks.GLASS_PANE ||
            block == Blocks.WHITE_STAINED_GLASS || block == Blocks.WHITE_STAINED_GLASS_PANE ||
            block == Blocks.ORANGE_STAINED_GLASS || block == Blocks.ORANGE_STAINED_GLASS_PANE ||
            block == Blocks.MAGENTA_STAINED_GLASS || block == Blocks.MAGENTA_STAINED_GLASS_PANE ||
            block == Blocks.LIGHT_BLUE_STAINED_GLASS || block == Blocks.LIGHT_BLUE_STAINED_GLASS_PANE ||
            block == Blocks.YELLOW_STAINED_GLASS || block == Blocks.YELLOW_STAINED_GLASS_PANE ||
            block == Blocks.LIME_STAINED_GLASS || block == Blocks.LIME_STAINED_GLASS_PANE ||
            block == Blocks.PINK_STAINED_GLASS || block == Blocks.PINK_STAINED_GLASS_PANE ||
            block == Blocks.GRAY_STAINED_GLASS || block == Blocks.GRAY_STAINED_GLASS_PANE ||
            block == Blocks.LIGHT_GRAY_STAINED_GLASS || block == Blocks.LIGHT_GRAY_STAINED_GLASS_PANE ||
            block == Blocks.CYAN_STAINED_GLASS || block == Blocks.CYAN_STAINED_GLASS_PANE ||
            block == Blocks.PURPLE_STAINED_GLASS || block == Blocks.PURPLE_STAINED_GLASS_PANE ||
            block == Blocks.BLUE_STAINED_GLASS || block == Blocks.BLUE_STAINED_GLASS_PANE ||
            block == Blocks.BROWN_STAINED_GLASS || block == Blocks.BROWN_STAINED_GLASS_PANE ||
            block == Blocks.GREEN_STAINED_GLASS || block == Blocks.GREEN_STAINED_GLASS_PANE ||
            block == Blocks.RED_STAINED_GLASS || block == Blocks.RED_STAINED_GLASS_PANE ||
            block == Blocks.BLACK_STAINED_GLASS || block == Blocks.BLACK_STAINED_GLASS_PANE ||
            block == Blocks.TINTED_GLASS) {
            // All glass and glass panes, stained and tinted alike, count as see-through.
            return true;
        }

        // Leaves (partially transparent)
        if (block == Blocks.OAK_LEAVES || block == Blocks.SPRUCE_LEAVES ||
            block == Blocks.BIRCH_LEAVES || block == Blocks.JUNGLE_LEAVES ||
            block == Blocks.ACACIA_LEAVES || block == Blocks.DARK_OAK_LEAVES ||
            block == Blocks.MANGROVE_LEAVES || block == Blocks.CHERRY_LEAVES ||
            block == Blocks.AZALEA_LEAVES || block == Blocks.FLOWERING_AZALEA_LEAVES) {
            // All listed leaf types count as see-through, so trees do not hide what is behind
            // their canopy.
            return true;
        }

        // Water and ice
        if (block == Blocks.WATER || block == Blocks.ICE || block == Blocks.FROSTED_ICE ||
            block == Blocks.PACKED_ICE || block == Blocks.BLUE_ICE) {
            // Water and every ice variant count as see-through.
            return true;
        }

        // Plants and vegetation
        if (block == Blocks.TALL_GRASS || block == Blocks.SHORT_GRASS ||
            block == Blocks.FERN || block == Blocks.LARGE_FERN ||
            block == Blocks.SEAGRASS || block == Blocks.TALL_SEAGRASS ||
            block == Blocks.VINE || block == Blocks.WEEPING_VINES || block == Blocks.TWISTING_VINES) {
            // Grass, ferns, seagrass and vines count as see-through.
            return true;
        }

        // Flowers
        if (block == Blocks.DANDELION || block == Blocks.POPPY ||
            block == Blocks.BLUE_ORCHID || block == Blocks.ALLIUM ||
            block == Blocks.AZURE_BLUET || block == Blocks.RED_TULIP ||
            block == Blocks.ORANGE_TULIP || block == Blocks.WHITE_TULIP ||
            block == Blocks.PINK_TULIP || block == Blocks.OXEYE_DAISY ||
            block == Blocks.CORNFLOWER || block == Blocks.LILY_OF_THE_VALLEY ||
            block == Blocks.SUNFLOWER || block == Blocks.LILAC ||
            block == Blocks.ROSE_BUSH || block == Blocks.PEONY) {
            // The listed small and tall flowers count as see-through.
            return true;
        }

        // Use the block's occlusion property - if it can't occlude light, it's transparent
        return !state.canOcclude();
    }

    /**
     * Format context data into a readable string for the LLM.
     */
    public static String formatContextForLLM(ContextData data, GirlfriendEntity girlfriend) {
        // Sections are appended in a fixed order: situation, status, immediate blocks, building,
        // attack, player, nearby blocks, entities, feedback, conversation and player message.
        // Every section after the immediate blocks is omitted when its data is absent.
        StringBuilder sb = new StringBuilder();

        // Current situation header
        sb.append("# CURRENT SITUATION\n");
        // Prints the label and the folded tick, for example "Time: afternoon (6000 ticks)".
        sb.append("Time: ").append(data.getTimeOfDay()).append(" (")
          .append(data.getMinecraftTime()).append(" ticks)\n");
        sb.append("Weather: ").append(data.getWeather()).append("\n");
        sb.append("Dimension: ").append(data.getDimension()).append("\n");
        sb.append("Biome: ").append(data.getBiome()).append("\n\n");

        // Self information
        sb.append("# YOUR STATUS\n");
        BlockPos selfPos = data.getSelfPosition();
        sb.append("Position: X: ").append(selfPos.getX())
          .append(", Y: ").append(selfPos.getY())
          .append(", Z: ").append(selfPos.getZ()).append("\n");
        // Health is printed over a fixed 20.0, whatever the entity's actual maximum health is.
        sb.append("Health: ").append(String.format("%.1f", data.getSelfHealth()))
          .append("/20.0 ❤️\n");

        // The "9 slots" text is fixed. The loop below prints as many lines as the inventory list
        // actually holds.
        sb.append("Inventory (9 slots):\n");
        List<ItemStack> inventory = data.getInventory();
        // Slot lines use list indices, for example "  [0] Empty" or "  [2] Cobblestone x32".
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack stack = inventory.get(i);
            if (stack.isEmpty()) {
                sb.append("  [").append(i).append("] Empty\n");
            } else {
                sb.append("  [").append(i).append("] ")
                  .append(stack.getHoverName().getString())
                  .append(" x").append(stack.getCount()).append("\n");
            }
        }

        // Always non-null, because collectSelfState replaces null with "Idle".
        sb.append("Current Action: ").append(data.getCurrentAction()).append("\n");

        // Show queued actions if any
        if (data.getQueuedActions() != null && !data.getQueuedActions().isEmpty()) {
            // Queued actions are joined with arrows, for example "mine → craft".
            sb.append("Queued Actions: ");
            sb.append(String.join(" → ", data.getQueuedActions()));
            sb.append("\n");
        }

        // IMMEDIATE SURROUNDINGS - Always shown, unfiltered
        sb.append("\n# BLOCKS DIRECTLY AROUND YOU\n");
        sb.append("Immediate surroundings (all blocks within 3 blocks, unfiltered):\n");

        // These lookups read the world at formatting time, not from data, so they can differ from
        // the collected snapshot. Nine positions are read: three below, two above, and the four
        // horizontal neighbours at the feet block's Y.
        BlockPos entityPos = girlfriend.blockPosition();
        Level level = girlfriend.level();

        // Blocks below
        sb.append("  Below you:\n");
        // Walks downward from Y-1 to Y-3, skipping air, so gaps just leave no line. Standing at
        // (0, 64, 0), "Y-1" is (0, 63, 0).
        for (int y = -1; y >= -3; y--) {
            BlockPos pos = entityPos.offset(0, y, 0);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                sb.append("    Y").append(y).append(": ")
                  .append(state.getBlock().getName().getString())
                  .append(" at (").append(pos.getX()).append(", ")
                  .append(pos.getY()).append(", ").append(pos.getZ()).append(")\n");
            }
        }

        // Blocks above
        sb.append("  Above you:\n");
        // Checks the two blocks above the feet block, skipping air.
        for (int y = 1; y <= 2; y++) {
            BlockPos pos = entityPos.offset(0, y, 0);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                sb.append("    Y+").append(y).append(": ")
                  .append(state.getBlock().getName().getString())
                  .append(" at (").append(pos.getX()).append(", ")
                  .append(pos.getY()).append(", ").append(pos.getZ()).append(")\n");
            }
        }

        // Blocks at eye level in cardinal directions
        sb.append("  At eye level (horizontal):\n");
        // Standard Minecraft directions: north is -Z, south +Z, east +X and west -X, all at the
        // feet block's Y.
        BlockPos north = entityPos.north();
        BlockPos south = entityPos.south();
        BlockPos east = entityPos.east();
        BlockPos west = entityPos.west();

        BlockState northState = level.getBlockState(north);
        if (!northState.isAir()) {
            sb.append("    North: ").append(northState.getBlock().getName().getString())
              .append(" at (").append(north.getX()).append(", ")
              .append(north.getY()).append(", ").append(north.getZ()).append(")\n");
        }

        BlockState southState = level.getBlockState(south);
        if (!southState.isAir()) {
            sb.append("    South: ").append(southState.getBlock().getName().getString())
              .append(" at (").append(south.getX()).append(", ")
              .append(south.getY()).append(", ").append(south.getZ()).append(")\n");
        }

        BlockState eastState = level.getBlockState(east);
        if (!eastState.isAir()) {
            sb.append("    East: ").append(eastState.getBlock().getName().getString())
              .append(" at (").append(east.getX()).append(", ")
              .append(east.getY()).append(", ").append(east.getZ()).append(")\n");
        }

        BlockState westState = level.getBlockState(west);
        if (!westState.isAir()) {
            sb.append("    West: ").append(westState.getBlock().getName().getString())
              .append(" at (").append(west.getX()).append(", ")
              .append(west.getY()).append(", ").append(west.getZ()).append(")\n");
        }

        // Blank line ending the immediate-surroundings section.
        sb.append("\n");

        // BUILDING PROJECT INFO
        if (data.isBuilding()) {
            sb.append("# 🏗️ CURRENT BUILDING PROJECT\n");
            sb.append("Building: ").append(data.getBuildingProjectName()).append("\n");
            sb.append("Type: ").append(data.getBuildingProjectType()).append("\n");
            sb.append("Progress: ").append(data.getBuildingBlocksPlaced())
              .append("/").append(data.getBuildingBlocksTotal()).append(" blocks");

            // The division is done in double and truncated by the cast: 37/120 gives 30.83, which
            // prints as 30. With a total of 0, 0/0.0 is NaN and casts to 0, while a positive count
            // over 0.0 is Infinity and casts to Integer.MAX_VALUE.
            int progressPercent = (int)((data.getBuildingBlocksPlaced() / (double)data.getBuildingBlocksTotal()) * 100);
            sb.append(" (").append(progressPercent).append("%)\n");

            // The next block can be null, in which case the line is left out.
            if (data.getBuildingNextBlock() != null) {
                BlockPos nextBlock = data.getBuildingNextBlock();
                sb.append("Next block to place: (")
                  .append(nextBlock.getX()).append(", ")
                  .append(nextBlock.getY()).append(", ")
                  .append(nextBlock.getZ()).append(")\n");
            }

            sb.append("💡 TIP: Use the 'interact' tool with action='place' to continue building. ");
            sb.append("Check your inventory for materials.\n");
            sb.append("\n");
        } else if (data.getBuildingProjectName() != null) {
            sb.append("# ✅ PROJECT COMPLETED\n");
            sb.append("Finished: ").append(data.getBuildingProjectName()).append("\n");
            sb.append("Total blocks placed: ").append(data.getBuildingBlocksTotal()).append("\n");
            sb.append("\n");
        }

        // Recent attack warning (highest priority)
        if (data.wasRecentlyAttacked()) {
            sb.append("# ⚠️ RECENT ATTACK ⚠️\n");
            sb.append("You were just attacked by: ").append(data.getAttackerName()).append("\n");
            sb.append("Damage taken: ").append(String.format("%.1f", data.getDamageTaken())).append(" ❤️\n");
            // This is the current health at collection time, printed as the health after the
            // attack.
            sb.append("Your health after attack: ").append(String.format("%.1f", data.getSelfHealth())).append("/20.0 ❤️\n");
            sb.append("\n");
        }

        // Player information
        if (data.getPlayerName() != null) {
            sb.append("# PLAYER STATUS\n");
            sb.append("Name: ").append(data.getPlayerName()).append("\n");
            BlockPos playerPos = data.getPlayerPosition();
            sb.append("Position: X: ").append(playerPos.getX())
              .append(", Y: ").append(playerPos.getY())
              .append(", Z: ").append(playerPos.getZ()).append("\n");

            double distance = data.getDistanceToPlayer();
            double maxDistance = data.getMaxDistanceFromOwner();
            sb.append("Distance from you: ").append(String.format("%.1f", distance)).append(" blocks");

            // Warning based on distance to the boundary
            double warningThreshold = maxDistance * 0.8; // 80% of max distance triggers warning
            // Warns at 80% of the allowed range. With a max of 32 the threshold is 25.6: a
            // distance of 28 prints "4 blocks remaining" and a distance of 32 or more prints the
            // boundary message. %.0f rounds, so 3.5 remaining shows as "4".
            if (distance >= maxDistance) {
                sb.append(" ⚠️ AT BOUNDARY LIMIT! You must stay within ").append(String.format("%.0f", maxDistance)).append(" blocks of player!");
            } else if (distance >= warningThreshold) {
                double remaining = maxDistance - distance;
                sb.append(" ⚠️ WARNING: Approaching boundary limit (").append(String.format("%.0f", remaining)).append(" blocks remaining)");
            }
            sb.append("\n");

            // Always show movement restriction
            sb.append("Movement Restriction: You should stay within ").append(String.format("%.0f", maxDistance)).append(" blocks of player (autonomous range)\n");
            sb.append("Health: ").append(String.format("%.1f", data.getPlayerHealth()))
              .append("/20.0 ❤️\n");
            // The integer food level is printed over a fixed 20.0.
            sb.append("Hunger: ").append(data.getPlayerFood()).append("/20.0 🍗\n");
            sb.append("Experience Level: ").append(data.getPlayerXpLevel()).append("\n");

            // Active effects
            if (data.getPlayerEffects().isEmpty()) {
                sb.append("Active Effects: None\n");
            } else {
                sb.append("Active Effects:\n");
                for (MobEffectInstance effect : data.getPlayerEffects()) {
                    // getEffect() returns a Holder<MobEffect>; unwrap the MobEffect to get the description
                    sb.append("  - ").append(effect.getEffect().value().getDescriptionId())
                      .append(": ").append(effect.getDuration() / 20).append(" seconds");
                    if (effect.getAmplifier() > 0) {
                        sb.append(" (").append(effect.getAmplifier() + 1).append("x)");
                    }
                    sb.append("\n");
                }
            }

            // Equipment
            sb.append("Equipment:\n");
            Map<String, ItemStack> equipment = data.getPlayerEquipment();
            // HashMap iteration means equipment slots appear in no fixed order. Empty stacks are
            // shown as "None".
            for (Map.Entry<String, ItemStack> entry : equipment.entrySet()) {
                ItemStack stack = entry.getValue();
                String itemName = stack.isEmpty() ? "None" : stack.getHoverName().getString();
                sb.append("  - ").append(entry.getKey()).append(": ")
                  .append(itemName).append("\n");
            }

            sb.append("Player is looking at: ").append(data.getPlayerLookingAt()).append("\n\n");
        }

        // Nearby blocks (scan radius of 15 blocks)
        if (!data.getNearbyBlocks().isEmpty()) {
            // The "15" in this header is literal text, not BLOCK_SCAN_RADIUS.
            sb.append("# NEARBY BLOCKS (within 15 blocks, visible)\n");

            // Organize blocks by priority
            Map<BlockPriority, Map<Block, List<ContextData.BlockInfo>>> blocksByPriority = new HashMap<>();

            // Regroups the per-type lists by priority, keeping each list's nearest-first order.
            for (Map.Entry<Block, List<ContextData.BlockInfo>> entry : data.getNearbyBlocks().entrySet()) {
                Block block = entry.getKey();
                BlockPriority priority = getBlockPriority(block);
                blocksByPriority.computeIfAbsent(priority, k -> new HashMap<>()).put(block, entry.getValue());
            }

            // PROACTIVE SUGGESTIONS SECTION (high-priority blocks nearby)
            Map<Block, List<ContextData.BlockInfo>> highPriorityBlocks = blocksByPriority.get(BlockPriority.HIGH);
            // Each stored list was created only when an entry was added to it, so get(0) below
            // never meets an empty list and always returns the nearest block.
            if (highPriorityBlocks != null && !highPriorityBlocks.isEmpty()) {
                sb.append("🎯 PROACTIVE SUGGESTIONS (high-priority resources nearby):\n");
                for (Map.Entry<Block, List<ContextData.BlockInfo>> entry : highPriorityBlocks.entrySet()) {
                    Block block = entry.getKey();
                    ContextData.BlockInfo closestBlock = entry.getValue().get(0);

                    // Generate suggestion based on block type
                    String suggestion = "";
                    // The branches match the HIGH rules in getBlockPriority, so each HIGH block
                    // gets a suggestion. The isEmpty check skips any HIGH block without a branch.
                    if (TreeDetector.isLog(block)) {
                        suggestion = "Consider mining this tree for wood (useful for crafting)";
                    } else if (block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE) {
                        suggestion = "VALUABLE! Mine this diamond ore";
                    } else if (block == Blocks.ANCIENT_DEBRIS) {
                        suggestion = "EXTREMELY VALUABLE! Mine this ancient debris";
                    } else if (block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) {
                        suggestion = "RARE! Mine this emerald ore";
                    }

                    if (!suggestion.isEmpty()) {
                        sb.append("  → ").append(block.getName().getString())
                          .append(" at (").append(closestBlock.getPosition().getX()).append(", ")
                          .append(closestBlock.getPosition().getY()).append(", ")
                          .append(closestBlock.getPosition().getZ()).append(") - ")
                          .append(String.format("%.1f", closestBlock.getDistance())).append(" blocks: ")
                          .append(suggestion).append("\n");
                    }
                }
                sb.append("\n");
            }

            sb.append("Notable blocks detected (360° scan, sorted by priority):\n");

            // Show HIGH priority blocks (most important)
            if (highPriorityBlocks != null) {
                sb.append("\n🔴 HIGH PRIORITY (worth gathering):\n");
                formatBlockGroup(sb, highPriorityBlocks);
            }

            // Show MEDIUM priority blocks
            Map<Block, List<ContextData.BlockInfo>> mediumPriorityBlocks = blocksByPriority.get(BlockPriority.MEDIUM);
            if (mediumPriorityBlocks != null) {
                sb.append("\n🟡 MEDIUM PRIORITY (useful resources):\n");
                formatBlockGroup(sb, mediumPriorityBlocks);
            }

            // Show LOW priority blocks (only if no high/medium priority blocks exist)
            if ((highPriorityBlocks == null || highPriorityBlocks.isEmpty()) &&
                (mediumPriorityBlocks == null || mediumPriorityBlocks.isEmpty())) {
                Map<Block, List<ContextData.BlockInfo>> lowPriorityBlocks = blocksByPriority.get(BlockPriority.LOW);
                if (lowPriorityBlocks != null) {
                    sb.append("\n⚪ LOW PRIORITY (informational):\n");
                    formatBlockGroup(sb, lowPriorityBlocks);
                }
            }

            sb.append("\n");
        }

        // Nearby entities (scan radius of 20 blocks)
        if (!data.getNearbyEntities().isEmpty()) {
            // The "20" in this header is literal text, not ENTITY_SCAN_RADIUS.
            sb.append("# NEARBY ENTITIES (within 20 blocks, visible)\n");

            // Group entities by category
            Map<String, List<ContextData.EntityInfo>> byCategory =
                data.getNearbyEntities().stream()
                    .collect(Collectors.groupingBy(ContextData.EntityInfo::getCategory));

            // List living entities
            List<ContextData.EntityInfo> living = new ArrayList<>();
            // Categories are listed players first, then hostile, then passive. groupingBy keeps
            // encounter order, so each category stays sorted by distance.
            living.addAll(byCategory.getOrDefault("player", List.of()));
            living.addAll(byCategory.getOrDefault("hostile", List.of()));
            living.addAll(byCategory.getOrDefault("passive", List.of()));

            if (!living.isEmpty()) {
                sb.append("Living Entities:\n");
                // Numbering runs continuously across all three categories.
                int count = 1;
                for (ContextData.EntityInfo entityInfo : living) {
                    sb.append(count++).append(". ");
                    sb.append(entityInfo.getCategory()).append(": ").append(entityInfo.getName()).append("\n");
                    sb.append("   - Distance: ").append(String.format("%.1f", entityInfo.getDistance())).append(" blocks");
                    if (entityInfo.getCategory().equals("hostile")) {
                        sb.append(" ⚠️");
                    }
                    sb.append("\n");

                    BlockPos pos = entityInfo.getPosition();
                    sb.append("   - Position: (").append(pos.getX()).append(", ")
                      .append(pos.getY()).append(", ").append(pos.getZ()).append(")\n");

                    // Max health above 0 holds for players and mobs, while items were stored with
                    // 0, so only living entities show a health line.
                    if (entityInfo.getMaxHealth() > 0) {
                        sb.append("   - Health: ")
                          .append(String.format("%.1f", entityInfo.getHealth()))
                          .append("/").append(String.format("%.1f", entityInfo.getMaxHealth()))
                          .append("\n");
                    }
                    // Status is "Active", "Wandering", "Targeting …" or "On ground", depending on
                    // the entity kind recorded by collectNearbyEntities.
                    if (entityInfo.getStatus() != null && !entityInfo.getStatus().isEmpty()) {
                        sb.append("   - Status: ").append(entityInfo.getStatus()).append("\n");
                    }
                }
            }

            // List item entities separately (group all items together)
            List<ContextData.EntityInfo> items = byCategory.getOrDefault("item", List.of());
            // Items keep their nearest-first order from collectNearbyEntities.
            if (!items.isEmpty()) {
                sb.append("\nItem Entities (dropped items):\n");
                for (ContextData.EntityInfo item : items) {
                    sb.append("- ").append(item.getName());

                    BlockPos pos = item.getPosition();
                    sb.append(" at (").append(pos.getX()).append(", ")
                      .append(pos.getY()).append(", ").append(pos.getZ()).append(")");

                    // Show distance so AI knows how far away it is
                    sb.append(" - ").append(String.format("%.1f", item.getDistance())).append(" blocks away");

                    // Add helpful context for valuable items
                    String type = item.getType().toLowerCase();
                    // Lowercased substring match on the "item:" type string, so any item whose
                    // type contains one of these words gets a star.
                    if (type.contains("diamond") || type.contains("ancient_debris") ||
                        type.contains("netherite") || type.contains("emerald")) {
                        sb.append(" ⭐");
                    }

                    sb.append("\n");
                }
            }

            sb.append("\n");
        }

        // Previous action feedback
        if (data.getPreviousActionFeedback() != null && !data.getPreviousActionFeedback().isEmpty()) {
            // Each feedback string is printed as its own bullet line.
            sb.append("# PREVIOUS ACTION RESULTS\n");
            sb.append("Results from your last decision's actions:\n");
            for (String feedback : data.getPreviousActionFeedback()) {
                sb.append("  • ").append(feedback).append("\n");
            }
            sb.append("\n");
        }

        // Recent conversation history
        if (data.getRecentMessages() != null && !data.getRecentMessages().isEmpty()) {
            // The owner name comes from the collected player name, so without an owner no speaker
            // is highlighted.
            sb.append("# RECENT CONVERSATION\n");
            String ownerName = data.getPlayerName();
            for (ContextData.ChatMessage msg : data.getRecentMessages()) {
                // The timestamp is formatted as a tick count by formatTimestamp.
                sb.append("[").append(formatTimestamp(msg.getTimestamp())).append("] ");

                // Highlight if this is your owner/player speaking
                if (ownerName != null && msg.getSpeaker().equals(ownerName)) {
                    // Matching is exact string equality between the speaker and the owner's name.
                    sb.append("**YOUR OWNER** ");
                }

                sb.append("**").append(msg.getSpeaker()).append("**: ");
                sb.append(msg.getMessage()).append("\n");
            }
            sb.append("\n");
        }

        // Player's current message (immediate request) - only show if NOT already in recent conversation history
        if (data.getPlayerMessage() != null && !data.getPlayerMessage().isEmpty()) {
            // Check if this message was already included in the recent messages to avoid duplication
            boolean alreadyInRecent = false;
            // Only the last history entry is compared. The message is suppressed only if that
            // entry has the owner as speaker and exactly the same text, so identical text earlier
            // in the history does not suppress it.
            if (data.getRecentMessages() != null && !data.getRecentMessages().isEmpty()) {
                String ownerName = data.getPlayerName();
                // Check if the last message in conversation history is this message from the owner
                ContextData.ChatMessage lastMessage = data.getRecentMessages().get(data.getRecentMessages().size() - 1);
                // Requires an owner name; without one, the player message section is always
                // printed.
                if (ownerName != null && lastMessage.getSpeaker().equals(ownerName) &&
                    lastMessage.getMessage().equals(data.getPlayerMessage())) {
                    alreadyInRecent = true;
                }
            }

            // Only display this section if the message is NOT already shown in conversation history
            if (!alreadyInRecent) {
                sb.append("# PLAYER MESSAGE\n");
                sb.append(data.getPlayerMessage()).append("\n\n");
            }
        }

        // Nothing here modifies data; the method only reads it and the live blocks around the
        // girlfriend.
        return sb.toString();
    }

    /**
     * Formats a game timestamp as HH:MM:SS
     */
    private static String formatTimestamp(long ticks) {
        // Convert ticks to time (20 ticks = 1 second)
        long seconds = (ticks / 20) % 60;
        // Treats the timestamp as ticks: 20 per second, 1,200 per minute and 72,000 per hour,
        // wrapping at 24 hours. For example, 75,650 ticks gives 3,782 s, 63 min and 1 h, which
        // formats as "01:03:02".
        long minutes = (ticks / 1200) % 60;
        long hours = (ticks / 72000) % 24;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Collect house structural information
     */
    private static void collectHouseInfo(
            ContextData data,
            GirlfriendEntity girlfriend,
            Level level
    ) {
        // Detect current house
        HouseStructure currentHouse = HouseDetector.detectHouse(
            level,
            girlfriend.blockPosition()
        );

        // A null from HouseDetector means no house was found at the girlfriend's block position.
        // Both branches store the result, so a house from an earlier collection never lingers.
        if (currentHouse != null) {
            data.setCurrentHouse(currentHouse);
            LOGGER.debug("Entity is inside house: {}", currentHouse);
        } else {
            data.setCurrentHouse(null);
        }

        // Nearby houses are not collected
        data.setNearbyHouses(new ArrayList<>());
    }

    /**
     * Collect current building project information.
     */
    private static void collectBuildingProject(
            ContextData data,
            GirlfriendEntity girlfriend
    ) {
        // isBuilding is checked before isComplete, so if both report true the active-project
        // branch wins.
        StructureMemory structureMemory = girlfriend.getStructureMemory();

        if (structureMemory.isBuilding()) {
            data.setBuilding(true);
            data.setBuildingProjectName(structureMemory.getProjectName());
            data.setBuildingProjectType(structureMemory.getStructureType());
            data.setBuildingBlocksPlaced(structureMemory.getPlacedCount());
            data.setBuildingBlocksTotal(structureMemory.getTotalBlocks());
            // The next block may be null; the formatter checks for null before printing it.
            data.setBuildingNextBlock(structureMemory.getNextBlock());

            // Logs the project description at debug level only.
            LOGGER.debug("Building project active: {}",
                structureMemory.getProjectDescription());
        } else if (structureMemory.isComplete()) {
            // Project finished
            data.setBuilding(false);
            // The " (completed)" suffix makes the name non-null, which the formatter uses to show
            // its completed section.
            data.setBuildingProjectName(structureMemory.getProjectName() + " (completed)");
            data.setBuildingBlocksPlaced(structureMemory.getTotalBlocks());
            // Placed and total are both set to the total. The formatter's completed section prints
            // only the total.
            data.setBuildingBlocksTotal(structureMemory.getTotalBlocks());
        } else {
            // No active building
            data.setBuilding(false);
        }
    }
}
