/*
 * Messages of one conv_id with a total, answered by queryMessageSubList.
 */
package com.syvetor.biwho.model;

import java.util.List;

public class MessageInfoSubList {
    public int conv_id;
    public int total;
    public List<MessageInfoSub> list;
}
