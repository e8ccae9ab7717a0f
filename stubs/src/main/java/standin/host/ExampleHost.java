// Stand-in for the host (NeoForge on Minecraft 1.21.1), not part of the mod: one short program that does the host's
// part and no more. It finds the @Mod classes and constructs them with a mod bus and container, posts the registry,
// attribute, creative-tab and setup events, registers the @EventBusSubscriber classes on the game bus (found by
// scanning the compiled classes of every class path root that holds META-INF/neoforge.mods.toml, as FML does),
// builds a small world, logs a player in, spawns the girlfriend with the spawn item and ticks the server at 20 ticks
// a second while each line typed on standard input is that player's chat. With `data <folder>` it runs data
// generation instead.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ExampleHost {
    /** Ground level: the top of the flat ground is y = 63, players stand at y = 64. */
    public static final int GROUND_Y = 64;
    public static final BlockPos TREE = new BlockPos(6, GROUND_Y, 0);
    public static final BlockPos ORE = new BlockPos(0, GROUND_Y - 2, 6);
    public static final BlockPos BED = new BlockPos(-6, GROUND_Y, 0);
    public static final BlockPos DOOR = new BlockPos(0, GROUND_Y, -6);

    public final MinecraftServer server = new MinecraftServer();
    public final List<ModContainer> containers = new ArrayList<>();
    public final List<BuildCreativeModeTabContentsEvent> creativeTabs = new ArrayList<>();

    private ExampleHost() {
    }

    /** Loads the mods found on the class path: constructs them, posts their registry and setup events. */
    public static ExampleHost boot(Path gameDir) throws Exception {
        ExampleHost host = new ExampleHost();
        for (Class<?> type : scanModClasses()) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                IEventBus modBus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(mod.value(), modBus, gameDir);
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                host.containers.add(container);
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        for (ModContainer container : host.containers) {
            IEventBus modBus = container.getEventBus();
            modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
            modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
            modBus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
            modBus.post(new EntityAttributeCreationEvent());
            for (var tab : CreativeModeTabs.allTabs()) {
                host.creativeTabs.add(modBus.post(new BuildCreativeModeTabContentsEvent(tab)));
            }
            modBus.post(new FMLCommonSetupEvent());
        }
        return host;
    }

    /** The classes of every class path root that holds META-INF/neoforge.mods.toml. */
    private static List<Class<?>> scanModClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystems.newFileSystem(uri, Map.of());
            }
            Path root = Paths.get(uri).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
        }
        return classes;
    }

    /** Flat ground with an oak tree, an iron ore vein, a bed and a door near spawn. */
    public void buildWorld() {
        ServerLevel level = server.overworld();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.setBlockAndUpdate(new BlockPos(x, GROUND_Y - 4, z), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x, GROUND_Y - 3, z), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x, GROUND_Y - 2, z), Blocks.DIRT.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(x, GROUND_Y - 1, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        for (int y = 0; y < 4; y++) {
            level.setBlockAndUpdate(TREE.above(y), Blocks.OAK_LOG.defaultBlockState());
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    level.setBlockAndUpdate(TREE.offset(dx, 3, dz), Blocks.OAK_LEAVES.defaultBlockState());
                }
            }
        }
        level.setBlockAndUpdate(TREE.above(4), Blocks.OAK_LEAVES.defaultBlockState());
        level.setBlockAndUpdate(ORE, Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(ORE.east(), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(ORE.below(), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(BED, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH));
        level.setBlockAndUpdate(BED.north(), Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.NORTH).setValue(BedBlock.PART, BedPart.HEAD));
        level.setBlockAndUpdate(DOOR, Blocks.OAK_DOOR.defaultBlockState());
    }

    /** Logs a player in at spawn. */
    public ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        player.moveTo(0.5, GROUND_Y, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Gives the player a girlfriend spawn item and uses it on the ground at the given column. */
    public Entity spawnGirlfriend(ServerPlayer player, int x, int z) {
        Item spawnItem = BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("landemex", "girlfriend_spawn"));
        player.getInventory().selected = 0;
        player.getInventory().setItem(0, new ItemStack(spawnItem));
        BlockPos ground = new BlockPos(x, GROUND_Y - 1, z);
        int before = server.overworld().getAllEntities().size();
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        List<Entity> entities = server.overworld().getAllEntities();
        return entities.size() > before ? entities.get(entities.size() - 1) : null;
    }

    /** The player's chat: posted as ServerChatEvent (call it on the server thread), then broadcast. */
    public void chat(ServerPlayer player, String text) {
        Component message = Component.literal(text);
        NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, message));
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("<" + player.getName().getString() + "> " + text), false);
    }

    /** Opens the mod's config screen the way the Mods list does, with the given screen as its parent. */
    public Screen openConfigScreen(String modId, Screen modListScreen) {
        for (ModContainer container : containers) {
            if (container.getModId().equals(modId)) {
                Screen screen = container.getCustomExtension(IConfigScreenFactory.class)
                        .map(factory -> factory.createScreen(container, modListScreen)).orElse(null);
                Minecraft.getInstance().setScreen(screen);
                return screen;
            }
        }
        return null;
    }

    /** Posts GatherDataEvent to every mod and writes the generated files under the folder. */
    public void runData(Path output) {
        DataGenerator generator = new DataGenerator(output);
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(RegistryAccess.EMPTY);
        for (ModContainer container : containers) {
            container.getEventBus().post(new GatherDataEvent(generator, lookup, true));
        }
        generator.run();
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get(System.getProperty("landemex.gamedir", "run"));
        ExampleHost host = boot(gameDir);
        if (args.length == 2 && args[0].equals("data")) {
            host.runData(Paths.get(args[1]));
            System.out.println("Data generated in " + args[1]);
            return;
        }
        host.buildWorld();
        ServerPlayer player = host.login("Player");
        host.spawnGirlfriend(player, 2, 2);
        System.out.println("Tree at " + TREE.toShortString() + ", iron ore at " + ORE.toShortString()
                + ", bed at " + BED.toShortString() + ", door at " + DOOR.toShortString()
                + ". Type chat lines; Ctrl-D quits.");

        Thread serverThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                long start = System.nanoTime();
                host.server.tickServer();
                long sleepMs = 50 - (System.nanoTime() - start) / 1_000_000;
                try {
                    Thread.sleep(Math.max(0, sleepMs));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        serverThread.setDaemon(true);
        serverThread.start();

        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String text = line;
                if (!text.isBlank()) {
                    host.server.execute(() -> host.chat(player, text));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        serverThread.interrupt();
        System.exit(0);
    }
}
