/*
 * Checks the chat round trip. The owner's message reaches the language model along with the world
 * context and a system prompt. The reply is said back to the player, English is stored as the
 * preferred language, and her reply is kept in memory.
 */
package com.landemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.landemex.entity.GirlfriendEntity;

import org.junit.jupiter.api.Test;

class ChatJobTest {

    @Test
    void ownerChatIsAnsweredBySayToEveryPlayerAndRemembered() {
        GirlfriendEntity girlfriend = WorldFixture.reset();

        WorldFixture.chat("hello there");

        assertTrue(WorldFixture.tickUntil(() -> WorldFixture.playerHeard("hello there"), 200));
        String request = WorldFixture.LLM.getLastRequest();
        assertTrue(request.contains("# CURRENT SITUATION"), "world context sent");
        assertTrue(request.contains("hello there"), "message sent");
        assertTrue(request.contains("\"role\": \"system\""), "system prompt sent");
        assertEquals("English", girlfriend.getMemorySystem().getPreferredLanguage());
        // Her line is stored under the speaker name Girlfriend and carries the owner's exact text.
        assertTrue(girlfriend.getMemorySystem().getAllMessages().stream()
                .anyMatch(m -> m.getSpeaker().equals("Girlfriend") && m.getMessage().equals("hello there")));
    }
}
