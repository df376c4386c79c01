/*
 * Data holder for one monitoring channel: identifiers, display data, a URL, app key and token, and
 * a comma-separated open_time schedule. isOpen checks the current time against that schedule;
 * every other member is a plain getter or setter.
 */
package com.nordemex.baby.library.api.model;

import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFObjectUtils;

import java.util.Date;

/**
 * 监控相关
 */
public class ApiModelMonitorInfo extends ApiModel
{
    private String monitor_id;
    public String getMonitor_id() {
        return monitor_id;
    }
    public void setMonitor_id(String monitor_id) {
        this.monitor_id = monitor_id;
    }

    private String channel_id;
    public String getChannel_id() {
        return channel_id;
    }
    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    private int channel_seq;
    public int getChannel_seq() {
        return channel_seq;
    }
    public void setChannel_seq(int channel_seq) {
        this.channel_seq = channel_seq;
    }

    private String channel_name;
    public String getChannel_name() {
        return channel_name;
    }
    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    private String channel_tag;
    public String getChannel_tag() {
        return channel_tag;
    }
    public void setChannel_tag(String channel_tag) {
        this.channel_tag = channel_tag;
    }

    private String monitor_url;
    public String getMonitor_url() {
        return monitor_url;
    }
    public void setMonitor_url(String monitor_url) {
        this.monitor_url = monitor_url;
    }

    private String monitor_appkey;
    public String getMonitor_appkey() {
        return monitor_appkey;
    }
    public void setMonitor_appkey(String monitor_appkey) {
        this.monitor_appkey = monitor_appkey;
    }

    private String monitor_apptoken;
    public String getMonitor_apptoken() {
        return monitor_apptoken;
    }
    public void setMonitor_apptoken(String monitor_apptoken) {
        this.monitor_apptoken = monitor_apptoken;
    }

    /**
     * Read by isOpen as text ranges like "08:00-11:30,14:00-17:00". Each range is start-end in
     * zero-padded HH:mm with no spaces, because the ranges are compared character by character.
     */
    private String open_time;
    public String getOpen_time() {
        return open_time;
    }
    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    /**
     * Returns true when ZFObjectUtils reports open_time as null or empty. Otherwise it returns
     * true only if some range holds the current time, rendered by ZFDateUtils with pattern HH:mm,
     * with both ends inclusive. Example at 09:15: "08:00" is not after it and "11:30" is not
     * before it, so "08:00-11:30" matches. Pieces that do not split into exactly two parts are
     * skipped, and a range whose start sorts after its end, such as "22:00-06:00", never matches.
     */
    public boolean isOpen()
    {
        if ( ZFObjectUtils.isNullOrEmpty(open_time) ) return true;
        String dsptime = ZFDateUtils.DspDate(new Date(), "HH:mm");
        String alldate[] = open_time.split(",") ;
        for (String time: alldate)
        {
            String seq[] = time.split("-");
            if ( seq.length == 2 && seq[0].compareTo(dsptime) <=0 && seq[1].compareTo(dsptime) >=0 )
            {
                return true ;
            }
        }
        return false ; 
    }
}
