/*
 * Carries one message: the sending device, a command code, the sender's IP, a time string and a
 * nested LastCommandBean as its parameter. The fields are public and are also exposed through
 * getters and setters.
 */
package com.lordator.happyzebra.baidu.entity;

public class MusicBean {
    public String fromdv;//来源设备
    public String cmd;//请求类型 code
    public String fromip;
    public String time;
    /**
     * A structured parameter object, unlike the plain-string prm of StringPrmBean.
     */
    public LastCommandBean prm;//播放命令对象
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
    public LastCommandBean getPrm() {
        return prm;
    }
    public void setPrm(LastCommandBean prm) {
        this.prm = prm;
    }
}
