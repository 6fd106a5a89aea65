// Stand-in for Minecraft's net.minecraft.util.GsonHelper.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {}

    @SuppressWarnings("deprecation")
    public static <T> T fromJson(Gson gson, Reader reader, Class<T> type) {
        try {
            JsonReader json = new JsonReader(reader);
            json.setLenient(false);
            return gson.getAdapter(type).read(json);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
    }
}
