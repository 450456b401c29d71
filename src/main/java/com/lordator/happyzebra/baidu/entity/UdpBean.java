/*
 * A bare message header with source device, command code, source IP and time, all plain strings
 * and no parameter. The other message beans repeat these four fields rather than extending this
 * class.
 */
package com.lordator.happyzebra.baidu.entity;

public class UdpBean {
    public String fromdv;//来源设备
    public String cmd;//请求类型 code
    public String fromip;
    public String time;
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
}
