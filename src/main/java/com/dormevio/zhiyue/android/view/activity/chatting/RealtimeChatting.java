/*
 * Holds only a callback interface whose single method takes no arguments and carries no message
 * data.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

public class RealtimeChatting {

    /**
     * 正在聊天的界面收到新消息时被通知
     */
    public interface NewMessageListener {
        void onNewMessage();
    }
}
