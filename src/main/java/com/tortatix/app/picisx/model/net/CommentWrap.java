package com.tortatix.app.picisx.model.net;

import com.google.gson.annotations.Expose;
import com.tortatix.app.picisx.model.Comment;

import java.util.List;

/**
 * Wraps a server page of comments.
 */
public class CommentWrap {

    @Expose
    public List<Comment> list;
}
