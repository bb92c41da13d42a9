/*
 * Mutable holder for one district row: an int d_id and the strings pcode, dcode and district_code.
 * Each is a public field and also has a getter and setter that store values unchanged, with no
 * checks.
 */
package np.com.softwel.png_csm.models;

public class DistrictModel {
    public int d_id=0;
    public String pcode="", dcode = "", district_code = "";

    public int getD_id() {
        return d_id;
    }

    public String getDcode() {
        return dcode;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public String getPcode() {
        return pcode;
    }

    public void setD_id(int d_id) {
        this.d_id = d_id;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public void setDistrict_code(String district_code) {
        this.district_code = district_code;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
