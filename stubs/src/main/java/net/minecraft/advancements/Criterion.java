// Stand-in for Minecraft 1.21.1 (not the real game): an advancement criterion, as recipe unlocks use it.
package net.minecraft.advancements;

/**
 * Stand-in for an advancement criterion: the id of its trigger and the trigger's conditions.
 *
 * @param trigger         the trigger id, such as {@code minecraft:inventory_changed}
 * @param triggerInstance the conditions the trigger must meet
 * @param <T>             the type of the conditions
 */
public record Criterion<T>(String trigger, T triggerInstance) {
}
