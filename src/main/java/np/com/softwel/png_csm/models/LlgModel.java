/*
 * Mutable holder for one row with an int l_id and the strings pcode, dcode, lcode and llg_name.
 * pcode and dcode use the same field names as in DistrictModel. All values start as 0 or empty,
 * and the accessors are plain.
 */
package np.com.softwel.png_csm.models;

public class LlgModel {
    public int l_id=0;
    public String pcode="", dcode = "", lcode = "", llg_name = "";

    public String getDcode() {
        return dcode;
    }

    public int getL_id() {
        return l_id;
    }

    public String getLcode() {
        return lcode;
    }

    public String getLlg_name() {
        return llg_name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public void setL_id(int l_id) {
        this.l_id = l_id;
    }

    public void setLcode(String lcode) {
        this.lcode = lcode;
    }

    public void setLlg_name(String llg_name) {
        this.llg_name = llg_name;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
