// Stand-in for NeoForge 21.1 (not the real host): helpers for recipe load conditions.
package net.neoforged.neoforge.common.conditions;

/**
 * Mixed into data providers that build load conditions; the project uses none of its helpers.
 */
public interface IConditionBuilder {
}
