// Stand-in for Minecraft's client (Minecraft): one client in the stand-in game. Its LocalPlayer mirrors the first
// ServerPlayer (connectAs); it holds the screen, options, font, key input and runs queued work on the client tick.
// Nothing is rendered to a window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    private static volatile Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    /**
     * The same object as font here; the game builds a separate font that filters fishy glyphs.
     */
    public final Font fontFilterFishy = font;
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public HitResult hitResult;
    @Nullable public Entity crosshairPickEntity;
    @Nullable public Entity cameraEntity;
    public boolean noRender;

    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT, 2);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable private ClientPacketListener connection;
    @Nullable private ServerPlayer serverPlayer;
    private Thread gameThread = Thread.currentThread();
    private float partialTick;
    /** Stand-in switch: when true, each client tick also runs one (empty) frame so render handlers run. */
    public boolean renderEachTick = true;
    private final java.util.Set<String> reportedRenderErrors = new java.util.HashSet<>();

    protected Minecraft() {}

    /**
     * Created lazily on the first call here; the game sets the instance once, in its constructor.
     */
    public static Minecraft getInstance() {
        Minecraft mc = instance;
        if (mc == null) {
            synchronized (Minecraft.class) {
                if (instance == null) instance = new Minecraft();
                mc = instance;
            }
        }
        return mc;
    }

    /** Stand-in hook (core): the client joins as the given server player; LocalPlayer, ClientLevel and connection mirror it. */
    public void connectAs(ServerPlayer serverPlayer) {
        this.gameThread = Thread.currentThread();
        this.serverPlayer = serverPlayer;
        this.level = new ClientLevel(serverPlayer.serverLevel());
        this.connection = new ClientPacketListener(this, serverPlayer);
        this.gameMode = new MultiPlayerGameMode(this, connection);
        this.player = new LocalPlayer(this, level, connection, serverPlayer);
        this.level.addPlayer(player);
        this.particleEngine.setLevel(level);
        this.cameraEntity = player;
        player.syncFromServer();
    }

    /** Stand-in hook: the client leaves the server (screen closed, player and level dropped). */
    public void disconnect() {
        if (screen != null) setScreen(null);
        player = null;
        level = null;
        particleEngine.setLevel(null);
        connection = null;
        gameMode = null;
        serverPlayer = null;
        cameraEntity = null;
        hitResult = null;
        crosshairPickEntity = null;
    }

    @Nullable public ServerPlayer getMirroredServerPlayer() { return serverPlayer; }

    /**
     * Passing null leaves no screen here; the game shows the title screen when there is no level
     * and the death screen for a dead player, and it also grabs or releases the mouse, which this
     * method never does.
     */
    public void setScreen(@Nullable Screen guiScreen) {
        Screen old = this.screen;
        if (guiScreen != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, guiScreen));
            if (opening.isCanceled()) return;
            guiScreen = opening.getNewScreen();
        }
        if (old != null && guiScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            KeyMapping.releaseAll();
            String name = guiScreen.getClass().getSimpleName();
            System.out.println("[screen] " + (name.isEmpty() ? guiScreen.getClass().getName() : name));
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            noRender = false;
        }
    }

    /**
     * Replaces the current screen instead of layering over it; NeoForge keeps a stack of layers,
     * while popGuiLayer here closes to no screen instead of going back to the one beneath.
     */
    public void pushGuiLayer(Screen screen) { setScreen(screen); }

    public void popGuiLayer() { setScreen(null); }

    public void tick() {
        gameThread = Thread.currentThread();
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) player.syncFromServer();
        if (screen != null) screen.tick();
        gui.tick();
        if (screen == null && player != null) handleKeybinds();
        if (player != null && level != null) {
            player.tick();
            level.tickEntities();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        runAllTasks();
        if (renderEachTick) {
            try {
                renderFrame(1.0F);
            } catch (RuntimeException e) {
                // A frame that fails to draw does not stop the game logic; each distinct failure is reported once.
                String where = e.getStackTrace().length > 0 ? e.getStackTrace()[0].toString() : "";
                if (reportedRenderErrors.add(e.getClass().getName() + "@" + where)) {
                    System.err.println("[client] error while rendering a frame: " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /** One frame as the game would draw it: camera and fog events, the hand, the HUD, then the screen; nothing is drawn. */
    public void renderFrame(float partialTick) {
        this.partialTick = partialTick;
        GuiGraphics g = new GuiGraphics(this);
        int mx = (int) mouseHandler.xpos(), my = (int) mouseHandler.ypos();
        if (player != null && level != null) {
            NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(partialTick, player.getYRot(), player.getXRot(), 0.0F));
            NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(partialTick, options.fov, true));
            // The fog colour and the fog distances are fixed values here, not worked out from the
            // level, biome or render distance.
            NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(partialTick, 0.7F, 0.8F, 1.0F));
            NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(0, partialTick, 0.0F, 192.0F));
            NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(1, partialTick, 0.0F, 192.0F));
            if (options.getCameraType().isFirstPerson() && !options.hideGui) {
                NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), MultiBufferSource.immediate(),
                        LevelRenderer.FULL_BRIGHT, partialTick, player.getXRot(), 0.0F, 1.0F, player.getMainHandItem()));
            }
            if (!options.hideGui) gui.render(g, DeltaTracker.ONE);
        }
        if (screen != null) {
            Screen s = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(s, g, mx, my, partialTick)).isCanceled()) {
                s.renderWithTooltip(g, mx, my, partialTick);
                NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mx, my, partialTick));
            }
        }
    }

    private void handleKeybinds() {
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        for (int i = 0; i < 9; i++) {
            while (options.keyHotbarSlots[i].consumeClick()) player.getInventory().selected = i;
        }
        while (options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
        while (options.keyChat.consumeClick()) openChatScreen("");
        if (screen == null) {
            while (options.keyCommand.consumeClick()) openChatScreen("/");
        }
        while (options.keyAttack.consumeClick()) fireInteraction(0, options.keyAttack);
        while (options.keyUse.consumeClick()) fireInteraction(1, options.keyUse);
        while (options.keyPickItem.consumeClick()) fireInteraction(2, options.keyPickItem);
    }

    /**
     * Only the event is posted; nothing is attacked, used or picked, whereas the game carries out
     * the action unless a listener cancels the event.
     */
    private void fireInteraction(int button, KeyMapping key) {
        NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, net.minecraft.world.InteractionHand.MAIN_HAND));
    }

    public void openChatScreen(String defaultText) { setScreen(new ChatScreen(defaultText)); }

    // --- event loop (the real client is a BlockableEventLoop) ---

    public void execute(Runnable task) {
        if (isSameThread()) task.run(); else tasks.add(task);
    }

    public void tell(Runnable task) { tasks.add(task); }

    /**
     * Always queued for the next runAllTasks, even when called on the game thread, where the
     * game's event loop would normally run the task at once.
     */
    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        tell(() -> { try { task.run(); f.complete(null); } catch (Throwable t) { f.completeExceptionally(t); } });
        return f;
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        CompletableFuture<V> f = new CompletableFuture<>();
        tell(() -> { try { f.complete(task.get()); } catch (Throwable t) { f.completeExceptionally(t); } });
        return f;
    }

    public boolean isSameThread() { return Thread.currentThread() == gameThread; }

    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    // --- accessors ---

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    @Nullable public ClientPacketListener getConnection() { return connection; }
    @Nullable public Entity getCameraEntity() { return cameraEntity; }
    /**
     * These are fixed answers: never singleplayer, never paused, the window always active and 20
     * frames per second; the game reports its actual state.
     */
    public boolean isLocalServer() { return false; }
    public boolean isSingleplayer() { return false; }
    public boolean hasSingleplayerServer() { return false; }
    @Nullable public net.minecraft.server.MinecraftServer getSingleplayerServer() { return null; }
    public boolean isPaused() { return false; }
    public boolean isWindowActive() { return true; }
    public boolean isGameLoadFinished() { return true; }
    public float getFrameTime() { return partialTick; }
    public int getFps() { return 20; }
    public boolean showOnlyReducedInfo() { return false; }
    /**
     * Always true here; the game returns false while the GUI is hidden.
     */
    public static boolean renderNames() { return true; }
}
