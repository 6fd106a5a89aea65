/*
 * Shows an emoji chat bubble over a maid after a successful pickup, and logs the bubble id at
 * debug level.
 */
package com.bradazo.tlmcarryon.entity.carry;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.entity.chatbubble.CarryonEmojiData;

/**
 * 女仆运送状态的聊天气泡表现。
 * <p>只负责拾起成功时的表情气泡。
 */
public final class CarryChatBubbles {

	/**
	 * 展示"我开始搬东西"的气泡。
	 */
	public static void showPickupBubble(EntityMaid maid) {
		// A null or removed maid gets no bubble and no log line.
		if (maid == null || maid.isRemoved()) {
			return;
		}
		long id = maid.getChatBubbleManager().addChatBubble(new CarryonEmojiData());
		TouhouLittleMaidCarryon.LOGGER.debug("[CarryOn] pickup emoji bubble #{} shown for maid {}", id, maid.getUUID());
	}

	private CarryChatBubbles() {
	}
}
