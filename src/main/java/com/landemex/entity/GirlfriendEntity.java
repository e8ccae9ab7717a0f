package com.landemex.entity;

import com.landemex.ai.AIDecisionManager;
import com.landemex.ai.ActionExecutor;
import com.landemex.ai.MemorySystem;
import com.landemex.ai.StructureMemory;
import com.landemex.ai.model.ActionRequest;
import com.landemex.config.ClientConfig;
import com.landemex.entity.ai.goal.DoorInteractionGoal;
import com.landemex.entity.ai.goal.ExecuteActionGoal;
import com.landemex.entity.ai.goal.FollowPlayerGoal;
import com.landemex.entity.ai.goal.FollowToSleepGoal;
import com.landemex.entity.ai.goal.LLMDecisionGoal;
import com.landemex.entity.ai.goal.ProactiveBehaviorGoal;
import com.landemex.entity.ai.goal.RespondToChatGoal;
import com.landemex.entity.ai.goal.ScanningBehaviorGoal;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AI Girlfriend Entity - An AI-controlled Minecraft companion.
 *
 * Features:
 * - Tamed to one player (owner)
 * - AI-driven behavior via external API
 * - Follow mode with pathfinding
 * - Chat capability
 * - Individual AI decisions for multiple companions
 */
public class GirlfriendEntity extends PathfinderMob {
    private static final Logger LOGGER = LoggerFactory.getLogger(GirlfriendEntity.class);

    // NBT tags
    private static final String TAG_OWNER = "Owner";
    /**
     * These keys are written into saved worlds. Renaming one makes existing entities load without
     * that field and take its default.
     */
    private static final String TAG_INVENTORY = "Inventory";
    private static final String TAG_MEMORY = "Memory";
    private static final String TAG_FOLLOWING = "Following";
    private static final String TAG_FOLLOW_DISTANCE = "FollowDistance";
    private static final String TAG_FOLLOW_SPEED = "FollowSpeed";
    private static final String TAG_MAX_DISTANCE_FROM_OWNER = "MaxDistanceFromOwner";

    // Inventory size: 9 slots
    private static final int INVENTORY_SIZE = 9;

    // Owner reference (player who tamed this entity)
    @Nullable
    private UUID ownerUUID;

    // Inventory for storage
    private final SimpleContainer inventory;

    // AI systems (will be initialized in constructor)
    private AIDecisionManager aiDecisionManager;
    private ActionExecutor actionExecutor;
    private MemorySystem memorySystem;
    private final StructureMemory structureMemory;

    // Follow behavior
    private boolean isFollowing = false;
    private double followDistance = 3.0;
    private double followSpeed = 1.0;
    /**
     * This is set from config in the constructor and overwritten from NBT on load. Both paths fall
     * back to 75.0.
     */
    private double maxDistanceFromOwner; // Initialized from config in constructor

    // Chat goal for handling responses
    @Nullable
    private RespondToChatGoal respondToChatGoal;

    // Status tracking
    private String currentAction = "Idle";

    // Attack tracking
    @Nullable
    private UUID lastAttackerUUID;
    private long lastAttackTime = 0;
    private float lastDamageAmount = 0;

    /**
     * This runs on both client and server. Each entity gets its own AI systems, so several
     * companions never share decision, action or memory state.
     */
    public GirlfriendEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);

        // Initialize inventory
        this.inventory = new SimpleContainer(INVENTORY_SIZE);

        // Initialize AI systems (constructors should handle their own initialization)
        this.aiDecisionManager = new AIDecisionManager(this);
        this.actionExecutor = new ActionExecutor(this);
        this.memorySystem = new MemorySystem();
        this.structureMemory = new StructureMemory();

        // Initialize configurable values (wrap these in try-catch as config may not be loaded yet)
        try {
            // Reading a config value before the config is loaded throws. The fallback equals the
            // config default so behaviour matches either way.
            this.maxDistanceFromOwner = ClientConfig.CONFIG.autonomousRangeRadius.get();
        } catch (Exception e) {
            LOGGER.warn("Failed to load autonomous range from config, using default 75.0", e);
            this.maxDistanceFromOwner = 75.0; // Default fallback value
        }

        // Check if API key is configured and warn if missing
        if (!level.isClientSide) {
            // Only the OpenRouter key is read. This logs nothing more than a warning, once per
            // constructed entity, including entities loaded from a save.
            try {
                String apiKey = ClientConfig.CONFIG.openRouterApiKey.get();
                if (apiKey == null || apiKey.isEmpty()) {
                    LOGGER.warn("GirlfriendEntity spawned but no API key configured! " +
                               "Entity will not make AI decisions. " +
                               "Configure key in: Mods \u2192 My AI girlfriend \u2192 Config");
                }
            } catch (Exception e) {
                LOGGER.error("Failed to check API key configuration", e);
            }
        }
    }

    /**
     * Mob's constructor calls this on the server only, before this class's constructor body runs.
     * Goal constructors therefore must not read inventory or the AI systems, which are still null.
     * respondToChatGoal must keep no field initializer, or it would be reset to null once this
     * returns. On the client it stays null.
     */
    @Override
    protected void registerGoals() {
        // Priority order (lower number = higher priority)
        this.goalSelector.addGoal(0, new DoorInteractionGoal(this));
        this.goalSelector.addGoal(0, new PanicGoal(this, 1.5));
        this.respondToChatGoal = new RespondToChatGoal(this);
        this.goalSelector.addGoal(1, respondToChatGoal); // REACTIVE: Respond to chat immediately
        this.goalSelector.addGoal(2, new FollowToSleepGoal(this));
        this.goalSelector.addGoal(3, new ExecuteActionGoal(this)); // REACTIVE: Execute queued actions
        this.goalSelector.addGoal(4, new LLMDecisionGoal(this)); // REACTIVE: Queue LLM decisions
        this.goalSelector.addGoal(5, new FollowPlayerGoal(this)); // REACTIVE: Follow owner when Active
        this.goalSelector.addGoal(10, new ProactiveBehaviorGoal(this)); // REACTIVE: Check needs
        // Strolls only start while the entity stands within the owner radius. A stroll already
        // running is not re-checked here.
        this.goalSelector.addGoal(15, new RandomStrollGoal(this, 0.8) { // FUNCTIONAL: Explore autonomously
            @Override
            public boolean canUse() {
                // Check if within allowed range from owner
                return isWithinAllowedRange() && super.canUse();
            }
        });
        this.goalSelector.addGoal(20, new ScanningBehaviorGoal(this)); // FUNCTIONAL: Proactive scanning

        LOGGER.info("Registered AI goals for {}", this.getName().getString());
    }

    /**
     * Create entity attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // FOLLOW_RANGE also bounds how far navigation searches for targets and paths.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0) // Gets knocked back by hits
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    public void tick() {
        // The action executor ticks on the server only, after super.tick() has run this tick's
        // goals.
        super.tick();

        // Server-side tasks
        if (!this.level().isClientSide && this.actionExecutor != null) {
            // Update action executor (tick active actions)
            this.actionExecutor.tick();
        }
    }

    // =========================
    // Owner Management
    // =========================

    /**
     * Set the owner of this entity.
     */
    public void setOwner(UUID ownerUUID) {
        // Passing null clears ownership. Only a non-null owner is saved.
        this.ownerUUID = ownerUUID;
    }

    /**
     * Get the owner player (if online).
     */
    @Nullable
    public Player getOwner() {
        // This returns null when there is no owner, on the client, or when no player with that
        // UUID is found in this level's server.
        if (ownerUUID == null) {
            return null;
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            return serverLevel.getPlayerByUUID(ownerUUID);
        }
        return null;
    }

    /**
     * Get distance to owner.
     */
    public double getDistanceToOwner() {
        Player owner = getOwner();
        if (owner == null) {
            // -1 means no reachable owner. Callers must check for it before comparing against any
            // range.
            return -1;
        }
        return this.distanceTo(owner);
    }

    /**
     * Check if a block position is within allowed range from the owner.
     * Used to restrict autonomous behavior (exploration, mining, building).
     *
     * @param targetPos The position to check
     * @return True if the position is within the allowed radius from owner
     */
    public boolean isWithinAllowedRange(BlockPos targetPos) {
        Player owner = getOwner();
        if (owner == null) {
            return true; // No owner = no restriction
        }

        // Distance is measured from the owner's block to the target block, not from this entity.
        // For example, owner at (0,64,0) and target at (60,64,80) gives sqrt(3600+6400) = 100,
        // which is outside the default 75.
        double distanceToOwner = Math.sqrt(owner.blockPosition().distSqr(targetPos));
        return distanceToOwner <= this.maxDistanceFromOwner;
    }

    /**
     * Check if current position is within allowed range from owner.
     *
     * @return True if within allowed radius
     */
    public boolean isWithinAllowedRange() {
        return isWithinAllowedRange(this.blockPosition());
    }

    /**
     * Get the maximum allowed distance from owner for autonomous behavior.
     *
     * @return The max distance in blocks
     */
    public double getMaxDistanceFromOwner() {
        return this.maxDistanceFromOwner;
    }

    /**
     * Set the maximum allowed distance from owner for autonomous behavior.
     * This can be adjusted at runtime if needed.
     *
     * @param distance The new max distance in blocks
     */
    public void setMaxDistanceFromOwner(double distance) {
        // There is no range check here, unlike the config's 20 to 200. The value set here is
        // persisted on save.
        this.maxDistanceFromOwner = distance;
    }

    // =========================
    // Inventory Management
    // =========================

    /**
     * Get the entity's inventory.
     */
    public SimpleContainer getInventory() {
        return inventory;
    }

    /**
     * Get inventory size.
     */
    public int getInventorySize() {
        return INVENTORY_SIZE;
    }

    /**
     * Get item from a specific inventory slot.
     *
     * @param slot Slot index (0-8)
     * @return ItemStack in that slot
     */
    public ItemStack getInventoryItem(int slot) {
        // Out-of-range slots read as empty instead of throwing.
        if (slot < 0 || slot >= INVENTORY_SIZE) {
            return ItemStack.EMPTY;
        }
        return inventory.getItem(slot);
    }

    /**
     * Set item in a specific inventory slot.
     *
     * @param slot Slot index (0-8)
     * @param stack ItemStack to set
     */
    public void setInventoryItem(int slot, ItemStack stack) {
        // Out-of-range slots are silently ignored.
        if (slot < 0 || slot >= INVENTORY_SIZE) {
            return;
        }
        inventory.setItem(slot, stack);
    }

    /**
     * Add item to inventory.
     *
     * @param stack ItemStack to add
     * @return True if all items were added, false if inventory full
     */
    public boolean addToInventory(ItemStack stack) {
        // Try to find an empty slot or stackable slot
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            // Slots are scanned in order. An empty slot found before a matching partial stack
            // receives a copy of the whole stack, and the caller's stack keeps its count. Merging
            // instead shrinks the caller's stack. For example, a slot with 60 of 64 and an input
            // of 10 takes 4 and leaves 6 to place further on. On a false return the caller's stack
            // holds the leftover.
            ItemStack slotStack = inventory.getItem(i);

            // Empty slot - place the stack here
            if (slotStack.isEmpty()) {
                inventory.setItem(i, stack.copy());
                return true;
            }

            // Same item type - try to stack
            if (ItemStack.isSameItemSameComponents(slotStack, stack)) {
                int space = slotStack.getMaxStackSize() - slotStack.getCount();
                if (space > 0) {
                    int toAdd = Math.min(space, stack.getCount());
                    slotStack.grow(toAdd);
                    stack.shrink(toAdd);
                    if (stack.isEmpty()) {
                        return true;
                    }
                }
            }
        }

        // Inventory full - couldn't add all items
        return false;
    }

    // =========================
    // AI System Access
    // =========================

    /**
     * Get AI decision manager (if initialized).
     */
    public AIDecisionManager getAIDecisionManager() {
        return aiDecisionManager;
    }

    /**
     * Get action executor (if initialized).
     */
    public ActionExecutor getActionExecutor() {
        return actionExecutor;
    }

    /**
     * Get memory system (if initialized).
     */
    public MemorySystem getMemorySystem() {
        return memorySystem;
    }

    /**
     * Get structure memory.
     */
    public StructureMemory getStructureMemory() {
        return structureMemory;
    }

    /**
     * Get respond to chat goal (for retrieving pending responses).
     */
    @Nullable
    public RespondToChatGoal getChatGoal() {
        return respondToChatGoal;
    }

    // =========================
    // Follow Mode
    // =========================

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        this.isFollowing = following;

        // Stop navigation if not following
        if (!following) {
            this.getNavigation().stop();
        }
    }

    public double getFollowDistance() {
        return followDistance;
    }

    public void setFollowDistance(double distance) {
        this.followDistance = distance;
    }

    public double getFollowSpeed() {
        return followSpeed;
    }

    public void setFollowSpeed(double speed) {
        this.followSpeed = speed;
    }

    // =========================
    // Status Tracking
    // =========================

    /**
     * Get the current action being performed.
     */
    public String getCurrentAction() {
        // Check if executing an action
        if (actionExecutor != null && actionExecutor.isBusy()) {
            // Precedence is a running action first, then follow mode, then the stored text.
            ActionRequest action = actionExecutor.getCurrentAction();
            if (action != null) {
                return "Executing: " + action.getTool();
            }
        }

        // Check if following
        if (isFollowing) {
            return "Following player";
        }

        return currentAction;
    }

    /**
     * Set the current action description.
     */
    public void setCurrentAction(String action) {
        this.currentAction = action;
    }

    // =========================
    // Attack Tracking
    // =========================

    /**
     * Get the UUID of the last entity that attacked this entity.
     */
    @Nullable
    public UUID getLastAttackerUUID() {
        return lastAttackerUUID;
    }

    /**
     * Get the amount of damage from the last attack.
     */
    public float getLastDamageAmount() {
        return lastDamageAmount;
    }

    /**
     * Get the time (in game ticks) of the last attack.
     */
    public long getLastAttackTime() {
        return lastAttackTime;
    }

    /**
     * Set attack information.
     * Called when the entity is attacked.
     *
     * @param attackerUUID UUID of the attacking entity
     * @param damage Amount of damage dealt
     */
    public void setAttackInfo(@Nullable UUID attackerUUID, float damage) {
        this.lastAttackerUUID = attackerUUID;
        this.lastDamageAmount = damage;
        // Uses game time, so wasRecentlyAttacked compares in ticks.
        this.lastAttackTime = this.level().getGameTime();
    }

    /**
     * Clear attack information (reset after responding to attack).
     */
    public void clearAttackInfo() {
        this.lastAttackerUUID = null;
        this.lastDamageAmount = 0;
        this.lastAttackTime = 0;
    }

    /**
     * Check if the entity was attacked recently (within last 2 seconds).
     */
    public boolean wasRecentlyAttacked() {
        // 0 doubles as "no attack recorded", which clearAttackInfo also writes.
        if (lastAttackTime == 0) {
            return false;
        }
        long currentTime = this.level().getGameTime();
        // At 20 ticks per second, 40 ticks is 2 seconds.
        return (currentTime - lastAttackTime) < 40; // 40 ticks = 2 seconds
    }

    // =========================
    // Entity Data Persistence
    // =========================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Slots are stored as "Slot0" to "Slot8". save() cannot encode an empty stack, so empty
        // slots are skipped. On load, an absent slot is left untouched rather than cleared.
        super.addAdditionalSaveData(tag);

        // Save owner
        if (ownerUUID != null) {
            tag.putUUID(TAG_OWNER, ownerUUID);
        }

        // Save inventory
        CompoundTag inventoryTag = new CompoundTag();
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                // Use save() with RegistryAccess for DataComponents
                CompoundTag itemTag = (CompoundTag) stack.save(this.level().registryAccess());
                inventoryTag.put("Slot" + i, itemTag);
            }
        }
        tag.put(TAG_INVENTORY, inventoryTag);

        // Save memory system
        if (memorySystem != null) {
            CompoundTag memoryTag = new CompoundTag();
            memorySystem.saveToNBT(memoryTag);
            tag.put(TAG_MEMORY, memoryTag);
        }

        // Save follow state
        tag.putBoolean(TAG_FOLLOWING, isFollowing);
        tag.putDouble(TAG_FOLLOW_DISTANCE, followDistance);
        tag.putDouble(TAG_FOLLOW_SPEED, followSpeed);
        tag.putDouble(TAG_MAX_DISTANCE_FROM_OWNER, maxDistanceFromOwner);

        LOGGER.debug("Saved girlfriend data to NBT");
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        // Load owner
        if (tag.hasUUID(TAG_OWNER)) {
            ownerUUID = tag.getUUID(TAG_OWNER);
        }

        // Load inventory
        if (tag.contains(TAG_INVENTORY)) {
            CompoundTag inventoryTag = tag.getCompound(TAG_INVENTORY);
            for (int i = 0; i < INVENTORY_SIZE; i++) {
                if (inventoryTag.contains("Slot" + i)) {
                    CompoundTag itemTag = inventoryTag.getCompound("Slot" + i);
                    // Use parseOptional() with RegistryAccess for DataComponents
                    ItemStack stack = ItemStack.parseOptional(this.level().registryAccess(), itemTag);
                    // parseOptional yields an empty stack for unreadable entries instead of
                    // failing the whole load.
                    inventory.setItem(i, stack);
                }
            }
        }

        // Load memory system
        if (tag.contains(TAG_MEMORY)) {
            CompoundTag memoryTag = tag.getCompound(TAG_MEMORY);
            if (memorySystem != null) {
                memorySystem.loadFromNBT(memoryTag);
            }
        }

        // Load follow state
        isFollowing = tag.getBoolean(TAG_FOLLOWING);
        followDistance = tag.getDouble(TAG_FOLLOW_DISTANCE);
        // getDouble returns 0 for a missing key, so 0 is treated as absent. An explicitly saved 0
        // is replaced by the default as well. The 75.0 here is fixed and does not come from
        // config.
        if (followDistance == 0) followDistance = 3.0; // Default
        followSpeed = tag.getDouble(TAG_FOLLOW_SPEED);
        if (followSpeed == 0) followSpeed = 1.0; // Default
        maxDistanceFromOwner = tag.getDouble(TAG_MAX_DISTANCE_FROM_OWNER);
        if (maxDistanceFromOwner == 0) maxDistanceFromOwner = 75.0; // Default

        // Re-initialize AI systems if they are null after NBT load
        if (aiDecisionManager == null) {
            LOGGER.warn("AIDecisionManager was null after loading NBT, re-initializing");
            aiDecisionManager = new AIDecisionManager(this);
        }
        if (actionExecutor == null) {
            LOGGER.warn("ActionExecutor was null after loading NBT, re-initializing");
            actionExecutor = new ActionExecutor(this);
        }
        if (memorySystem == null) {
            LOGGER.warn("MemorySystem was null after loading NBT, re-initializing");
            memorySystem = new MemorySystem();
        }

        LOGGER.debug("Loaded girlfriend data from NBT");
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    // =========================
    // Misc Entity Overrides
    // =========================

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Attack tracking happens only when the hit landed, on the server, and the source has an
        // entity. Fall, fire and similar damage are ignored.
        boolean wasHurt = super.hurt(source, amount);

        // If successfully hurt and we have an attacker
        if (wasHurt && !this.level().isClientSide) {
            Entity attacker = source.getEntity();
            if (attacker != null) {
                // Track the attacker
                setAttackInfo(attacker.getUUID(), amount);

                LOGGER.info("{} was attacked by {} for {} damage (HP: {}/20)",
                           this.getName().getString(),
                           attacker.getName().getString(),
                           amount,
                           this.getHealth());

                // Trigger immediate decision
                if (aiDecisionManager != null) {
                    // The decision completes later. Attack info stays set until then so the
                    // decision can read it, and it is cleared even when no actions come back.
                    aiDecisionManager.makeDecision(null).thenAccept(result -> {
                        if (actionExecutor != null && result.getActions() != null) {
                            actionExecutor.queueActions(result.getActions());
                        }
                        // Clear attack info after responding
                        clearAttackInfo();
                    });
                }
            }
        }

        return wasHurt;
    }

    public boolean canBeSeenAsEnemy() {
        return true;
    }

    public boolean isPushable() {
        return true;
    }

    @Override
    protected void pushEntities() {
        super.pushEntities();
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /**
     * Get item in an equipment slot.
     * GirlfriendEntity doesn't use traditional armor, so return empty.
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // We use our custom inventory, not armor slots
        return ItemStack.EMPTY;
    }

    /**
     * Set item in an equipment slot.
     * GirlfriendEntity doesn't use traditional armor, so ignore.
     */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // We use our custom inventory, not armor slots
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // We use our custom inventory, not armor slots
        return Collections.emptyList();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // Drops every non-empty slot. The inventory itself is not emptied here.
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);

        // Drop inventory items
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                this.spawnAtLocation(stack);
            }
        }
    }
}
