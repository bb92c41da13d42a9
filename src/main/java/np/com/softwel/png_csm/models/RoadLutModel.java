/*
 * Mutable holder for one row: an int id and the strings st_name, lga_name and dcode, with public
 * fields starting at 0 or empty. st_name and lga_name have the same names as fields in StateModel
 * and LgaModel.
 */
package np.com.softwel.png_csm.models;

public class RoadLutModel {
    public int id=0;
    public String st_name="", lga_name="", dcode="";

    public String getDcode() {
        return dcode;
    }

    public int getId() {
        return id;
    }

    public String getLga_name() {
        return lga_name;
    }

    public String getSt_name() {
        return st_name;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLga_name(String lga_name) {
        this.lga_name = lga_name;
    }

    public void setSt_name(String st_name) {
        this.st_name = st_name;
    }
}
