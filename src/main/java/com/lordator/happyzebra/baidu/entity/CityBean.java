/*
 * Holds one city's name, id, two coordinate strings and a current address, and turns them into and
 * back from one comma-joined line. toString writes the five values and initBean reads them back in
 * the same order, so a string built by one can be fed to the other.
 */
package com.lordator.happyzebra.baidu.entity;

public class CityBean {
    private String cityName;
    private String cityId;
    private String lats;
    private String lots;
    private String address;//当前地址
    /**
     * Fixed key string, equal to the class's simple name.
     */
    public static final String locaKey = "CityBean";

    public CityBean() {
    }

    /**
     * The arguments come in a different order from the toString layout: cityId is the fourth
     * argument here but the first value in the joined string.
     */
    public CityBean(String cityName, String lats, String lots,
                    String cityId,String address) {
        this.cityName = cityName;
        this.cityId = cityId;
        this.lats = lats;
        this.lots = lots;
        this.address = address;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLats() {
        return lats;
    }

    public void setLats(String lats) {
        this.lats = lats;
    }

    public String getLots() {
        return lots;
    }

    public void setLots(String lots) {
        this.lots = lots;
    }

    @Override
    public String toString() {
        // The order is cityId, cityName, lats, lots, address, and a null field is written as the
        // text "null".
        return cityId + "," +cityName  + "," + lats + "," + lots  + "," + address;
    }

    /**
     * Returns true only when at least five pieces are present; for example,
     * "101,Beijing,39.9,116.4,Main St" sets all five fields. Null input or fewer pieces ends in a
     * caught exception and false, but any fields assigned before the failure keep their new
     * values.
     */
    public boolean initBean(String citybean){
        boolean result = false;
        try{
            // split drops trailing empty pieces, so an empty address (a line ending in a comma)
            // gives four pieces and fails. A comma inside a value shifts every later field.
            String[] bean = citybean.split(",");
            cityId = bean[0];
            cityName = bean[1];
            lats = bean[2];
            lots = bean[3];
            address = bean[4];
            result = true;
        }catch (Exception e){
            System.out.println("城市格式转换失败");
        }
        return result;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
