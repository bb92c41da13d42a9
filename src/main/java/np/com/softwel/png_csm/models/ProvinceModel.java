/*
 * Mutable holder pairing an int p_id with a pcode string and a province_name string. All are
 * public, start at 0 or empty, and have accessors that store and return values unchanged.
 */
package np.com.softwel.png_csm.models;

public class ProvinceModel {
    public int p_id=0;
    public String pcode="", province_name="";

    public int getP_id() {
        return p_id;
    }

    public String getPcode() {
        return pcode;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }
}
