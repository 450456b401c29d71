/*
 * Has the same four header fields as UdpBean, plus prm held as unparsed text. The caller must
 * interpret the parameter's content, where MusicBean maps it to LastCommandBean instead.
 */
package com.lordator.happyzebra.baidu.entity;

public class StringPrmBean {
    public String fromdv;//来源设备
    public String cmd;//请求类型 code
    public String fromip;
    public String time;
    /**
     * The raw text of the parameter, which stays null until it is set.
     */
    public String prm;//播放命令对象
    public String getFromdv() {
        return fromdv;
    }
    public void setFromdv(String fromdv) {
        this.fromdv = fromdv;
    }
    public String getCmd() {
        return cmd;
    }
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    public String getFromip() {
        return fromip;
    }
    public void setFromip(String fromip) {
        this.fromip = fromip;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getPrm() {
        return prm;
    }
    public void setPrm(String prm) {
        this.prm = prm;
    }
}
