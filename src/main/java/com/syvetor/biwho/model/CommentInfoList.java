/*
 * Comments page from queryCommentList with a total; also embedded in UserInfo.comments.
 */
package com.syvetor.biwho.model;

import java.util.List;

public class CommentInfoList{
    public List<CommentInfo> comments;
    public int total;
}
