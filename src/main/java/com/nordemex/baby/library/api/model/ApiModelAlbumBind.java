/*
 * Data holder for one album file entry: a timeline number, publish time, file number, MIME type
 * and URL, plus two bind counts. Every member is a field with a plain getter and setter, and
 * nothing is checked or derived, so unset counts read 0 and unset references read null.
 */
package com.nordemex.baby.library.api.model;

import java.sql.Date;

public class ApiModelAlbumBind extends ApiModel
{
    private String timeline_no;

    public String getTimeline_no()
    {
        return timeline_no;
    }

    public void setTimeline_no(String timeline_no)
    {
        this.timeline_no = timeline_no;
    }

    /**
     * Typed as java.sql.Date, while the otherwise matching ApiModelAlbumFile uses java.util.Date;
     * a value from this model can go to that one as is, but the other way needs a conversion.
     */
    private Date public_time;

    public Date getPublic_time()
    {
        return public_time;
    }

    public void setPublic_time(Date public_time)
    {
        this.public_time = public_time;
    }

    private String file_no;

    public String getFile_no()
    {
        return file_no;
    }

    public void setFile_no(String file_no)
    {
        this.file_no = file_no;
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

    public String getFile_url()
    {
        return file_url;
    }

    public void setFile_url(String file_url)
    {
        this.file_url = file_url;
    }

    public int getMybind_count()
    {
        return mybind_count;
    }

    public void setMybind_count(int mybind_count)
    {
        this.mybind_count = mybind_count;
    }

    public int getBind_count()
    {
        return bind_count;
    }

    public void setBind_count(int bind_count)
    {
        this.bind_count = bind_count;
    }

    private String file_url;

    private int mybind_count;

    private int bind_count;
}
