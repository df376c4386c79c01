/*
 * Data holder for one timeline post: its author, text, numbers, times, review state and counters,
 * plus lists of praises, comments, review records and files. The nested TimelinePraise,
 * TimelineComment, TimelineReject and TimelineFile are inner (non-static) classes. Each instance
 * of them is created through an enclosing post and keeps a reference to it. The State enum pairs
 * each review state with a Chinese label and a number, and State.getName turns a stored
 * enum_timeline_state number back into that label. A static Cache map is shared by all instances,
 * but nothing here fills or reads it.
 */
package com.nordemex.baby.library.api.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ApiModelTimelineMstr extends ApiModel {

    /**
     * Shared by every instance and keyed by String; entries live until removed.
     */
    public static HashMap<String,ApiModelTimelineMstr> Cache= new HashMap<String, ApiModelTimelineMstr>();
    private String code_timeline;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean enable_comment;
    private String author_user_id;
    private String author_user_nick;
    private String author_user_name;
    private String author_user_avatar_url;
    private String timeline_no;
    private Date create_time;
    private String author_user_type;
    private String timeline_text;  // 推送的内容
    private String timeline_public_no;
    /**
     * The setter stores the Date reference as given, so a caller that later changes that same Date
     * object also changes this field.
     */
    private Date public_time;

    public String getTimeline_no() {
        return timeline_no;
    }

    public void setTimeline_no(String timeline_no) {
        this.timeline_no = timeline_no;
    }

    public String getTimeline_public_no() {
        return timeline_public_no;
    }

    public void setTimeline_public_no(String timeline_public_no) {
        this.timeline_public_no = timeline_public_no;
    }

    public Date getPublic_time() {
        return public_time;
    }

    public void setPublic_time(Date public_time) {
        this.public_time = public_time;
    }

    public String getTimeline_text() {
        return timeline_text;
    }

    public void setTimeline_text(String timeline_text) {
        this.timeline_text = timeline_text;
    }

    public String getCode_timeline() {
        return code_timeline;
    }

    public void setCode_timeline(String code_timeline) {
        this.code_timeline = code_timeline;
    }

    /**
     * The getter uses the "is" prefix that boolean properties usually take.
     */
    public boolean isEnable_comment() {
        return enable_comment;
    }

    public void setEnable_comment(boolean enable_comment) {
        this.enable_comment = enable_comment;
    }

    /**
     * Returns the raw number. Passing it to State.getName gives the label, or null for a number
     * that no constant carries, such as 100.
     */
    public int getEnum_timeline_state() {
        return enum_timeline_state;
    }

    public void setEnum_timeline_state(int enum_timeline_state) {
        this.enum_timeline_state = enum_timeline_state;
    }

    public String getDesc_timeline_state() {
        return desc_timeline_state;
    }

    public void setDesc_timeline_state(String desc_timeline_state) {
        this.desc_timeline_state = desc_timeline_state;
    }

    /**
     * Declared below its accessors, which Java allows. It is an int rather than a State, so any
     * number fits, including ones State does not define. As a primitive it starts at 0, which is
     * waiting's number.
     */
    private int enum_timeline_state;
    /**
     * A separate text field; nothing here keeps it in step with enum_timeline_state or with
     * State's labels.
     */
    private String desc_timeline_state;
    /**
     * Review states of a post. Each constant's label and number can be changed through its
     * setters, so the pairs below are only starting values.
     */
    public enum State
    {
        /**
         * The labels mean awaiting review, review passed and sent back after review, with the
         * numbers 0, 200 and 400.
         */
        waiting("等待审核",0),approve("审核通过",200),reject("审核退回",400);
        private String name;
        private int value;
        private State(String name,int value)
        {
            this.name=name; this.value=value;
        }

        /**
         * Scans the constants in declaration order and returns the label of the first one whose
         * number equals value, or null when none does; for example, getName(400) gives reject's
         * label.
         */
        public static String getName(int value)
        {
            for (State e : State.values())
            {
                if (e.getValue() == value) return  e.name;
            }
            return null;
        }

        public String getName()
        {
            return  this.name;
        }
        /**
         * Enum constants are single shared objects, so a change here is seen by every user of that
         * constant for the rest of the process.
         */
        public  void  setName(String name)
        {
            this.name=name;
        }

        public int getValue() {
            return value;
        }
        /**
         * Changing a number also changes what getName(int) matches. If two constants end up with
         * the same number, the one declared first wins.
         */
        public  void setValue(int value)
        {
            this.value=value;
        }
    }

    /**
     * A public field with no accessor. It stays null until assigned, so readers must check for
     * null before iterating.
     */
    public List< TimelinePraise> praises;

    /**
     * As an inner class, it is created from an existing post, as post.new TimelinePraise(), and
     * each praise holds a reference to that post.
     */
    public class TimelinePraise  extends  ApiModel
    {
        private String  praise_user_id;
        private String  praise_user_name;
        private String  praise_user_avatar_url;

        public String getPraise_user_id() {
            return praise_user_id;
        }

        public void setPraise_user_id(String praise_user_id) {
            this.praise_user_id = praise_user_id;
        }

        public String getPraise_user_name() {
            return praise_user_name;
        }

        public void setPraise_user_name(String praise_user_name) {
            this.praise_user_name = praise_user_name;
        }

        public String getPraise_user_avatar_url() {
            return praise_user_avatar_url;
        }

        public void setPraise_user_avatar_url(String praise_user_avatar_url) {
            this.praise_user_avatar_url = praise_user_avatar_url;
        }
    }

    /**
     * Like praises, a public field that is null until assigned.
     */
    public List<TimelineComment> comments;

    /**
     * An inner class tied to an enclosing post. It keeps its own timeline_no, which nothing here
     * keeps equal to the post's.
     */
    public class TimelineComment extends  ApiModel
    {
        private String comment_no;
        private String comment_no_path;
        private String timeline_no;
        private String reply_user_id;
        private String reply_user_name;
        private String reply_user_avatar_url;
        private String to_user_id;
        private String to_user_name;
        private String to_user_avatar_url;
        private Date   comment_time;
        private String    comment_text;

        public String getComment_no() {
            return comment_no;
        }

        public void setComment_no(String comment_no) {
            this.comment_no = comment_no;
        }

        public String getComment_no_path() {
            return comment_no_path;
        }

        public void setComment_no_path(String comment_no_path) {
            this.comment_no_path = comment_no_path;
        }

        public String getTimeline_no() {
            return timeline_no;
        }

        public void setTimeline_no(String timeline_no) {
            this.timeline_no = timeline_no;
        }

        public String getReply_user_id() {
            return reply_user_id;
        }

        public void setReply_user_id(String reply_user_id) {
            this.reply_user_id = reply_user_id;
        }

        public String getReply_user_name() {
            return reply_user_name;
        }

        public void setReply_user_name(String reply_user_name) {
            this.reply_user_name = reply_user_name;
        }

        public String getReply_user_avatar_url() {
            return reply_user_avatar_url;
        }

        public void setReply_user_avatar_url(String reply_user_avatar_url) {
            this.reply_user_avatar_url = reply_user_avatar_url;
        }

        public String getTo_user_id() {
            return to_user_id;
        }

        public void setTo_user_id(String to_user_id) {
            this.to_user_id = to_user_id;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public void setTo_user_name(String to_user_name) {
            this.to_user_name = to_user_name;
        }

        public String getTo_user_avatar_url() {
            return to_user_avatar_url;
        }

        public void setTo_user_avatar_url(String to_user_avatar_url) {
            this.to_user_avatar_url = to_user_avatar_url;
        }

        public Date getComment_time() {
            return comment_time;
        }

        public void setComment_time(Date comment_time) {
            this.comment_time = comment_time;
        }

        public String getComment_text() {
            return comment_text;
        }

        public void setComment_text(String comment_text) {
            this.comment_text = comment_text;
        }
    }

    public String getAuthor_user_id() {
        return author_user_id;
    }

    public void setAuthor_user_id(String author_user_id) {
        this.author_user_id = author_user_id;
    }

    public String getAuthor_user_nick() {
        return author_user_nick;
    }

    public void setAuthor_user_nick(String author_user_nick) {
        this.author_user_nick = author_user_nick;
    }

    public String getAuthor_user_name() {
        return author_user_name;
    }

    public void setAuthor_user_name(String author_user_name) {
        this.author_user_name = author_user_name;
    }

    public String getAuthor_user_avatar_url() {
        return author_user_avatar_url;
    }

    public void setAuthor_user_avatar_url(String author_user_avatar_url) {
        this.author_user_avatar_url = author_user_avatar_url;
    }

    public String getAuthor_user_type() {
        return author_user_type;
    }

    public void setAuthor_user_type(String author_user_type) {
        this.author_user_type = author_user_type;
    }

    /**
     * The three counters are plain ints starting at 0, and nothing derives them from the list
     * sizes. A post can report praise_count 5 while praises holds 2 entries or is null.
     */
    private int comment_count;
    private int praise_count;
    private int mypraise_count;

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getMypraise_count() {
        return mypraise_count;
    }

    public void setMypraise_count(int mypraise_count) {
        this.mypraise_count = mypraise_count;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }


    /**
     * Public and null until assigned, like praises and comments.
     */
    public List<TimelineReject> rejects;


    /**
     * An inner class for one review record. Its enum_timeline_state and desc_timeline_state are
     * separate from the post's fields of the same names, so setting one does not update the other.
     */
    public class  TimelineReject extends  ApiModel
    {
        private String audit_no;
        private String timeline_no;
        private String audit_user_id;
        private int    enum_timeline_state;
        private String desc_timeline_state;
        private String remk;
        private String audit_user_name;
        private  String audit_user_avatar_url;
        private  Date   audit_time;

        public String getAudit_no() {
            return audit_no;
        }

        public void setAudit_no(String audit_no) {
            this.audit_no = audit_no;
        }

        public String getTimeline_no() {
            return timeline_no;
        }

        public void setTimeline_no(String timeline_no) {
            this.timeline_no = timeline_no;
        }

        public String getAudit_user_id() {
            return audit_user_id;
        }

        public void setAudit_user_id(String audit_user_id) {
            this.audit_user_id = audit_user_id;
        }

        public int getEnum_timeline_state() {
            return enum_timeline_state;
        }

        public void setEnum_timeline_state(int enum_timeline_state) {
            this.enum_timeline_state = enum_timeline_state;
        }

        public String getDesc_timeline_state() {
            return desc_timeline_state;
        }

        public void setDesc_timeline_state(String desc_timeline_state) {
            this.desc_timeline_state = desc_timeline_state;
        }

        public String getRemk() {
            return remk;
        }

        public void setRemk(String remk) {
            this.remk = remk;
        }

        public String getAudit_user_name() {
            return audit_user_name;
        }

        public void setAudit_user_name(String audit_user_name) {
            this.audit_user_name = audit_user_name;
        }

        public String getAudit_user_avatar_url() {
            return audit_user_avatar_url;
        }

        public void setAudit_user_avatar_url(String audit_user_avatar_url) {
            this.audit_user_avatar_url = audit_user_avatar_url;
        }

        public Date getAudit_time() {
            return audit_time;
        }

        public void setAudit_time(Date audit_time) {
            this.audit_time = audit_time;
        }
    }

    /**
     * Unlike the other three lists, this one is private behind a getter and setter, which store
     * and return the same List object without copying it.
     */
    private List<TimelineFile> files;

    public List<TimelineFile> getFiles() {
        return files;
    }

    public void setFiles(List<TimelineFile> files) {
        this.files = files;
    }

    /**
     * Implements Serializable itself instead of extending ApiModel. As an inner class it still
     * needs an outer post to be created.
     */
    public class TimelineFile implements Serializable
    {
        private String file_no;

        private String file_url;
        private String file_mime;

        /**
         * A plain int per file, 0 until set, and not tied to any other count here.
         */
        private  int  growth_count;

        public String getFile_no() {
            return file_no;
        }

        public void setFile_no(String file_no) {
            this.file_no = file_no;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public String getFile_mime() {
            return file_mime;
        }

        public void setFile_mime(String file_mime) {
            this.file_mime = file_mime;
        }

        public int getGrowth_count() {
            return growth_count;
        }

        public void setGrowth_count(int growth_count) {
            this.growth_count = growth_count;
        }
    }
}
