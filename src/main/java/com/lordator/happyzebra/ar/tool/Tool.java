/*
 * Builds the item lists for the zebra's tool and shop panels from fixed icon arrays and the loaded
 * LodingBean, and holds helpers for the AR scan screen. getTools, getShopings, getCards and
 * getEquips each decode one bitmap per item and fill beans by a numeric type, reading prop, card
 * and equipment lists from LodingBean by the same index as the icon arrays. The remaining methods
 * pick the zebra's status from three stat values, compute a reward grade, send halo and equipment
 * state to the scene, and animate a progress bar through ProgressThread using the shared
 * currentProgress field. Two cleanup methods delete downloaded package files under the app's files
 * directory.
 */
package com.lordator.happyzebra.ar.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.LodingBean;
import com.lordator.happyzebra.ar.bean.ShopingBean;
import com.lordator.happyzebra.ar.bean.ToolsBean;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;
import com.lordator.happyzebra.ar.spar.Util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Tool {
    /**
     * Icons for getFoodTools (type 2); getTools pairs entry i with getAmnual().get(i), so that
     * list needs at least six entries in the same order.
     */
    static int[] foodtools = {R.mipmap.iv_grass, R.mipmap.iv_rice, R.mipmap.iv_carrot,
            R.mipmap.iv_tomatoes,R.mipmap.iv_broccoli,R.mipmap.iv_corn};
    /**
     * Icons for getMobTools (type 1), paired by index with getMood().get(i).
     */
    static int[] mobtools = {R.mipmap.iv_ball, R.mipmap.iv_windmill, R.mipmap.iv_balloon,
            R.mipmap.iv_frisbee,R.mipmap.iv_gyroscope,R.mipmap.iv_buoy};
    /**
     * Icons for getClearTools (type 3), paired by index with getClean().get(i).
     */
    static int[] cleartools = {R.mipmap.iv_comb, R.mipmap.iv_brush, R.mipmap.iv_bucket,
            R.mipmap.iv_rake,R.mipmap.iv_broom,R.mipmap.iv_scissors};
    /**
     * Shop icons for getSpecialtools; getShopings pairs entry i with equipName[i] to check whether
     * that equipment is in equip_data.
     */
    static int[] specialtools = {R.mipmap.iv_wing, R.mipmap.iv_cloud, R.mipmap.iv_crown};
    /**
     * Faces unlock in steps as the zebra levels up: each later array swaps more "_hei" icons for
     * plain ones. All six arrays hold 14 entries in the same order as faceId.
     */
    static int[] facetools1 = {R.mipmap.iv_biaoqing2, R.mipmap.iv_happy, R.mipmap.iv_laziness,
            R.mipmap.iv_greedy,
            R.mipmap.iv_grimace_hei, R.mipmap.iv_tired_hei, R.mipmap.iv_surprised_hei,
            R.mipmap.iv_sadness_hei, R.mipmap.iv_leisurely_hei, R.mipmap.iv_loser_hei,
            R.mipmap.iv_tease_hei, R.mipmap.iv_anger_hei, R.mipmap.iv_love_hei,
            R.mipmap.iv_stupefied_hei};
    /**
     * Used for levels 5-6 with count 5, so indexes 0-5 are clickable, which are the six entries
     * without the _hei suffix.
     */
    static int[] facetools2 = {R.mipmap.iv_biaoqing2, R.mipmap.iv_happy, R.mipmap.iv_laziness,
            R.mipmap.iv_greedy,
            R.mipmap.iv_grimace, R.mipmap.iv_tired, R.mipmap.iv_surprised_hei,
            R.mipmap.iv_sadness_hei, R.mipmap.iv_leisurely_hei, R.mipmap.iv_loser_hei,
            R.mipmap.iv_tease_hei, R.mipmap.iv_anger_hei, R.mipmap.iv_love_hei,
            R.mipmap.iv_stupefied_hei};
    /**
     * Used for levels 7-8 with count 7, making indexes 0-7 clickable.
     */
    static int[] facetools3 = {R.mipmap.iv_biaoqing2, R.mipmap.iv_happy, R.mipmap.iv_laziness,
            R.mipmap.iv_greedy,
            R.mipmap.iv_grimace, R.mipmap.iv_tired, R.mipmap.iv_surprised, R.mipmap.iv_sadness,
            R.mipmap.iv_leisurely_hei, R.mipmap.iv_loser_hei,
            R.mipmap.iv_tease_hei, R.mipmap.iv_anger_hei, R.mipmap.iv_love_hei,
            R.mipmap.iv_stupefied_hei};
    /**
     * Used for levels 9-10 with count 9, making indexes 0-9 clickable.
     */
    static int[] facetools4 = {R.mipmap.iv_biaoqing2, R.mipmap.iv_happy, R.mipmap.iv_laziness,
            R.mipmap.iv_greedy,
            R.mipmap.iv_grimace, R.mipmap.iv_tired, R.mipmap.iv_surprised, R.mipmap.iv_sadness,
            R.mipmap.iv_leisurely, R.mipmap.iv_loser,
            R.mipmap.iv_tease_hei, R.mipmap.iv_anger_hei, R.mipmap.iv_love_hei,
            R.mipmap.iv_stupefied_hei};
    /**
     * Used for levels 11-12 with count 11, making indexes 0-11 clickable.
     */
    static int[] fascetools5 = {R.mipmap.iv_biaoqing2, R.mipmap.iv_happy, R.mipmap.iv_laziness,
            R.mipmap.iv_greedy,
            R.mipmap.iv_grimace, R.mipmap.iv_tired, R.mipmap.iv_surprised, R.mipmap.iv_sadness,
            R.mipmap.iv_leisurely, R.mipmap.iv_loser,
            R.mipmap.iv_tease, R.mipmap.iv_anger, R.mipmap.iv_love_hei, R.mipmap.iv_stupefied_hei};
    /**
     * Used for levels 13-28 with count 27, which is past the last index 13, so all fourteen faces
     * are clickable.
     */
    static int[] fascetools6 = {R.mipmap.iv_biaoqing2, R.mipmap.iv_happy, R.mipmap.iv_laziness,
            R.mipmap.iv_greedy,
            R.mipmap.iv_grimace, R.mipmap.iv_tired, R.mipmap.iv_surprised, R.mipmap.iv_sadness,
            R.mipmap.iv_leisurely, R.mipmap.iv_loser,
            R.mipmap.iv_tease, R.mipmap.iv_anger, R.mipmap.iv_love, R.mipmap.iv_stupefied};
    /**
     * Face ids for the positions of the facetools arrays; getTools reads faceId[i], so this
     * needs at least as many entries as any face array.
     */
    static String[] faceId = {"014", "002", "006", "005", "004", "003", "011", "008", "007",
            "009", "001", "012", "013", "010"};
    /**
     * getHaloTools picks haloId1 to haloId4 by level band (1-7, 8-14, 15-21, 22 and up), so one
     * more halo appears every seven levels.
     */
    static int[] haloId1= {R.mipmap.lv};
    static int[] haloId2 = {R.mipmap.lv, R.mipmap.hong};
    static int[] haloId3 = {R.mipmap.lv, R.mipmap.hong, R.mipmap.lan};
    static int[] haloId4 = {R.mipmap.lv, R.mipmap.hong, R.mipmap.lan, R.mipmap.huang};
    /**
     * Shared by setProgress (which writes the start value), ProgressThread (which increments it)
     * and ProgressUpdater (which reads it on the UI thread).
     */
    static int currentProgress;
    /**
     * Four tiers of seven icons, 28 in all; setLevelIcon reads levels[level - 1], so level 8 shows
     * iv_silver_level1 and valid levels run from 1 to 28.
     */
    static int[] levels = {
            R.mipmap.iv_copper_level1,R.mipmap.iv_copper_level2,R.mipmap.iv_copper_level3,
            R.mipmap.iv_copper_level4,R.mipmap.iv_copper_level5,R.mipmap.iv_copper_level6,
            R.mipmap.iv_copper_level7,
            R.mipmap.iv_silver_level1,R.mipmap.iv_silver_level2,R.mipmap.iv_silver_level3,
            R.mipmap.iv_silver_level4,R.mipmap.iv_silver_level5,R.mipmap.iv_silver_level6,
            R.mipmap.iv_silver_level7,
            R.mipmap.iv_gold_level1,R.mipmap.iv_gold_level2,R.mipmap.iv_gold_level3,
            R.mipmap.iv_gold_level4,R.mipmap.iv_gold_level5,R.mipmap.iv_gold_level6,
            R.mipmap.iv_gold_level7,
            R.mipmap.iv_masonry_level1,R.mipmap.iv_masonry_level2,R.mipmap.iv_masonry_level3,
            R.mipmap.iv_masonry_level4,R.mipmap.iv_masonry_level5,R.mipmap.iv_masonry_level6,
            R.mipmap.iv_masonry_level7
    };
    /**
     * getCards uses this single icon for every card item.
     */
    static int[] cardId = {R.mipmap.iv_crad_but};
    /**
     * getEquips picks index 0, 1 or 2 by matching the names wing, clound and crown.
     */
    static int[] equipId = {R.mipmap.iv_wing, R.mipmap.iv_cloud, R.mipmap.iv_crown};
    /**
     * Compared with zebra_equip strings and EquipDataBean types, so these must equal those values
     * exactly; getEquips always builds one item per entry.
     */
    static String[] equipName = {"wing", "clound", "crown"};
    //商城-半麻中的id和score 
    static int[] shopingfoodId = {R.mipmap.iv_grass, R.mipmap.iv_rice, R.mipmap.iv_carrot,
            R.mipmap.iv_tomatoes, R.mipmap.iv_broccoli, R.mipmap.iv_corn};
    /**
     * Price per food shop item, paired by index with shopingfoodId; getShopings reads
     * shopingfoodScore[i], so it needs at least as many entries as the icon array.
     */
    static int[] shopingfoodScore = {5, 10, 15, 20, 25, 30};
    static int[] shopingmobId = {R.mipmap.iv_ball, R.mipmap.iv_windmill, R.mipmap.iv_balloon,
            R.mipmap.iv_frisbee, R.mipmap.iv_gyroscope, R.mipmap.iv_buoy};
    /**
     * Price per type 1 shop item, paired by index with shopingmobId.
     */
    static int[] shopingmobScore = {5, 10, 15, 20, 25, 30};
    static int[] shopingclearId = {R.mipmap.iv_comb, R.mipmap.iv_brush, R.mipmap.iv_bucket,
            R.mipmap.iv_rake, R.mipmap.iv_broom, R.mipmap.iv_scissors};
    /**
     * Price per type 3 shop item, paired by index with shopingclearId.
     */
    static int[] shopingclearScore = {5, 10, 15, 20, 25, 30};
    /**
     * A single entry, so getShoppingCard always yields one card item.
     */
    static int[] shopingcard = {R.mipmap.iv_crad_but};

    /**
     * Type 2 reads stock and prop id from getAmnual(); the count argument is only read for types 4
     * and 5.
     */
    public static List<ToolsBean> getFoodTools(Context context, LodingBean lodingBean) {
        List<ToolsBean> infos = new ArrayList<ToolsBean>();
        infos = getTools(foodtools, context, 2, lodingBean, 0);
        return infos;
    }

    public static List<ToolsBean> getMobTools(Context context, LodingBean lodingBean) {
        List<ToolsBean> infos = new ArrayList<ToolsBean>();

        infos = getTools(mobtools, context, 1, lodingBean, 0);
        return infos;
    }

    public static List<ToolsBean> getClearTools(Context context, LodingBean lodingBean) {
        List<ToolsBean> infos = new ArrayList<ToolsBean>();

        infos = getTools(cleartools, context, 3, lodingBean, 0);
        return infos;
    }

    /**
     * A level outside 1-28, for example 0 or 29, matches no branch and returns the empty list
     * created above.
     */
    public static List<ToolsBean> getFaceTools(Context context, LodingBean lodingBean) {
        List<ToolsBean> infos = new ArrayList<ToolsBean>();
        // The last getTools argument is the highest clickable index: levels 1-4 pass 3, so faces
        // 0-3 can be tapped and 4-13 cannot.
        if (lodingBean.getZebra_data().getZebra_level() >= 1 && lodingBean.getZebra_data()
                .getZebra_level() <= 4) {
            infos = getTools(facetools1, context, 4, lodingBean, 3);
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 5 && lodingBean.getZebra_data()
                .getZebra_level() <= 6) {
            infos = getTools(facetools2, context, 4, lodingBean, 5);
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 7 && lodingBean.getZebra_data()
                .getZebra_level() <= 8) {
            infos = getTools(facetools3, context, 4, lodingBean, 7);
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 9 && lodingBean.getZebra_data()
                .getZebra_level() <= 10) {
            infos = getTools(facetools4, context, 4, lodingBean, 9);
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 11 && lodingBean.getZebra_data()
                .getZebra_level() <= 12) {
            infos = getTools(fascetools5, context, 4, lodingBean, 11);
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 13 && lodingBean.getZebra_data()
                .getZebra_level() <= 28) {
            infos = getTools(fascetools6, context, 4, lodingBean, 27);
        }
        return infos;
    }

    /**
     * Levels below 1 match no branch and return an empty list; there is no upper limit, since the
     * last branch covers 22 and above.
     */
    public static List<ToolsBean> getHaloTools(Context context, LodingBean lodingBean) {
        List<ToolsBean> infos = new ArrayList<ToolsBean>();
        if (lodingBean.getZebra_data().getZebra_level() >= 1 && lodingBean.getZebra_data()
                .getZebra_level() < 8) {

            infos = getTools(haloId1, context, 5, lodingBean, lodingBean.getZebra_data()
                    .getZebra_level());
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 8 && lodingBean.getZebra_data()
                .getZebra_level()
                < 15) {

            // The count is the level within its seven-level band, e.g. level 10 selects haloId2
            // with 10 - 7 = 3, which type 5 stores as each item's number.
            infos = getTools(haloId2, context, 5, lodingBean, lodingBean.getZebra_data()
                    .getZebra_level()
                    - 7);
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 15 && lodingBean.getZebra_data()
                .getZebra_level() < 22) {

            infos = getTools(haloId3, context, 5, lodingBean, lodingBean.getZebra_data()
                    .getZebra_level() - 14);
        }
        else if (lodingBean.getZebra_data().getZebra_level() >= 22) {

            // Level 30 gives haloId4 with count 30 - 21 = 9.
            infos = getTools(haloId4, context, 5, lodingBean, lodingBean.getZebra_data()
                    .getZebra_level() - 21);
        }
        return infos;
    }

    public static List<ToolsBean> getCardTools(Context context, LodingBean lodingBean) {
        List<ToolsBean> infos = new ArrayList<ToolsBean>();
        // Unlike the prop tools, cards are built from card_data's length rather than from a fixed
        // icon array.
        infos = getCards(lodingBean, context);
        return infos;
    }

    public static List<ToolsBean> getEquipTools(Context context, LodingBean lodingBean) {
        List<ToolsBean> infos = new ArrayList<ToolsBean>();

        infos = getEquips(lodingBean, context);
        return infos;
    }
    //商城-半麻上的请求
    public static List<ShopingBean> getFoodShoping(Context context, LodingBean lodingBean) {
        List<ShopingBean> infos = new ArrayList<ShopingBean>();

        // Type 2 prices items from shopingfoodScore and takes prop ids from getAmnual().
        infos = getShopings(shopingfoodId, context, 2, lodingBean);
        return infos;
    }

    public static List<ShopingBean> getMobShoping(Context context, LodingBean lodingBean) {
        List<ShopingBean> infos = new ArrayList<ShopingBean>();

        // Type 1 prices items from shopingmobScore and takes prop ids from getMood().
        infos = getShopings(shopingmobId, context, 1, lodingBean);
        return infos;
    }

    public static List<ShopingBean> getClearShoping(Context context, LodingBean lodingBean) {
        List<ShopingBean> infos = new ArrayList<ShopingBean>();

        // Type 3 prices items from shopingclearScore and takes prop ids from getClean().
        infos = getShopings(shopingclearId, context, 3, lodingBean);
        return infos;
    }

    public static List<ShopingBean> getSpecialtools(Context context, LodingBean lodingBean) {
        List<ShopingBean> specialtoolsList = new ArrayList<ShopingBean>();

        // Type 4 marks every item special and sets its level flag from whether equip_data holds
        // the matching equipName.
        specialtoolsList = getShopings(specialtools, context, 4, lodingBean);

        return specialtoolsList;
    }

    public static List<ShopingBean> getShoppingCard(Context context, LodingBean lodingBean) {
        List<ShopingBean> shoppingcardList = new ArrayList<ShopingBean>();

        // Type 5 marks the single item as a card and sets no score or prop id.
        shoppingcardList = getShopings(shopingcard, context, 5, lodingBean);

        return shoppingcardList;
    }

/*
* 初始化二级页面所有item的属性
* */
    private static List<ShopingBean> getShopings(int[] ToolsId, Context context, int type,
            LodingBean lodingBean) {
        ShopingBean shopingBean = null;
        List<ShopingBean> infos = new ArrayList<ShopingBean>();
        // One bean per icon; for types 1-3 index i must exist both in the score array and in the
        // matching prop list, or the array read or get(i) throws.
        for (int i = 0; i < ToolsId.length; i++) {

            shopingBean = new ShopingBean();
            int arg = ToolsId[i];
            // Every item decodes its own bitmap from the raw resource, so building a list costs
            // one decode per icon.
            Bitmap bitmap = getResourcesBitMap(arg, context);
            shopingBean.setIcon(bitmap);
            shopingBean.setType(type);
            // Types 1, 2 and 3 map to getMood(), getAmnual() and getClean(), the same pairing
            // getTools uses.
            if (type == 1) {
                getShopingstow(shopingBean, shopingmobScore[i], "玩具",
                        lodingBean.getProp_data()
                                .getMood()
                                .get(i)
                                .getProp_id());
            }
            else if (type == 2) {
                getShopingstow(shopingBean, shopingfoodScore[i], "食物",
                        lodingBean.getProp_data()
                                .getAmnual()
                                .get(i)
                                .getProp_id());
            }
            else if (type == 3) {
                getShopingstow(shopingBean, shopingclearScore[i], "清洁",
                        lodingBean.getProp_data()
                                .getClean()
                                .get(i)
                                .getProp_id());
            }
            else if (type == 4) {
                shopingBean.setTypeName("装备");
                shopingBean.setSpecial(true);
                // equipName[i] is paired with specialtools[i], so both arrays must keep the order
                // wing, cloud, crown.
                shopingBean.setToolLv(checkToolIsLv(equipName[i],lodingBean.getEquip_data()));
            } else if (type == 5) {
                shopingBean.setTypeName("倍增卡");
                shopingBean.setCard(true);
            }
            infos.add(shopingBean);
        }
        return infos;
    }


    /*
* 检测工具是否被拥有
* */
    public static boolean checkToolIsLv(String equipName,List<LodingBean.EquipDataBean> equipDatas) {
        // Stops at the first EquipDataBean whose type equals equipName; an empty list returns
        // false, and TextUtils.equals treats two nulls as equal.
        boolean isClick = false;
        for (int i = 0; i < equipDatas.size(); i++) {
            if (TextUtils.equals(equipName, equipDatas.get(i).getType())) {
                isClick = true;
                return isClick;
            }
        }

        return isClick;
    }

    /**
     * Fills the price, category label and prop id that the three consumable shop types share.
     */
    private static void getShopingstow(ShopingBean shopingBean, int score, String typename,
            int prodId) {
        shopingBean.setScore(score);
        shopingBean.setTypeName(typename);
        shopingBean.setProId(prodId);
    }

    /* * 初始化所有item的属性
* */
    public static List<ToolsBean> getTools(int[] carId, Context context, int type,
            LodingBean lodingBean, int count) {
        ToolsBean tools = null;
        List<ToolsBean> infos = new ArrayList<ToolsBean>();
        // count only matters for type 4, where it is the highest clickable index, and type 5,
        // where it becomes the number; types 1-3 need prop lists at least as long as carId.
        for (int i = 0; i < carId.length; i++) {

            tools = new ToolsBean();
            int arg = carId[i];
            Bitmap bitmap = getResourcesBitMap(arg, context);
            tools.setIcon(bitmap);
            tools.setType(type);
            // The icon array order must match the prop list order, since both are read with the
            // same i.
            if (type == 1) {
                getToolstow(tools, lodingBean.getProp_data().getMood().get(i).getIn_stock(),
                        lodingBean.getProp_data().getMood().get(i).getProp_id());
            }
            else if (type == 2) {
                getToolstow(tools, lodingBean.getProp_data().getAmnual().get(i).getIn_stock(),
                        lodingBean.getProp_data().getAmnual().get(i).getProp_id());
            }
            else if (type == 3) {
                getToolstow(tools, lodingBean.getProp_data().getClean().get(i).getIn_stock(),
                        lodingBean.getProp_data().getClean().get(i).getProp_id());
            }

            else if (type == 4) {
                // faceId is read with the same i, so it must have at least as many entries as the
                // face array passed in.
                tools.setFace_id(faceId[i]);
                tools.setShowNumber(false);
                // With count 3, indexes 0-3 stay clickable and 4 onward are disabled.
                if (i > count) {
                    tools.setClickable(false);
                }
                else {
                    tools.setClickable(true);
                }
            }
            else if (type == 5) {
                // Halo items hide the number but still carry count in it.
                tools.setShowNumber(false);
                tools.setNumber(count);
            }
            else if (type == 6) {
                // This path reads card_data by the icon index, so card_data needs at least
                // carId.length entries; getCardTools builds cards through getCards instead.
                tools.setCradValue(lodingBean.getCard_data().get(i).getDoubly_value());
                tools.setCardsn(lodingBean.getCard_data().get(i).getCard_sn());
                tools.setShowNumber(true);
            }
            infos.add(tools);
        }
        return infos;
    }


    /*
    * 只是创建了属性
    * */
    private static void getToolstow(ToolsBean tools, int amnual, int propId) {
        // amnual is the stock count shown on the item, and showNumber is switched on for it.
        tools.setNumber(amnual);
        tools.setProp_id(propId);
        tools.setShowNumber(true);
    }

    /*
    * 卡片item还未创建点击属性
    * */
    public static List<ToolsBean> getCards(LodingBean lodingBean, Context context) {

        ToolsBean tools = null;
        List<ToolsBean> infos = new ArrayList<ToolsBean>();
        // One item per card_data entry, all with the same icon; an empty card_data gives an empty
        // list.
        for (int i = 0; i < lodingBean.getCard_data().size(); i++) {

            tools = new ToolsBean();
            int arg = cardId[0];
            Bitmap bitmap = getResourcesBitMap(arg, context);
            tools.setIcon(bitmap);
            tools.setType(6);
            tools.setCradValue(lodingBean.getCard_data().get(i).getDoubly_value());
            tools.setCardsn(lodingBean.getCard_data().get(i).getCard_sn());
            tools.setShowNumber(true);
            infos.add(tools);
        }
        return infos;

    }

    /**
     * Always three items, one per name in equipName. An item is marked clicked when the zebra's
     * equipped list contains its name.
     */
    public static List<ToolsBean> getEquips(LodingBean lodingBean, Context context) {

        ToolsBean tools = null;
        List<ToolsBean> infos = new ArrayList<ToolsBean>();
        int arg = 0;
        for (int i = 0; i < equipName.length; i++) {

            tools = new ToolsBean();
            String equipname = equipName[i];
            // Mapping by name rather than by i keeps each name's icon fixed if equipName is
            // reordered.
            if ("wing".equals(equipname)) {
                arg = equipId[0];
            }
            else if ("clound".equals(equipname)) {
                arg = equipId[1];
            }
            else if ("crown".equals(equipname)) {
                arg = equipId[2];
            }
            Bitmap bitmap = getResourcesBitMap(arg, context);
            tools.setIcon(bitmap);
            tools.setType(7);
            // The clicked state comes from zebra_data's equipped names, whereas the shop's
            // checkToolIsLv reads equip_data.
            tools.setClick(checkToolIsClick(equipname,
                    lodingBean.getZebra_data().getZebra_equip()));
            tools.setEquipname(equipname);
            tools.setShowNumber(false);
            infos.add(tools);
        }
        return infos;
    }

    /**
     * Linear search that returns true at the first equal string and false for an empty list.
     */
    public static boolean checkToolIsClick(String equipName,List<String> equipNames) {
        boolean isClick = false;
        for (int i = 0; i < equipNames.size(); i++) {
            if (TextUtils.equals(equipName, equipNames.get(i))) {
                isClick = true;
                return isClick;
            }
        }
        return isClick;
    }

    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared, so both large and xlarge screens count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /*
  判断当前网络是否可用
 */
    public static boolean checkNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // No active network returns false; otherwise NetworkInfo.isAvailable decides.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isAvailable();
        } else {
            return false;
        }
    }

    public static void setLevelIcon(int level, ArScanActivity arScanActivity) {
        // level must be 1 to 28; 0 or 29 would read outside levels.
        arScanActivity.getIv_level()
                .setImageBitmap(Tool.getResourcesBitMap(levels[level - 1], arScanActivity));
    }

    public static Bitmap getResourcesBitMap(int arg, Context context) {
        // Opens the resource as a raw stream, wraps it in a BitmapDrawable and returns that
        // drawable's bitmap.
        Resources r = context.getResources();
        InputStream is = r.openRawResource(arg); //你的图片ID
        BitmapDrawable bmpDraw = new BitmapDrawable(is);
        return bmpDraw.getBitmap();
    }

    static public void setProgress(ProgressBar progressBar, int startProgress, int progress,
            ArScanActivity arscan) {
        // Seeds the shared counter, shows the bar and starts a thread that steps it up to progress
        // inclusive; this returns at once without waiting for the thread.
        currentProgress = startProgress;
        progressBar.setVisibility(View.VISIBLE);

        new ProgressThread(progress, arscan, progressBar).start();
    }

    public static void clearBanMaMessage(Context context) {
        String packagename = context.getPackageName();

        // The path is built from the package name under /data/user/0, not taken from
        // Context.getFilesDir.
        String path = "/data/user/0/" + packagename + "/files/pacakges/";

        Util.deleteQuietly(path);
        // After the folder is handed to Util.deleteQuietly, the isLoad flag is set to false with a
        // synchronous commit.
        SharedPreferences share = context.getSharedPreferences("isLoad", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("flag", false);
        edit.commit();
    }

    public static void clearBanMaZIP(Context context) {
        String packagename = context.getPackageName();

        String path = "/data/user/0/" + packagename + "/files/pacakges/";
        File file = new File(path);
        File[] subFile = file.listFiles();
        // 目录不存在或无法读取时不做处理
        if (subFile == null) {
            return;
        }
        // Only top-level regular files whose trimmed, lower-cased name ends in .zip are deleted;
        // subfolders and their contents are left alone.
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getName();
                // 判断是否为zip结尾
                if (filename.trim().toLowerCase().endsWith(".zip")) {
                    System.out.println("----filenamezip" + filename);
                    File file1 = new File(path, filename);
                    file1.delete();
                }
            }
        }
    }

    /**
     * Every icon is reset to its unselected image first so only the one matching type is
     * highlighted; a type outside 1-7 leaves all seven unselected.
     */
    public static void checkTools(Context context, ImageView one, ImageView tow, ImageView tri,
            ImageView fore, ImageView five, ImageView six, ImageView seven, int type) {
        //统一设置未使用状态
        one.setImageBitmap(getResourcesBitMap(R.mipmap.iv_qiu_hui, context));
        tow.setImageBitmap(getResourcesBitMap(R.mipmap.iv_liangshi_hui, context));
        tri.setImageBitmap(getResourcesBitMap(R.mipmap.iv_qingli_hui, context));
        fore.setImageBitmap(getResourcesBitMap(R.mipmap.iv_zhengchang_hui, context));
        five.setImageBitmap(getResourcesBitMap(R.mipmap.iv_halo_hui, context));
        six.setImageBitmap(getResourcesBitMap(R.mipmap.iv_dublecard_hui, context));
        seven.setImageBitmap(getResourcesBitMap(R.mipmap.iv_chibanbg_uncheck, context));
        //根据不同种类工具类型选中状态且现实高亮
        if (type == 1) {
            one.setImageBitmap(getResourcesBitMap(R.mipmap.iv_qiu, context));
        }
        else if (type == 2) {
            tow.setImageBitmap(getResourcesBitMap(R.mipmap.iv_liangshi, context));
        }
        else if (type == 3) {
            tri.setImageBitmap(getResourcesBitMap(R.mipmap.iv_qingli, context));
        }
        else if (type == 4) {
            fore.setImageBitmap(getResourcesBitMap(R.mipmap.iv_zhengchang, context));
        }
        else if (type == 5) {
            five.setImageBitmap(getResourcesBitMap(R.mipmap.iv_halo, context));
        } else if (type == 6) {
            six.setImageBitmap(getResourcesBitMap(R.mipmap.iv_dublecard, context));
        } else if (type == 7) {
            seven.setImageBitmap(getResourcesBitMap(R.mipmap.iv_chibanbg_checked, context));
        }
    }

    /**
     * Positions 0-3 map to Green, Red, Blue, Yellow, and the message is "0,<Color>,<level>".
     * Choosing the halo already shown sends "1" instead. That also sets the state to "1", so
     * choosing it again shows it once more. context must be an ArScanActivity.
     */
    public static void showHalo(int position, Context context, int level) {
        // A position outside 0-3 sends no message and leaves the saved halo state unchanged.
        if (position == 0) {
            // Example: position 0 at level 3 builds 0,Green,3; if the saved state already equals
            // that, 1 is sent instead.
            String string = "0,Green," + level;
            if (string.equals(((ArScanActivity) context).getHaloState())) {
                showHalotow("1", context);
            }
            else {
                showHalotow(string, context);
            }
        }
        else if (position == 1) {
            String string = "0,Red," + level;
            if (string.equals(((ArScanActivity) context).getHaloState())) {
                showHalotow("1", context);
            }
            else {
                showHalotow(string, context);
            }
        }
        else if (position == 2) {
            String string = "0,Blue," + level;
            if (string.equals(((ArScanActivity) context).getHaloState())) {
                showHalotow("1", context);
            }
            else {
                showHalotow(string, context);
            }
        }
        else if (position == 3) {
            String string = "0,Yellow," + level;
            if (string.equals(((ArScanActivity) context).getHaloState())) {
                showHalotow("1", context);
            }
            else {
                showHalotow(string, context);
            }
        }
    }

    /**
     * The payload is haveWing:haveCrown:haveCloud:state, joined with colons in that order. The
     * state string is saved afterwards so showHalo can compare against it.
     */
    public static void showHalotow(String string, Context context) {
        ((ArScanActivity) context).getScene()
                .sendMessage("request:NativeJsBinding.PropShow", new String[] {
                        ((ArScanActivity) context).getHaveWing() + ":" + ((ArScanActivity) context)
                                .getHaveCrown() + ":" + ((ArScanActivity) context).getHaveCloud() + ":"
                                + string });
        ((ArScanActivity) context).setHaloState(string);
    }

    /**
     * Counts how many of the three values are 800 or more and how many are 600-799. All three at
     * 800+ gives Excite, all three at 600-799 gives Idle, otherwise judgeBanMaStatu2 names a stat
     * below 600. Example: 900, 700, 650 is neither all excited nor all idle and none is under 600,
     * so it falls back to Idle.
     */
    public static String judgeBanMaStatu(Context mContext, int happy, int greedy, int grimace) {
        int[] temp = {
                happy, greedy, grimace
        };
        String status = null;
        //用于计数，若为3则代表3个状态都满足
        int idleCount = 0;
        int exciteCount = 0;
        for (int i = 0; i < temp.length; i++) {
            if (temp[i] >= 600 && temp[i] < 800) {
                idleCount++;
            }
            if (temp[i] >= 800) {
                exciteCount++;
            }
        }
        if (exciteCount == 3) {
            status = "Excite";

        }
        else {
            if (idleCount == 3) {
                status = "Idle";
            }
            else {
                status = judgeBanMaStatu2(happy, greedy, grimace);
                if (TextUtils.isEmpty(status)) {
                    status = "Idle";
                }
            }
        }
        return status;
    }

    private static String judgeBanMaStatu2(int happy, int greedy, int grimace) {
        String status = null;
        // grimace is tested before greedy and happy, so with several below 600 the earlier one
        // wins, e.g. grimace 500 with happy 100 gives Sag,clean; none below 600 returns null.
        if (grimace < 600) {
            status = "Sag,clean";

        }
        else if (greedy < 600) {
            status = "Sag,game";
        }
        else if (happy < 600) {
            status = "Sag,food";
        }
        return status;
    }

    /**
     * Returns how many thresholds score has reached for an ascending list: with 100, 200, 300, a
     * score of 250 stops at j = 2 and returns 2, 300 or more returns 3, 50 returns 0, and an empty
     * list returns 0.
     */
    public static int getRewardGrade(int score, List<Integer> rewards) {
        int rewardLevel = 0;
        int last = rewards.size() - 1;
        for (int j = 0; j < rewards.size(); j++) {
            // last never changes, so this test can only end the loop on its first pass.
            if (score >= rewards.get(last)) {
                rewardLevel = rewards.size();
                break;
            }
            if (score < rewards.get(j)) {
                rewardLevel = j;
                break;
            }
        }
        return rewardLevel;
    }

    //根据装备名字判断班马个人信息的装备数据中是否有此装备
    public static boolean getEquipTool(String EquipName, Context mContext) {
        // True if any entry in zebra_data's equipped list equals EquipName; a null or empty list
        // gives false. The loop runs to the end, and once b is true it stays true.
        List<String> zebra_equip = ((ArScanActivity) mContext).getLodingBean()
                .getZebra_data()
                .getZebra_equip();
        boolean b = false;
        if (zebra_equip == null || zebra_equip.size() == 0) {
            b = false;
        }
        else {
            for (int i = 0; i < zebra_equip.size(); i++) {
                String nameEquip = zebra_equip.get(i);
                if (EquipName.equals(nameEquip)|| nameEquip==EquipName) {
                    b = true;
                }else{
                    if(!b){
                        b=false;
                    }
                }
            }
        }
        return b;
    }
    //根据装备名字获取装备数据中对应的装备编号
    public static String getEquipDaTaTool(String EquipName, Context mContext) {
        // Returns the equip_sn of the last equip_data entry whose type equals EquipName, since
        // later matches overwrite earlier ones; no match, or a null or empty list, returns an
        // empty string.
        List<LodingBean.EquipDataBean> zebra_equip = ((ArScanActivity) mContext).getLodingBean()
                .getEquip_data();
        String b = "";
        if (zebra_equip == null || zebra_equip.size() == 0) {
            b = "";
        }
        else {
            for (int i = 0; i < zebra_equip.size(); i++) {
                String nameEquip = zebra_equip.get(i).getType();
                if (EquipName.equals(nameEquip)|| nameEquip==EquipName) {
                    b = zebra_equip.get(i).getEquip_sn();
                }else{
                    if(TextUtils.isEmpty(b)){
                        b="";
                    }
                }
            }
        }
        return b;
    }
}
