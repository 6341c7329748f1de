/*
 * Conversation list with a total count, answered by ApiService.queryMessageList.
 */
package com.syvetor.biwho.model;

import java.util.List;

public class MessageInfoList {
    public int total;
    public List<MessageInfo> list;
}
