/*
 * Wires the mod into the NeoForge loader. The constructor receives the mod event bus and container
 * and registers a client config spec, a config screen factory (client side only), the entity and
 * item registries, and three bus listeners. Those listeners fire later during loading: one
 * supplies the girlfriend entity's attribute set, one adds the spawn item to the Tools & Utilities
 * creative tab, and one adds a recipe provider when server data is being generated.
 */
package com.landemex;

import com.landemex.client.gui.ConfigScreen;
import com.landemex.config.ClientConfig;
import com.landemex.datagen.ModRecipeProvider;
import com.landemex.entity.GirlfriendEntity;
import com.landemex.entity.ModEntities;
import com.landemex.item.ModItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(LandeMexMod.MOD_ID)
public class LandeMexMod {
    public static final String MOD_ID = "landemex";
    private static final Logger LOGGER = LoggerFactory.getLogger(LandeMexMod.class);

    public LandeMexMod(IEventBus modBus, ModContainer modContainer) {
        modBus.addListener(this::commonSetup);

        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.CONFIG_SPEC);
        // The client check means a dedicated server never registers or builds the config screen.
        if (FMLEnvironment.dist.isClient()) {
            modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                    (container, parent) -> new ConfigScreen(Component.literal("My AI girlfriend"), parent));
        }

        // The registries are attached to the bus here, but GIRLFRIEND and GIRLFRIEND_SPAWN are
        // only resolved with get() inside the listeners below, which fire after registration has
        // run.
        ModEntities.register(modBus);
        ModItems.register(modBus);

        modBus.addListener(this::registerEntityAttributes);
        modBus.addListener(this::addCreative);
        modBus.addListener(this::gatherData);

        LOGGER.info("My AI girlfriend mod is loading...");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("My AI girlfriend mod common setup complete!");
    }

    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // Living entity types need their default attributes supplied through this event before
        // they can be spawned.
        event.put(ModEntities.GIRLFRIEND.get(), GirlfriendEntity.createAttributes().build());
        LOGGER.info("Registered GirlfriendEntity attributes");
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab, and the key comparison limits the spawn item to
        // the Tools & Utilities tab.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.GIRLFRIEND_SPAWN.get());
            LOGGER.info("Added girlfriend_spawn item to Tools & Utilities tab");
        }
    }

    private void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        // The recipe provider runs only when the gather event includes server data, because
        // recipes belong to server data packs.
        generator.addProvider(
            event.includeServer(),
            new ModRecipeProvider(output, lookupProvider)
        );

        LOGGER.info("Registered ModRecipeProvider for data generation");
    }
}
