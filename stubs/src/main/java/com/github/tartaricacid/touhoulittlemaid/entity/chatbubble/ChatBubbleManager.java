// Stand-in for Touhou Little Maid's entity.chatbubble.ChatBubbleManager: a maid's bubbles, each kept for its existTick.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChatBubbleManager {
    private final Map<Long, IChatBubbleData> bubbles = new LinkedHashMap<>();
    private final Map<Long, Integer> ages = new LinkedHashMap<>();
    private long nextId;

    public long addChatBubble(IChatBubbleData data) {
        long id = nextId++;
        bubbles.put(id, data);
        ages.put(id, 0);
        return id;
    }

    public Map<Long, IChatBubbleData> getChatBubbleDataCollection() {
        return bubbles;
    }

    public void tick() {
        ages.replaceAll((id, age) -> age + 1);
        ages.entrySet().removeIf(e -> {
            boolean expired = e.getValue() >= bubbles.get(e.getKey()).existTick();
            if (expired) {
                bubbles.remove(e.getKey());
            }
            return expired;
        });
    }
}
