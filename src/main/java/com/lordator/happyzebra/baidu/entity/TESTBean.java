/*
 * Has the same header fields as MusicBean, but with prm typed as Prm, which holds only a class_id.
 * The getters and setters are paired per field.
 */
package com.lordator.happyzebra.baidu.entity;

public class TESTBean {
    public String fromdv;//来源设备
    public String cmd;//请求类型 code
    public String fromip;
    public String time;
    /**
     * Null until setPrm is called, and getPrm returns whatever was last set.
     */
    public Prm prm;//播放命令对象
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
    public String getCmd() {
        return cmd;
    }
    public void setFromdv(String fromdv) {
        this.fromdv = fromdv;
    }
    public String getFromdv() {
        return fromdv;
    }
    public void setFromip(String fromip) {
        this.fromip = fromip;
    }
    public String getFromip() {
        return fromip;
    }
    public Prm getPrm() {
        return prm;
    }
    public void setPrm(Prm prm) {
        this.prm = prm;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
}
