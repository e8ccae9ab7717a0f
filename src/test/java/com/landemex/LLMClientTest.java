/*
 * Exercises LLMClient's key format check, key test, chat completion and connection test, mostly
 * against FakeLLM, a local HTTP server from DecisionJobsTest whose status code the test can change
 * while it runs. Settings are changed through ClientConfig.CONFIG before the calls that depend on
 * them, and each test that does so ends with FakeLLM.restoreConfig in a finally block, so later
 * tests see the fixture's settings again. The error texts checked here are the status description
 * followed by ": boom", the tail the fake server's error replies carry.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landemex.DecisionJobsTest.FakeLLM;
import com.landemex.client.LLMClient;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMProvider;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Jobs 29 (OpenRouter) and 30 (custom proxy) of the LLM client, with the HTTP error texts. */
class LLMClientTest {
    /**
     * Built in the shape the format checks below look at, the v1 prefix followed by 64 characters,
     * so that its refusal is expected from the key test itself.
     */
    private static final String WRONG_KEY = "sk-or-v1-" + "f".repeat(64);

    @Test
    void openRouterKeyFormatKeyTestAndChatCompletion() throws Exception {
        assertTrue(LLMClient.isValidFormat(WorldFixture.KEY));
        assertFalse(LLMClient.isValidFormat(null));
        assertFalse(LLMClient.isValidFormat(""));
        // The two rejected cases show that both the v1 prefix and the length of the part after it
        // matter.
        assertFalse(LLMClient.isValidFormat("sk-or-v2-" + "0".repeat(64)));
        assertFalse(LLMClient.isValidFormat("sk-or-v1-" + "0".repeat(50)));

        // testApiKey returns a future; the bounded get makes a hung request fail the test after 10
        // seconds instead of blocking it.
        LLMClient.TestResult ok = LLMClient.testApiKey(WorldFixture.KEY).get(10, TimeUnit.SECONDS);
        assertTrue(ok.success);
        assertEquals("Connection successful!", ok.message);
        LLMClient.TestResult wrong = LLMClient.testApiKey(WRONG_KEY).get(10, TimeUnit.SECONDS);
        assertFalse(wrong.success);
        assertEquals("Invalid API key", wrong.message);

        // Forces the OPENROUTER provider for this call only; the reply content asserted below is
        // the same "ping" that was sent.
        ClientConfig.CONFIG.llmProvider.set(LLMProvider.OPENROUTER);
        try {
            LLMClient.ChatCompletionResult chat = LLMClient.sendChatCompletion(WorldFixture.KEY,
                    "{\"model\":\"m\",\"messages\":[{\"role\":\"user\",\"content\":\"ping\"}]}").get(10, TimeUnit.SECONDS);
            assertTrue(chat.success, chat.error);
            assertEquals("ping", chat.content);
        } finally {
            FakeLLM.restoreConfig();
        }
    }

    @Test
    void httpErrorsGiveTheirTexts() throws Exception {
        // Each listed status has its own text, and 418 stands for any other code, which falls back
        // to "HTTP error: " plus the number.
        Map<Integer, String> texts = Map.of(400, "Bad request - invalid parameters", 401, "Invalid API key",
                402, "Insufficient credits", 403, "Content moderation flag", 408, "Request timeout",
                429, "Rate limit exceeded - please wait", 502, "Model unavailable", 503, "Service unavailable",
                418, "HTTP error: 418");
        // Restores the fixture settings before pointing the custom proxy URL at this server.
        FakeLLM.restoreConfig();
        try (FakeLLM server = new FakeLLM(200, "")) {
            ClientConfig.CONFIG.customProxyUrl.set(server.baseUrl());
            for (Map.Entry<Integer, String> text : texts.entrySet()) {
                // status is changed on the running server, so one server answers with each code in
                // turn; Map.of gives no fixed order, which does not matter since each code is
                // checked on its own.
                server.status = text.getKey();
                LLMClient.ChatCompletionResult result = LLMClient.sendChatCompletion("k", "{}").get(10, TimeUnit.SECONDS);
                assertFalse(result.success);
                assertEquals(text.getValue() + ": boom", result.error);
            }
        } finally {
            FakeLLM.restoreConfig();
        }
    }

    @Test
    void customProxyGetsItsUrlKeyAndModelAndIsTested() throws Exception {
        WorldFixture.reset();
        // The proxy answers every request with an empty action list and a 2 second delay, so her
        // decisions reach it without making her do anything.
        try (FakeLLM proxy = new FakeLLM(200, "{\"actions\":[],\"next_decision_delay_seconds\":2}")) {
            ClientConfig.CONFIG.customProxyUrl.set(proxy.baseUrl());
            ClientConfig.CONFIG.customProxyApiKey.set("proxy-key");
            ClientConfig.CONFIG.customProxyModelName.set("proxy-model");

            // No call is made here: her own decision loop, driven by fixture ticks, must send a
            // request to the proxy within 40 ticks.
            assertTrue(WorldFixture.tickUntil(() -> !proxy.requests.isEmpty(), 40), "her decision reaches the proxy");
            FakeLLM.Request decision = proxy.requests.get(0);
            // The recorded path, Bearer header and body model show the request used the configured
            // proxy URL, key and model name.
            assertEquals("/proxy/v1/chat/completions", decision.path());
            assertEquals("Bearer proxy-key", decision.auth());
            JsonObject body = JsonParser.parseString(decision.body()).getAsJsonObject();
            assertEquals("proxy-model", body.get("model").getAsString());
            assertTrue(decision.body().contains("# CURRENT SITUATION"));

            // Clearing the recorded requests makes index 0 below the first request sent after this
            // point, the connection test's own.
            proxy.requests.clear();
            LLMClient.TestResult ok = LLMClient.testConnection().get(10, TimeUnit.SECONDS);
            assertTrue(ok.success);
            assertEquals("Connection successful!", ok.message);
            FakeLLM.Request test = proxy.requests.get(0);
            assertEquals("/proxy/v1/chat/completions", test.path());
            assertEquals("Bearer proxy-key", test.auth());
            assertEquals("proxy-model", JsonParser.parseString(test.body()).getAsJsonObject().get("model").getAsString());

            // With status 401 the connection test fails, and its message is built the same way as
            // the chat error texts above.
            proxy.status = 401;
            LLMClient.TestResult refused = LLMClient.testConnection().get(10, TimeUnit.SECONDS);
            assertFalse(refused.success);
            assertEquals("Invalid API key: boom", refused.message);
        } finally {
            FakeLLM.restoreConfig();
        }
    }
}
