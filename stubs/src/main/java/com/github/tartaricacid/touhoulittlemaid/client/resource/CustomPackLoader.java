// Stand-in for TLM's class CustomPackLoader (only its shared Gson).
package com.github.tartaricacid.touhoulittlemaid.client.resource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CustomPackLoader {
    public static final Gson GSON = new GsonBuilder().create();
}
