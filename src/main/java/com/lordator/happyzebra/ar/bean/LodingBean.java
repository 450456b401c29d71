/*
 * Gson fills this tree from the reply JSON by matching field names to keys, so renaming a field
 * stops that key from being read. ArScanActivity keeps the latest bean, reads zebra_data for the
 * name, score, level and stat bars, and hands the whole bean to Tool to build each backpack tab.
 * Only ZebraDataBean has a setter, for zebra_name; everything else is read-only after parsing.
 */
package com.lordator.happyzebra.ar.bean;

import java.util.List;

/**
 * Reply of getZebraMsg, buyProps and zebraOperate: the zebra, its props in stock, the equipment
 * serials and the multiplier cards the user holds. code 0 is success.
 */
public class LodingBean {
    private int code;
    private String msg;
    private ZebraDataBean zebra_data;
    private PropDataBean prop_data;
    private List<EquipDataBean> equip_data;
    private List<CardDataBean> card_data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ZebraDataBean getZebra_data() {
        return zebra_data;
    }

    public PropDataBean getProp_data() {
        return prop_data;
    }

    public List<EquipDataBean> getEquip_data() {
        return equip_data;
    }

    public List<CardDataBean> getCard_data() {
        return card_data;
    }

    /**
     * user_score is shown as the gold count in tv_score, and zebra_level picks the level icon
     * through Tool.setLevelIcon.
     */
    public static class ZebraDataBean {
        private String zebra_name;
        private int zebra_level;
        private int user_score;
        private List<String> zebra_equip;
        private ZebraValueBean zebra_value;

        public String getZebra_name() {
            return zebra_name;
        }

        /**
         * The one setter in the tree; it lets the name change in place after parsing.
         */
        public void setZebra_name(String zebra_name) {
            this.zebra_name = zebra_name;
        }

        public int getZebra_level() {
            return zebra_level;
        }

        public int getUser_score() {
            return user_score;
        }

        public List<String> getZebra_equip() {
            return zebra_equip;
        }

        public ZebraValueBean getZebra_value() {
            return zebra_value;
        }
    }

    /**
     * The three stats: mood (toys), amnual (food) and clean.
     */
    public static class ZebraValueBean {
        /**
         * ArScanActivity maps clean to progress_one, mood to progress_tow and amnual to
         * progress_tri, and passes all three to Tool.judgeBanMaStatu to pick the engine state.
         */
        private int mood;
        private int amnual;
        private int clean;

        public int getMood() {
            return mood;
        }

        public int getAmnual() {
            return amnual;
        }

        public int getClean() {
            return clean;
        }
    }

    /**
     * Props per stat, in the order of Tool's icon arrays.
     */
    public static class PropDataBean {
        private List<PropBean> mood;
        private List<PropBean> amnual;
        private List<PropBean> clean;

        public List<PropBean> getMood() {
            return mood;
        }

        public List<PropBean> getAmnual() {
            return amnual;
        }

        public List<PropBean> getClean() {
            return clean;
        }
    }

    /**
     * in_stock is how many of the prop with this prop_id the user holds.
     */
    public static class PropBean {
        private int prop_id;
        private int in_stock;

        public int getProp_id() {
            return prop_id;
        }

        public int getIn_stock() {
            return in_stock;
        }
    }

    /**
     * An equipment serial the user holds: type is "wing", "clound" or "crown".
     */
    public static class EquipDataBean {
        private String type;
        private String equip_sn;

        public String getType() {
            return type;
        }

        public String getEquip_sn() {
            return equip_sn;
        }
    }

    /**
     * doubly_value is the card's multiplier and card_sn its serial.
     */
    public static class CardDataBean {
        private int doubly_value;
        private String card_sn;

        public int getDoubly_value() {
            return doubly_value;
        }

        public String getCard_sn() {
            return card_sn;
        }
    }
}
