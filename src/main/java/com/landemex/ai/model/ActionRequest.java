package com.landemex.ai.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a single action request from the AI.
 */
public class ActionRequest {
    
    /**
     * The tool to execute.
     */
    @SerializedName("tool")
    private String tool;
    
    /**
     * Parameters for the action as a JSON object.
     */
    @SerializedName("parameters")
    private JsonObject parameters;
    
    /**
     * Default constructor for Gson.
     */
    public ActionRequest() {
        // Gson builds the object through this constructor, so parameters starts empty and stays
        // empty when the JSON omits the key.
        this.parameters = new JsonObject();
    }
    
    /**
     * Constructor with tool and parameters.
     */
    public ActionRequest(String tool, JsonObject parameters) {
        this.tool = tool;
        // A null argument becomes an empty object here and in the setter, so objects built through
        // these paths never hold null parameters.
        this.parameters = parameters != null ? parameters : new JsonObject();
    }
    
    // Getters and setters
    
    public String getTool() {
        return tool;
    }
    
    public void setTool(String tool) {
        this.tool = tool;
    }
    
    public JsonObject getParameters() {
        return parameters;
    }
    
    public void setParameters(JsonObject parameters) {
        this.parameters = parameters != null ? parameters : new JsonObject();
    }
    
    @Override
    public String toString() {
        return "ActionRequest{" +
                "tool='" + tool + '\'' +
                ", parameters=" + parameters +
                '}';
    }
}
