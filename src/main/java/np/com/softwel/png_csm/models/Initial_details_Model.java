/*
 * Holds the header details of a visit as mutable state: an int ini_id plus ten strings. These
 * cover uuid, db_name, username, observer_name, the province, district and llg fields, the road
 * code and name, and visit_date. Each field is public and also has a getter and a setter that read
 * or store it without checks or conversion.
 */
package np.com.softwel.png_csm.models;

public class Initial_details_Model {
    /**
     * Starts at 0 and changes only through setIni_id or a direct write.
     */
    public int ini_id=0;
    /**
     * visit_date is plain text, so its format is whatever the caller supplies. All strings default
     * to empty rather than null.
     */
    public String uuid="", db_name="", username="", observer_name="", province="", district="",llg="", road_code="", road_name="", visit_date="";

    public String getDb_name() {
        return db_name;
    }

    public String getDistrict() {
        return district;
    }

    public int getIni_id() {
        return ini_id;
    }

    public String getLlg() {
        return llg;
    }

    public String getObserver_name() {
        return observer_name;
    }

    public String getProvince() {
        return province;
    }

    public String getRoad_code() {
        return road_code;
    }

    public String getRoad_name() {
        return road_name;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVisit_date() {
        return visit_date;
    }

    public void setDb_name(String db_name) {
        this.db_name = db_name;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setIni_id(int ini_id) {
        this.ini_id = ini_id;
    }

    public void setLlg(String llg) {
        this.llg = llg;
    }

    public void setObserver_name(String observer_name) {
        this.observer_name = observer_name;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRoad_code(String road_code) {
        this.road_code = road_code;
    }

    public void setRoad_name(String road_name) {
        this.road_name = road_name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVisit_date(String visit_date) {
        this.visit_date = visit_date;
    }
}
