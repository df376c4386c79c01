/*
 * Data holder for one comment: the mstr_no, mstr_text and mstr_cover of the item commented on, the
 * replying user's id, name and avatar, the comment text and the text it answers, and its time as
 * both a Date and a long. Unlike ApiModelNoticeMstr, it does not extend ApiModel, so it inherits
 * none of that base class's members. Every member is a field with a plain getter and setter.
 */
package com.nordemex.baby.library.api.model;

import java.util.Date;

public class ApiModelNoticeComment
{
    private String comment_no  ;

    public String getComment_no()
    {
        return comment_no;
    }

    public void setComment_no(String comment_no)
    {
        this.comment_no = comment_no;
    }

    private String mstr_no;

    public String getMstr_no()
    {
        return mstr_no;
    }

    public void setMstr_no(String mstr_no)
    {
        this.mstr_no = mstr_no;
    }

    private String mstr_text;

    public String getMstr_text()
    {
        return mstr_text;
    }

    public void setMstr_text(String mstr_text)
    {
        this.mstr_text = mstr_text;
    }

    private String mstr_cover;

    public String getMstr_cover()
    {
        return mstr_cover;
    }

    public void setMstr_cover(String mstr_cover)
    {
        this.mstr_cover = mstr_cover;
    }

    private String reply_user_id;

    public String getReply_user_id()
    {
        return reply_user_id;
    }

    public void setReply_user_id(String reply_user_id)
    {
        this.reply_user_id = reply_user_id;
    }

    private String reply_user_name;

    public String getReply_user_name()
    {
        return reply_user_name;
    }

    public void setReply_user_name(String reply_user_name)
    {
        this.reply_user_name = reply_user_name;
    }

    private String reply_user_avatar_url;

    public String getReply_user_avatar_url()
    {
        return reply_user_avatar_url;
    }

    public void setReply_user_avatar_url(String reply_user_avatar_url)
    {
        this.reply_user_avatar_url = reply_user_avatar_url;
    }

    private Date comment_time;

    public Date getComment_time()
    {
        return comment_time;
    }

    public void setComment_time(Date comment_time)
    {
        this.comment_time = comment_time;
    }

    private String comment_text;

    public String getComment_text()
    {
        return comment_text;
    }

    public void setComment_text(String comment_text)
    {
        this.comment_text = comment_text;
    }

    /**
     * Holds the text being replied to; nothing here links it to another comment's number or
     * comment_text.
     */
    private String to_comment_text;

    public String getTo_comment_text()
    {
        return to_comment_text;
    }

    public void setTo_comment_text(String to_comment_text)
    {
        this.to_comment_text = to_comment_text;
    }

    /**
     * Stored separately from comment_time; no code here derives one from the other, so they can
     * disagree when set independently.
     */
    private long comment_ticks;

    public long getComment_ticks()
    {
        return comment_ticks;
    }

    public void setComment_ticks(long comment_ticks)
    {
        this.comment_ticks = comment_ticks;
    }
}
