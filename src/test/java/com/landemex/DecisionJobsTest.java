/*
 * Tests the stop command, her self-initiated decisions and their timing, the clamping of suggested
 * delays to the response-speed preset, and the fallback decision on a missing key, an HTTP error
 * or a non-JSON reply. FakeLLM is a local HTTP server that the proxy URL is pointed at, so each
 * case can choose the reply and see when each request arrived in game ticks. restoreConfig puts
 * the shared client config back to the fixture values, and every case that changes the config
 * calls it in finally.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landemex.ai.AIDecisionManager;
import com.landemex.ai.ActionExecutor;
import com.landemex.ai.model.DecisionResult;
import com.landemex.ai.model.LLMResponse;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMProvider;
import com.landemex.config.ResponseSpeed;
import com.landemex.entity.GirlfriendEntity;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Jobs 6 (stop) and 7 (her own decisions), with the delay clamping and the fallback decision. */
class DecisionJobsTest {

    /** A local OpenAI-compatible server answering every request with a set status and content, recording each. */
    static final class FakeLLM implements AutoCloseable {
        /**
         * gameTime is the level's game time when the request arrived, so gaps between decisions
         * can be measured in ticks.
         */
        record Request(String path, String auth, String body, long gameTime) {
        }

        final List<Request> requests = new CopyOnWriteArrayList<>();
        /**
         * The handler runs on the server's own threads while a test changes status and content
         * between calls, so both are volatile.
         */
        volatile int status;
        volatile String content;
        private final HttpServer server;

        FakeLLM(int status, String content) throws Exception {
            this.status = status;
            this.content = content;
            // Port 0 lets the system choose a free port, and baseUrl reads back the one actually
            // bound.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(new Request(exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Authorization"),
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                        WorldFixture.level().getGameTime()));
                JsonObject body = new JsonObject();
                // A 200 reply has the chat-completions shape with content as the assistant
                // message. Any other status returns an error object whose message is "boom", which
                // surfaces as "Service unavailable: boom" for 503.
                if (this.status == 200) {
                    body = com.google.gson.JsonParser.parseString(
                            "{\"choices\":[{\"message\":{\"role\":\"assistant\"}}]}").getAsJsonObject();
                    body.getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message")
                            .addProperty("content", this.content);
                } else {
                    JsonObject error = new JsonObject();
                    error.addProperty("message", "boom");
                    body.add("error", error);
                }
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                // The body is fully built first, so its exact byte length is sent as the content
                // length.
                exchange.sendResponseHeaders(this.status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        String baseUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/proxy/v1";
        }

        @Override
        public void close() {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            server.stop(0);
        }

        /** The fixture's settings: the proxy provider pointed at the LLM stand-in, MEDIUM speed. */
        static void restoreConfig() {
            ClientConfig.CONFIG.llmProvider.set(LLMProvider.CUSTOM_PROXY);
            ClientConfig.CONFIG.customProxyUrl.set(WorldFixture.LLM.getBaseUrl());
            ClientConfig.CONFIG.customProxyApiKey.set(WorldFixture.KEY);
            ClientConfig.CONFIG.customProxyModelName.set("stand-in-model");
            ClientConfig.CONFIG.openRouterApiKey.set("");
            ClientConfig.CONFIG.responseSpeed.set(ResponseSpeed.MEDIUM);
        }
    }

    @Test
    void stopClearsTheQueueTellsTheOwnerAndAsksNoLLM() {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        ActionExecutor executor = girlfriend.getActionExecutor();
        girlfriend.moveTo(4.5, 64, 0.5, 0, 0);
        girlfriend.getNavigation().stop();
        // Queues a mine of the block at (6, 64, 0), 1.5 blocks from her, followed by a say that
        // the stop must cancel.
        WorldFixture.chat("[{\"tool\":\"interact\",\"parameters\":{\"action\":\"mine\",\"target_pos\":{\"x\":6,\"y\":64,\"z\":0}}},"
                + "{\"tool\":\"say\",\"parameters\":{\"message\":\"all done\"}}]");
        // Waits until the mine is running, with the say still queued.
        assertTrue(WorldFixture.tickUntil(executor::isBusy, 100));
        assertFalse(executor.isQueueEmpty());
        String before = WorldFixture.LLM.getLastRequest();

        WorldFixture.chat("please stop now");

        // The stop takes effect while the chat is handled, with no tick in between.
        assertTrue(executor.isQueueEmpty());
        assertFalse(executor.isBusy());
        assertTrue(WorldFixture.PLAYER.getReceivedMessages().contains("Girlfriend: Stopping all actions!"));
        // The != compares references, so this waits until getLastRequest returns a different
        // request string, meaning a later request has been sent.
        assertTrue(WorldFixture.tickUntil(() -> WorldFixture.LLM.getLastRequest() != before, 80));
        // That later request has no player-message section, so it is her own decision and the stop
        // text itself never reached the model.
        assertFalse(WorldFixture.LLM.getLastRequest().contains("# PLAYER MESSAGE"), "the stop was sent to the LLM");
        assertFalse(WorldFixture.playerHeard("all done"));

        // "nonstop" holds stop only inside a word, so this message goes to the model and is
        // answered like any other chat.
        WorldFixture.chat("what nonstop rain");
        assertTrue(WorldFixture.tickUntil(() -> WorldFixture.playerHeard("what nonstop rain"), 200), "no stop word in it");
    }

    @Test
    void ownDecisionIsAskedAgainAfterTheClampedDelay() throws Exception {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        // Every reply asks for no actions and a 60 s delay.
        try (FakeLLM llm = new FakeLLM(200, "{\"actions\":[],\"next_decision_delay_seconds\":60}")) {
            ClientConfig.CONFIG.customProxyUrl.set(llm.baseUrl());
            ClientConfig.CONFIG.responseSpeed.set(ResponseSpeed.FAST);

            assertTrue(WorldFixture.tickUntil(() -> llm.requests.size() >= 3, 120));
            for (int i = 1; i < 3; i++) {
                // 40 ticks is 2 s at 20 ticks per second, and up to 5 extra ticks are allowed
                // between requests.
                long gap = llm.requests.get(i).gameTime() - llm.requests.get(i - 1).gameTime();
                assertTrue(gap >= 40 && gap <= 45, "asked again after " + gap + " ticks, FAST clamps 60 s to 2 s");
            }
            assertEquals(40, girlfriend.getAIDecisionManager().getNextDecisionDelay());
        } finally {
            FakeLLM.restoreConfig();
        }
    }

    @Test
    void suggestedDelayIsClampedToTheResponseSpeedPreset() {
        LLMResponse response = new LLMResponse();
        try {
            for (ResponseSpeed speed : ResponseSpeed.values()) {
                ClientConfig.CONFIG.responseSpeed.set(speed);
                // For FAST, asking 60.0 gives min(2, 60) = 2, raised to at least the preset
                // minimum, so 2 s and 40 ticks.
                for (double asked : new double[] {0.0, 0.7, 1.5, 60.0}) {
                    response.setNextDecisionDelaySeconds(asked);
                    double expected = Math.max(speed.getMinDelay(), Math.min(speed.getMaxDelay(), asked));
                    assertEquals(expected, response.getNextDecisionDelaySeconds(), speed + " " + asked);
                    // Ticks are seconds times 20, cut down to a whole number by the long cast.
                    assertEquals((long) (expected * 20), response.getNextDecisionDelayTicks());
                }
            }
        } finally {
            ClientConfig.CONFIG.responseSpeed.set(ResponseSpeed.MEDIUM);
        }
    }

    @Test
    void noKeyHttpErrorAndBadJsonGiveTheFallbackDecision() throws Exception {
        GirlfriendEntity girlfriend = WorldFixture.reset();
        AIDecisionManager manager = girlfriend.getAIDecisionManager();
        girlfriend.discard(); // her own goal asks no more: only these calls set the manager's clock
        try (FakeLLM broken = new FakeLLM(503, null)) {
            // Three ways to break the decision: OpenRouter selected with no key, a proxy answering
            // 503, and a proxy answering 200 with content that is not JSON.
            assertFallback(manager, () -> ClientConfig.CONFIG.llmProvider.set(LLMProvider.OPENROUTER), "No API key");
            assertFallback(manager, () -> ClientConfig.CONFIG.customProxyUrl.set(broken.baseUrl()), "Service unavailable: boom");
            // The same server is reused, switched to a successful status with unparsable content
            // through its volatile fields.
            broken.status = 200;
            broken.content = "not json at all";
            assertFallback(manager, () -> ClientConfig.CONFIG.customProxyUrl.set(broken.baseUrl()), "Invalid JSON from LLM");
        } finally {
            FakeLLM.restoreConfig();
        }
    }

    /** A good decision (the stand-in asks for 2 s), then the broken one 10 ticks later: no actions, the preset's default delay, counted from the fallback. */
    private static void assertFallback(AIDecisionManager manager, Runnable breakIt, String reason) throws Exception {
        FakeLLM.restoreConfig();
        ClientConfig.CONFIG.responseSpeed.set(ResponseSpeed.FAST);
        // A normal decision first; its 2 s suggestion is 40 ticks under FAST.
        manager.makeDecision(null).get(10, TimeUnit.SECONDS);
        assertEquals(40, manager.getNextDecisionDelay());

        breakIt.run();
        // Ten ticks pass before the broken call, so the fallback lands partway through the 40-tick
        // wait.
        WorldFixture.tick(10);
        DecisionResult result = manager.makeDecision(null).get(10, TimeUnit.SECONDS);

        assertTrue(result.getActions().isEmpty());
        assertEquals(ResponseSpeed.FAST.getDefaultDelay(), result.getNextDelaySeconds());
        assertEquals(10, manager.getNextDecisionDelay());
        assertTrue(result.getThoughts().contains(reason), result.getThoughts());
        // After the fallback she waits: shouldMakeDecision is false at once and true only after
        // another 10 ticks.
        assertFalse(manager.shouldMakeDecision(), "asked again at once after the fallback");
        WorldFixture.tick(10);
        assertTrue(manager.shouldMakeDecision());
    }
}
