/*
 * Keeps one static map from tool name to tool, filled with ten tool instances by a static
 * initializer when the class first loads. Other code looks tools up by name or exports them. Each
 * tool is keyed by whatever its getName returns. getToolDefinitions wraps each tool's name,
 * description and parameter schema in a type/function object for a function-calling request.
 * getToolDefinitionsString renders one prompt line per tool instead.
 */
package com.landemex.ai.tool;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landemex.ai.tool.impl.AttackTool;
import com.landemex.ai.tool.impl.BuildTool;
import com.landemex.ai.tool.impl.FleeFromTool;
import com.landemex.ai.tool.impl.FollowTool;
import com.landemex.ai.tool.impl.GiveTool;
import com.landemex.ai.tool.impl.InteractTool;
import com.landemex.ai.tool.impl.MoveTool;
import com.landemex.ai.tool.impl.PickupTool;
import com.landemex.ai.tool.impl.SayTool;
import com.landemex.ai.tool.impl.WaitTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of all available AI tools
 */
public class ToolRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(ToolRegistry.class);
    /**
     * HashMap iteration order is unspecified, so both definition outputs list the tools in an
     * arbitrary order, not in registration order.
     */
    private static final Map<String, Tool> TOOLS = new HashMap<>();
    
    static {
        // Register all tools
        register(new MoveTool());
        register(new FollowTool());
        register(new InteractTool());
        register(new SayTool());
        register(new PickupTool());
        register(new GiveTool());
        register(new WaitTool());
        register(new FleeFromTool());
        register(new AttackTool());
        register(new BuildTool());
        
        // Counts distinct names, so it shows ten only if every registered tool returns a different
        // name.
        LOGGER.info("Registered {} AI tools", TOOLS.size());
    }
    
    /**
     * Register a tool
     */
    public static void register(Tool tool) {
        // A second tool with an existing name replaces the first in the map, and nothing reports
        // the replacement.
        TOOLS.put(tool.getName(), tool);
        LOGGER.debug("Registered tool: {}", tool.getName());
    }
    
    /**
     * Get a tool by name
     */
    public static Optional<Tool> getTool(String name) {
        // An unknown name gives an empty Optional rather than null, so callers must handle the
        // absent case explicitly.
        return Optional.ofNullable(TOOLS.get(name));
    }
    
    /**
     * Get all registered tools
     */
    public static Map<String, Tool> getAllTools() {
        // Returns a new map on each call, so callers can add or remove entries without changing
        // the registry. The Tool objects inside are the same shared instances.
        return new HashMap<>(TOOLS);
    }
    
    /**
     * Get tool definitions in OpenAI function calling format
     */
    public static JsonArray getToolDefinitions() {
        JsonArray tools = new JsonArray();
        
        for (Tool tool : TOOLS.values()) {
            JsonObject toolDef = new JsonObject();
            toolDef.addProperty("type", "function");
            
            JsonObject function = new JsonObject();
            function.addProperty("name", tool.getName());
            function.addProperty("description", tool.getDescription());
            // The tools in this document build a new schema object on each call, so adding it here
            // never shares one JsonObject between two definitions.
            function.add("parameters", tool.getParameterSchema());
            
            toolDef.add("function", function);
            tools.add(toolDef);
        }
        
        return tools;
    }
    
    /**
     * Get tool definitions as a readable string for system prompts
     */
    public static String getToolDefinitionsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Available Tools:\n");
        
        for (Tool tool : TOOLS.values()) {
            // Produces one line per tool in the form "- name: description". For example, the
            // attack tool yields a line starting "- attack: Attack a specified entity."
            sb.append("- ").append(tool.getName()).append(": ")
              .append(tool.getDescription()).append("\n");
        }
        
        return sb.toString();
    }
}
