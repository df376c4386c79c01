/*
 * Data holder for one published food entry: its text and dates, comment and praise counters, and
 * four child lists for attached files, cookbook entries, praises and comments. Files and cookbook
 * entries are static nested classes reached through getters and setters, while praises and
 * comments are inner classes exposed as public fields. A static map is shared process-wide for
 * callers that keep entries by key. No method computes or checks anything, so counters and lists
 * are only as consistent as whatever fills them.
 */
package com.nordemex.baby.library.api.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ApiModelFoodMstr extends ApiModel
{
    /**
     * One map per process, shared with every caller. Nothing in this class fills, reads or clears
     * it, and HashMap is not synchronized, so key choice and any locking stay with the callers.
     */
    public static HashMap<String,ApiModelFoodMstr> Cache = new HashMap<>();

    private String food_no;
    public String getFood_no() {
        return food_no;
    }
    public void setFood_no(String food_no) {
        this.food_no = food_no;
    }

    private String food_public_no;
    public String getFood_public_no() {
        return food_public_no;
    }
    public void setFood_public_no(String food_public_no) {
        this.food_public_no = food_public_no;
    }

    private String food_text;
    public String getFood_text() {
        return food_text;
    }
    public void setFood_text(String food_text) {
        this.food_text = food_text;
    }

    private Date public_time;
    public Date getPublic_time() {
        return public_time;
    }
    public void setPublic_time(Date public_time) {
        this.public_time = public_time;
    }

    private Date food_date;
    public Date getFood_date() {
        return food_date;
    }
    public void setFood_date(Date food_date) {
        this.food_date = food_date;
    }

    /**
     * Only a stored flag; nothing here blocks adding to comments when it is false.
     */
    private boolean enable_comment;
    public boolean isEnable_comment() {
        return enable_comment;
    }
    public void setEnable_comment(boolean enable_comment) {
        this.enable_comment = enable_comment;
    }

    /**
     * comment_count and praise_count are stored numbers, not derived from the sizes of comments
     * and praises, so each pair can disagree.
     */
    private int comment_count;
    public int getComment_count() {
        return comment_count;
    }
    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    private int praise_count;
    public int getPraise_count() {
        return praise_count;
    }
    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    /**
     * Stored apart from praise_count and praises; no code here relates them.
     */
    private int mypraise_count;
    public int getMypraise_count() {
        return mypraise_count;
    }
    public void setMypraise_count(int mypraise_count) {
        this.mypraise_count = mypraise_count;
    }

    /**
     * Static nested class, so instances stand alone, e.g. new ApiModelFoodMstr.FoodFile().
     */
    public static class FoodFile
    {
        private String file_no;

        public String getFile_no()
        {
            return file_no;
        }

        public void setFile_no(String file_no)
        {
            this.file_no = file_no;
        }

        private String file_url;

        public String getFile_url()
        {
            return file_url;
        }

        public void setFile_url(String file_url)
        {
            this.file_url = file_url;
        }

        private String file_mime;

        public String getFile_mime()
        {
            return file_mime;
        }

        public void setFile_mime(String file_mime)
        {
            this.file_mime = file_mime;
        }
    }

    /**
     * Kept as the given reference; a null list remains null.
     */
    private List<FoodFile> files;

    public List<FoodFile> getFiles()
    {
        return files;
    }

    public void setFiles(List<FoodFile> files)
    {
        this.files = files;
    }

    /**
     * Static nested class pairing a cookbook code and description with a dish name. Several
     * entries may share one code, since a list enforces no uniqueness.
     */
    public static class FoodCookbook
    {
        private String code_cookbook;

        public String getCode_cookbook()
        {
            return code_cookbook;
        }

        public void setCode_cookbook(String code_cookbook)
        {
            this.code_cookbook = code_cookbook;
        }

        private String desc_cookbook;

        public String getDesc_cookbook()
        {
            return desc_cookbook;
        }

        public void setDesc_cookbook(String desc_cookbook)
        {
            this.desc_cookbook = desc_cookbook;
        }

        private String dish_name;

        public String getDish_name()
        {
            return dish_name;
        }

        public void setDish_name(String dish_name)
        {
            this.dish_name = dish_name;
        }
    }

    private List<FoodCookbook> cookbook;

    public List<FoodCookbook> getCookbook()
    {
        return cookbook;
    }

    public void setCookbook(List<FoodCookbook> cookbook)
    {
        this.cookbook = cookbook;
    }

    /**
     * Non-static inner class: every instance holds a hidden reference to an enclosing
     * ApiModelFoodMstr and must be created as food.new FoodPraise(). Because it implements
     * Serializable, Java serialization also writes that enclosing object, which then has to be
     * serializable as well.
     */
    public class FoodPraise implements Serializable
    {
        private String praise_user_id;

        public String getPraise_user_id()
        {
            return praise_user_id;
        }

        public void setPraise_user_id(String praise_user_id)
        {
            this.praise_user_id = praise_user_id;
        }

        private String praise_user_name;

        public String getPraise_user_name()
        {
            return praise_user_name;
        }

        public void setPraise_user_name(String praise_user_name)
        {
            this.praise_user_name = praise_user_name;
        }

        private String praise_user_avatar_url;

        public String getPraise_user_avatar_url()
        {
            return praise_user_avatar_url;
        }

        public void setPraise_user_avatar_url(String praise_user_avatar_url)
        {
            this.praise_user_avatar_url = praise_user_avatar_url;
        }
    }

    /**
     * Inner class with the same enclosing-instance and serialization rules as FoodPraise. Its
     * food_no is a separate field, not read from the enclosing entry, so the two can differ.
     */
    public class FoodComment implements Serializable
    {
        private String comment_no;

        public String getComment_no()
        {
            return comment_no;
        }

        public void setComment_no(String comment_no)
        {
            this.comment_no = comment_no;
        }

        /**
         * Stored as given; no code here parses this path or links comments into a tree.
         */
        private String comment_no_path;

        public String getComment_no_path()
        {
            return comment_no_path;
        }

        public void setComment_no_path(String comment_no_path)
        {
            this.comment_no_path = comment_no_path;
        }

        private String food_no;

        public String getFood_no()
        {
            return food_no;
        }

        public void setFood_no(String food_no)
        {
            this.food_no = food_no;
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

        private String to_user_id;

        public String getTo_user_id()
        {
            return to_user_id;
        }

        public void setTo_user_id(String to_user_id)
        {
            this.to_user_id = to_user_id;
        }

        private String to_user_name;

        public String getTo_user_name()
        {
            return to_user_name;
        }

        public void setTo_user_name(String to_user_name)
        {
            this.to_user_name = to_user_name;
        }

        private String to_user_avatar_url;

        public String getTo_user_avatar_url()
        {
            return to_user_avatar_url;
        }

        public void setTo_user_avatar_url(String to_user_avatar_url)
        {
            this.to_user_avatar_url = to_user_avatar_url;
        }

        /**
         * Nothing here sorts comments by this time, so list order is whatever order was set.
         */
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
    }

    /**
     * Public fields without accessors, unlike files and cookbook. They default to null and are not
     * kept in step with praise_count or comment_count.
     */
    public List<FoodPraise> praises;
    public List<FoodComment> comments;
}
