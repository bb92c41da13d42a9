/*
 * Holds one road record as mutable state: an int rc_id, a latitude and longitude pair, and
 * strings. The strings are the province, district and llg codes, road code, name and class, plus
 * dcode and dyear. Each field is public and also has a getter and setter that store values
 * unchanged without checks.
 */
package np.com.softwel.png_csm.models;

public class RoadCodeModel {
    public int rc_id=0;
    /**
     * dcode and dyear start as the text "0", not empty like the other strings, so an unset value
     * reads as "0". Because they are strings, any numeric use must parse them first.
     */
    public String province_code="", district_code="", llg_code ="", road_code ="", road_name ="", road_class = "", dcode = "0", dyear = "0";
    /**
     * Coordinates default to 0, with no range checks.
     */
    public double latitude=0, longitude=0;

    public String getDcode() {
        return dcode;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public String getDyear() {
        return dyear;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLlg_code() {
        return llg_code;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince_code() {
        return province_code;
    }

    public int getRc_id() {
        return rc_id;
    }

    public String getRoad_class() {
        return road_class;
    }

    public String getRoad_code() {
        return road_code;
    }

    public String getRoad_name() {
        return road_name;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public void setDyear(String dyear) {
        this.dyear = dyear;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLlg_code(String llg_code) {
        this.llg_code = llg_code;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public void setRc_id(int rc_id) {
        this.rc_id = rc_id;
    }

    public void setRoad_class(String road_class) {
        this.road_class = road_class;
    }

    public void setRoad_code(String road_code) {
        this.road_code = road_code;
    }

    public void setRoad_name(String road_name) {
        this.road_name = road_name;
    }
}
