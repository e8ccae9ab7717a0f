/*
 * Talks to an OpenAI-style chat completion API, reached either at OpenRouter or at a configured
 * custom proxy, and turns HTTP statuses and caught exceptions into small result objects instead of
 * thrown errors. Each public network method wraps a blocking send on one shared HttpClient inside
 * CompletableFuture.supplyAsync, so callers get a future while a pool thread waits. Key testing
 * runs in two steps: a GET to the key endpoint, then, on HTTP 200, a minimal chat request whose
 * result becomes the final answer. testConnection reads the selected provider from ClientConfig to
 * pick a path, and sendChatCompletion goes through baseUrl to choose its host.
 */
package com.landemex.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.landemex.ai.LLMRequestBuilder;
import com.landemex.config.ClientConfig;
import com.landemex.config.LLMProvider;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LLM API client (OpenRouter, or a custom OpenAI-compatible proxy) for testing API keys
 * and making chat completion requests.
 *
 * Uses the Java HttpClient; requests run asynchronously via CompletableFuture.
 */
public class LLMClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(LLMClient.class);
    /**
     * Read once when the class loads, so setting the system property later has no effect; paths
     * such as /auth/key are appended to it directly.
     */
    private static final String OPENROUTER_URL = System.getProperty("landemex.openrouter.url", "https://openrouter.ai/api/v1");
    /**
     * Shared by every request; its 10-second connect timeout covers only connecting, while the
     * per-request timeouts below (10, 30 and 60 seconds) bound waiting for the response.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .build();

    /**
     * Result of API key test.
     */
    public static class TestResult {
        public final boolean success;
        /**
         * Short user-facing text; on success the paths in this class always set it to "Connection
         * successful!".
         */
        public final String message;

        public TestResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    /**
     * Tests an OpenRouter API key against the auth key endpoint and,
     * if that succeeds, with a simple chat completion request.
     *
     * @param apiKey The OpenRouter API key to test
     * @return CompletableFuture with TestResult containing success status and message
     */
    public static CompletableFuture<TestResult> testApiKey(String apiKey) {
        // supplyAsync with no executor runs the blocking send on the common fork-join pool; every
        // Exception is caught inside, so the future completes normally with a TestResult.
        return CompletableFuture.supplyAsync(() -> {
            try {
                LOGGER.info("Testing OpenRouter API key...");

                // GET /api/v1/auth/key endpoint
                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(OPENROUTER_URL + "/auth/key"))
                    .header("Authorization", "Bearer " + apiKey)
                    .GET()
                    .timeout(Duration.ofSeconds(10))
                    .build();

                HttpResponse<String> response = HTTP_CLIENT.send(
                    request,
                    HttpResponse.BodyHandlers.ofString()
                );

                LOGGER.info("API key test response: HTTP {}", response.statusCode());

                switch (response.statusCode()) {
                    // A valid key only leads on to the chat check; join blocks this pool thread
                    // until that second future finishes and returns its TestResult unchanged, so a
                    // key that authenticates but cannot chat still reports failure.
                    case 200:
                        // Test a simple chat completion request to ensure the key works for chat
                        return testChatRequest(apiKey).join();
                    case 401:
                        return new TestResult(false, "Invalid API key");
                    case 429:
                        return new TestResult(false, "Rate limit exceeded - please wait");
                    // Any other status, such as 500, becomes "HTTP error: 500".
                    default:
                        return new TestResult(false, "HTTP error: " + response.statusCode());
                }

            } catch (ConnectException e) {
                // ConnectException and HttpTimeoutException are IOException subtypes and must be
                // caught before the general Exception handler to get their own messages.
                LOGGER.error("Connection failed", e);
                return new TestResult(false, "Cannot connect to OpenRouter");
            } catch (HttpTimeoutException e) {
                LOGGER.error("Request timeout", e);
                return new TestResult(false, "Connection timeout");
            } catch (Exception e) {
                LOGGER.error("API key test failed", e);
                // Covers other I/O errors, interruption during send and an invalid URI; the text
                // reads "Error: null" when the exception carries no message.
                return new TestResult(false, "Error: " + e.getMessage());
            }
        });
    }

    /**
     * Tests the API key with a simple chat completion request.
     * This helps verify that the key works for actual chat usage.
     */
    public static CompletableFuture<TestResult> testChatRequest(String apiKey) {
        // Uses the model chosen in ClientConfig and a one-message "Hello" prompt, and posts to the
        // OpenRouter base whatever provider is selected; only sendChatCompletion goes through
        // baseUrl.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Get configured model from config
                String model = ClientConfig.CONFIG.selectedModel.get().getModelId();

                LOGGER.info("Testing chat request with model: {}", model);

                // Minimal chat completion request
                String jsonBody = String.format("""
                        {
                          "model": "%s",
                          "messages": [
                            {
                              "role": "user",
                              "content": "Hello"
                            }
                          ]
                        }
                        """, model);

                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(OPENROUTER_URL + "/chat/completions"))
                    .header("Authorization", "Bearer " + apiKey)
                    .header("Content-Type", "application/json")
                    .header("HTTP-Referer", "https://project-home.example")
                    .header("X-Title", "My AI Girlfriend Mod")
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .timeout(Duration.ofSeconds(30))
                    .build();

                HttpResponse<String> response = HTTP_CLIENT.send(
                    request,
                    HttpResponse.BodyHandlers.ofString()
                );

                LOGGER.info("Chat request response: HTTP {}", response.statusCode());

                // Only status 200 counts as success, and the body is never read, so any 200 reply
                // passes.
                switch (response.statusCode()) {
                    case 200:
                        LOGGER.info("Chat request successful");
                        return new TestResult(true, "Connection successful!");
                    case 400:
                        return new TestResult(false, "Bad request - invalid parameters");
                    case 401:
                        return new TestResult(false, "Invalid API key");
                    case 402:
                        return new TestResult(false, "Insufficient credits");
                    case 403:
                        return new TestResult(false, "Content moderation flag");
                    case 408:
                        return new TestResult(false, "Request timeout");
                    case 429:
                        return new TestResult(false, "Rate limit exceeded");
                    case 502:
                        return new TestResult(false, "Model unavailable");
                    case 503:
                        return new TestResult(false, "Service unavailable");
                    default:
                        LOGGER.warn("Unexpected status code: {}", response.statusCode());
                        return new TestResult(false, "HTTP error: " + response.statusCode());
                }

            } catch (ConnectException e) {
                LOGGER.error("Connection failed", e);
                return new TestResult(false, "Cannot connect to OpenRouter");
            } catch (HttpTimeoutException e) {
                LOGGER.error("Request timeout", e);
                return new TestResult(false, "Connection timeout");
            } catch (Exception e) {
                LOGGER.error("Chat request failed", e);
                return new TestResult(false, "Error: " + e.getMessage());
            }
        });
    }

    /**
     * Validates API key format without making network request.
     * Quick client-side validation.
     *
     * @param apiKey The API key to validate
     * @return true if format looks valid, false otherwise
     */
    public static boolean isValidFormat(String apiKey) {
        // Null and empty keys are rejected first, since startsWith would throw on null.
        if (apiKey == null || apiKey.isEmpty()) {
            return false;
        }

        // Expect the "sk-or-v1-" key prefix
        if (!apiKey.startsWith("sk-or-v1-")) {
            // The prefix is 9 characters, so the length rule below needs at least 51 more; the
            // prefix plus 50 characters gives 59 and fails.
            return false;
        }

        // Require at least 60 characters
        return apiKey.length() >= 60;
    }

    /**
     * Result of chat completion request.
     */
    public static class ChatCompletionResult {
        public final boolean success;
        /**
         * Holds the first choice's message text only when success is true, with error null; on
         * failure content is null and error carries the message.
         */
        public final String content;
        public final String error;

        public ChatCompletionResult(boolean success, String content, String error) {
            this.success = success;
            this.content = content;
            this.error = error;
        }
    }

    /**
     * Sends a chat completion request to OpenRouter API.
     *
     * @param apiKey The OpenRouter API key
     * @param requestJson Complete JSON request body
     * @return CompletableFuture with ChatCompletionResult
     */
    public static CompletableFuture<ChatCompletionResult> sendChatCompletion(String apiKey, String requestJson) {
        // The host comes from baseUrl, so the same call serves OpenRouter and a custom proxy;
        // requestJson is sent unchanged, and a null one fails at the debug line and is reported
        // through the generic catch.
        return CompletableFuture.supplyAsync(() -> {
            try {
                LOGGER.debug("Sending chat completion request ({} chars)", requestJson.length());

                HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(baseUrl() + "/chat/completions"))
                    .header("Authorization", "Bearer " + apiKey)
                    .header("Content-Type", "application/json")
                    .header("HTTP-Referer", "https://project-home.example")
                    .header("X-Title", "My AI Girlfriend Mod")
                    .POST(HttpRequest.BodyPublishers.ofString(requestJson))
                    .timeout(Duration.ofSeconds(60)) // Longer timeout for actual AI response
                    .build();

                HttpResponse<String> response = HTTP_CLIENT.send(
                    request,
                    HttpResponse.BodyHandlers.ofString()
                );

                LOGGER.debug("Chat completion response: HTTP {}", response.statusCode());

                // Handle success
                if (response.statusCode() == 200) {
                    // A body that is not JSON raises JsonSyntaxException, caught below; valid JSON
                    // that is not an object throws IllegalStateException and ends in the generic
                    // catch.
                    String responseBody = response.body();

                    // Parse response JSON
                    JsonObject responseJson =
                        JsonParser.parseString(responseBody).getAsJsonObject();

                    // Check for choices array
                    if (responseJson.has("choices") && responseJson.getAsJsonArray("choices").size() > 0) {
                        // Only the first choice is used; for
                        // {"choices":[{"message":{"content":"Hi"}}]} the result content is "Hi".
                        JsonObject firstChoice =
                            responseJson.getAsJsonArray("choices").get(0).getAsJsonObject();

                        JsonObject message = firstChoice.getAsJsonObject("message");
                        // A missing message or content field throws here and is reported through
                        // the generic Exception catch rather than as "Invalid response format".
                        String content = message.get("content").getAsString();

                        LOGGER.info("Chat completion successful ({} chars)", content.length());
                        return new ChatCompletionResult(true, content, null);
                    } else {
                        LOGGER.error("Unexpected response format: no choices array");
                        return new ChatCompletionResult(false, null, "Invalid response format");
                    }
                }

                // Handle error responses
                String errorMsg = handleErrorStatus(response.statusCode(), response.body());
                // Non-200 statuses arrive here; handleErrorStatus appends the API's own error
                // message when the body carries one.
                LOGGER.error("Chat completion failed: {}", errorMsg);
                return new ChatCompletionResult(false, null, errorMsg);

            } catch (ConnectException e) {
                LOGGER.error("Connection failed", e);
                return new ChatCompletionResult(false, null, "Cannot connect to OpenRouter");
            } catch (HttpTimeoutException e) {
                LOGGER.error("Request timeout", e);
                return new ChatCompletionResult(false, null, "Request timeout - AI took too long to respond");
            } catch (JsonSyntaxException e) {
                // Gson's JsonSyntaxException is unchecked, so it is caught separately before
                // Exception to give a specific message.
                LOGGER.error("Invalid JSON in response", e);
                return new ChatCompletionResult(false, null, "Invalid JSON response from API");
            } catch (Exception e) {
                LOGGER.error("Chat completion request failed", e);
                return new ChatCompletionResult(false, null, "Error: " + e.getMessage());
            }
        });
    }

    /**
     * Tests the configured provider: the OpenRouter API key, or a test request sent to the custom proxy.
     *
     * @return CompletableFuture with TestResult containing success status and message
     */
    public static CompletableFuture<TestResult> testConnection() {
        // Any provider other than OPENROUTER, not only CUSTOM_PROXY, takes the proxy path below.
        if (ClientConfig.CONFIG.llmProvider.get() == LLMProvider.OPENROUTER) {
            return testApiKey(ClientConfig.CONFIG.openRouterApiKey.get());
        }
        String requestJson = LLMRequestBuilder.buildTestRequest();
        // The proxy path skips the key endpoint and sends the builder's test request directly,
        // mapping the ChatCompletionResult onto a TestResult whose failure text is the result's
        // error.
        return sendChatCompletion(ClientConfig.CONFIG.customProxyApiKey.get(), requestJson)
            .thenApply(result -> result.success
                ? new TestResult(true, "Connection successful!")
                : new TestResult(false, result.error));
    }

    /**
     * Base URL for chat completions: the custom proxy URL when that provider is selected, else OpenRouter.
     */
    private static String baseUrl() {
        // Config is read at every call, so a provider or URL change applies to the next request;
        // the proxy URL is used as given, with /chat/completions appended.
        if (ClientConfig.CONFIG.llmProvider.get() == LLMProvider.CUSTOM_PROXY) {
            return ClientConfig.CONFIG.customProxyUrl.get();
        }
        return OPENROUTER_URL;
    }

    /**
     * Handles HTTP error status codes and returns appropriate error message.
     */
    private static String handleErrorStatus(int statusCode, String responseBody) {
        // Stays empty unless the body parses to an object holding error.message; status 402 with
        // {"error":{"message":"low balance"}} yields "Insufficient credits: low balance".
        String errorDetail = "";

        // Try to extract error details from response body
        try {
            // Any parsing problem, such as an empty or non-JSON body or an error field that is not
            // an object, is swallowed so the status text alone is returned.
            JsonObject errorJson =
                JsonParser.parseString(responseBody).getAsJsonObject();
            if (errorJson.has("error")) {
                JsonObject error = errorJson.getAsJsonObject("error");
                if (error.has("message")) {
                    errorDetail = ": " + error.get("message").getAsString();
                }
            }
        } catch (Exception e) {
            // Ignore parsing errors, use generic message
        }

        return switch (statusCode) {
            case 400 -> "Bad request - invalid parameters" + errorDetail;
            case 401 -> "Invalid API key" + errorDetail;
            case 402 -> "Insufficient credits" + errorDetail;
            case 403 -> "Content moderation flag" + errorDetail;
            case 408 -> "Request timeout" + errorDetail;
            case 429 -> "Rate limit exceeded - please wait" + errorDetail;
            case 502 -> "Model unavailable" + errorDetail;
            case 503 -> "Service unavailable" + errorDetail;
            // Unlisted codes keep the number; 500 with no detail gives "HTTP error: 500".
            default -> "HTTP error: " + statusCode + errorDetail;
        };
    }
}
