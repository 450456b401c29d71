/*
 * Holds one process-wide LodingBean behind a holder class that creates the instance on first
 * access. The stored bean starts null and setLodingBean replaces it wholesale.
 */
package com.lordator.happyzebra.ar.tool;

import com.lordator.happyzebra.ar.bean.LodingBean;

/*
保存数据
 */
public class SaveMassage {
    private LodingBean lodingBean;

    private SaveMassage() {

    }

    public static SaveMassage getInstance() {

        return SaveMassageHolder.sInstance;
    }


    public static class SaveMassageHolder {
        public static final SaveMassage sInstance = new SaveMassage();

    }

    public LodingBean getLodingBean() {
        return lodingBean;
    }

    public void setLodingBean(LodingBean lodingBean) {
        this.lodingBean = lodingBean;
    }
}
